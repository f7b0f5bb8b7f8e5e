/*
 * Builds a three-series bar chart with the achartengine library and appends data to it. Callers
 * first call setXYMultipleSeriesDataset and setXYMultipleSeriesRenderer, then getmGraphicalView to
 * create the view, and only after that updateChart. updateChart adds points to the three series
 * and repaints the stored view. Series and renderers share fields and pair up by the order they
 * are added, so the first renderer colours the first series, and so on.
 */
package com.valmevik.unit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BarChartService {
	private Context context;
	// //////////多图变量//////////
	private XYMultipleSeriesRenderer multipleSeriesRenderer;
	private SimpleSeriesRenderer simpleSeriesRenderer;
	private SimpleSeriesRenderer simpleSeriesRenderer2;
	private SimpleSeriesRenderer simpleSeriesRenderer3;
	private XYMultipleSeriesDataset multipleSeriesDataset;
	private XYSeries xySeries;
	private XYSeries xySeries2;
	private XYSeries xySeries3;
	/**
	 * Upper bound of the visible x axis; the x pan limit is one more than this.
	 */
	private int limitsNumber;
	/**
	 * Upper bound of the visible y axis; the y pan limit is this plus 100.
	 */
	private int maxNumber;
	/**
	 * Set only by getmGraphicalView; updateChart repaints it, so it must be created first.
	 */
	private GraphicalView mGraphicalView;

	public BarChartService(Context context, int limitsNumber, int maxNumber) {
		this.context = context;
		this.limitsNumber = limitsNumber;
		this.maxNumber = maxNumber;
	}
	
	public GraphicalView getmGraphicalView() {
		// One chart type per series, matching the three series and three renderers, so every
		// series is drawn as bars.
		String[] type = new String[] { "Bar", "Bar", "Bar" };
		mGraphicalView = ChartFactory.getCombinedXYChartView(this.context,
				multipleSeriesDataset, multipleSeriesRenderer, type);
		return mGraphicalView;
	}

	/**
	 * addTitles needs at least three entries. Each call replaces the dataset and the three series
	 * fields that updateChart appends to.
	 */
	public void setXYMultipleSeriesDataset(String[] addTitles) {
		multipleSeriesDataset = new XYMultipleSeriesDataset();

		xySeries = new XYSeries(addTitles[0]);
		xySeries2 = new XYSeries(addTitles[1]);
		xySeries3 = new XYSeries(addTitles[2]);

		multipleSeriesDataset.addSeries(xySeries);
		multipleSeriesDataset.addSeries(xySeries2);
		multipleSeriesDataset.addSeries(xySeries3);
	}

	public void setXYMultipleSeriesRenderer(String chartTitle, String xTitle,
			String yTitle, int axesColor, int labelsColor) {
		// ///////////////设置标题等//////////////
		multipleSeriesRenderer = new XYMultipleSeriesRenderer();
		if (chartTitle != null) {
			multipleSeriesRenderer.setChartTitle(chartTitle);// 设置显示标题
		}
		// 设置XY轴名称
		multipleSeriesRenderer.setXTitle(xTitle);
		multipleSeriesRenderer.setYTitle(yTitle);
		// ////////////设置坐标轴////////////////
		
		multipleSeriesRenderer.setRange(new double[] { 0, this.limitsNumber, 0,
				this.maxNumber });// 范围:x轴的范围从0到limitsNumber，y轴的范围从0到maxNumber
		
		multipleSeriesRenderer.setLabelsColor(labelsColor);// 设置坐标轴上显示的名称颜色
		// Zero numeric x labels, so the x axis shows only the hour text labels added by
		// updateChart.
		multipleSeriesRenderer.setXLabels(0);// 设置x轴显示多少个label
		multipleSeriesRenderer.setYLabels(10);// 同上，是y轴

		multipleSeriesRenderer.setXLabelsAlign(Paint.Align.CENTER);
		multipleSeriesRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		// 设置Label相对于坐标轴的对齐方式
		
		multipleSeriesRenderer.setXLabelsPadding(1);// 和x轴之间的间距,也可以为y设置
		
		// ///////////设置显示文字尺寸///////////
		multipleSeriesRenderer.setAxisTitleTextSize(20);// 坐标名称
		multipleSeriesRenderer.setChartTitleTextSize(20);// 图表名称
		multipleSeriesRenderer.setLabelsTextSize(20);// 坐标上数字和名称 label
		multipleSeriesRenderer.setLegendTextSize(20);// 底部object名称

		// 设置列宽度
		multipleSeriesRenderer.setBarWidth(1);
		// 设置两列之间的距离
		multipleSeriesRenderer.setBarSpacing(0);
		// 图例不自动适应大小
		multipleSeriesRenderer.setFitLegend(false);
		// 设置空白部分的大小
		multipleSeriesRenderer.setMargins(new int[] { 0, 50, 0, 30 });

		// ///////////////////设置缩放拖曳////////////////
		// X、Y方向均禁止拖动和缩放
		multipleSeriesRenderer.setPanEnabled(false, false);
		multipleSeriesRenderer.setZoomEnabled(false, false);
		multipleSeriesRenderer.setZoomRate(1f);
		// With limitsNumber 24 and maxNumber 500, the pan box set next is x 0 to 25 and y 0 to
		// 600, while the visible range set above is x 0 to 24 and y 0 to 500.
		multipleSeriesRenderer.setPanLimits(new double[] { 0,
				this.limitsNumber+1 , 0, this.maxNumber + 100 });
		// //////////////end//////////////////////

		// 设置坐标轴颜色
		multipleSeriesRenderer.setAxesColor(axesColor);
		// 设置图标显示区域背景颜色
		multipleSeriesRenderer.setBackgroundColor(Color.alpha(0));// 0为透明
		// 如果不设置图表边距颜色，设置背景颜色之后边距也会变成那个颜色
		multipleSeriesRenderer.setMarginsColor(Color.argb(0, 251, 49, 12));// 0为透明

		// ////////////////////////添加3列值,一个SimpleSeriesRenderer对应一个系列//////////////////////////
		simpleSeriesRenderer = new SimpleSeriesRenderer();
		simpleSeriesRenderer.setColor(Color.argb(255, 228, 170, 244)); // 设置颜色

		multipleSeriesRenderer.addSeriesRenderer(simpleSeriesRenderer); // 加入参数系列显示

		simpleSeriesRenderer2 = new SimpleSeriesRenderer();
		simpleSeriesRenderer2.setColor(Color.argb(255, 194, 121, 236)); // 设置颜色
		multipleSeriesRenderer.addSeriesRenderer(simpleSeriesRenderer2); // 加入参数系列显示

		simpleSeriesRenderer3 = new SimpleSeriesRenderer();
		simpleSeriesRenderer3.setColor(Color.argb(255, 138, 81, 194)); // 设置颜色
		multipleSeriesRenderer.addSeriesRenderer(simpleSeriesRenderer3); // 加入参数系列显示

	}
	
	/**
	 * Appends one point per index to each series, then labels the x axis and repaints. The loop
	 * length comes from xValues1, so the other five arrays must be at least that long. Earlier
	 * points stay in the series.
	 */
	public void updateChart(double[] xValues1, double[] yValues1,
			double[] xValues2, double[] yValues2, double[] xValues3,
			double[] yValues3) {
		int start = 1;

		for (int i = 0; i < xValues1.length; i++) {
			xySeries.add(xValues1[i], yValues1[i]);
			xySeries2.add(xValues2[i], yValues2[i]);
			xySeries3.add(xValues3[i], yValues3[i]);
		}

		// 每60分钟添加一个小时标签
		for (int j = 1; j < 24 * 60; j++) {
			if (j % 60 == 0) {
				multipleSeriesRenderer.addXTextLabel(j,
						String.format("%d", start));
				start++;
			}
		}

		// Needs getmGraphicalView to have run first, since the view field is null until then.
		mGraphicalView.repaint();
	}

}
