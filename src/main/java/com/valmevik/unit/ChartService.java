/*
 * Builds a single-series smoothed line chart with the achartengine library and appends points to
 * it. Call setXYMultipleSeriesDataset, then setXYMultipleSeriesRenderer, then getmGraphicalView,
 * and only then updateChart. updateChart adds points to the one series and repaints the view that
 * getmGraphicalView stored. The series and its renderer pair up as entry 0 of the dataset and the
 * multiple renderer.
 */
package com.valmevik.unit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartService {
	private Context context;
	
	//////////////单图变量/////////////
	private XYSeriesRenderer mRenderer;
	private XYMultipleSeriesDataset multipleSeriesDataset;
	private XYMultipleSeriesRenderer multipleSeriesRenderer;
	private XYSeries mSeries;
	private int limitsNumber;//x轴显示的最大点数
	private int maxNumber;//y轴最大值
	private GraphicalView mGraphicalView;

	public ChartService(Context context, int limitsNumber,int maxNumber) {
		this.context = context;
		this.limitsNumber = limitsNumber;
		this.maxNumber = maxNumber;
	}
	
	/**
	 * 用来获取绘制view对象
	 * @return
	 */
	public GraphicalView getmGraphicalView() {
		// The last argument sets how smooth the cubic curve is; the view is kept so updateChart
		// can repaint it.
		mGraphicalView = ChartFactory.getCubeLineChartView(
				this.context, multipleSeriesDataset, multipleSeriesRenderer,0.1f);
		return mGraphicalView;
	}

	/**
	 * 设置数据集
	 * @param addTitles
	 */
	public void setXYMultipleSeriesDataset(String addTitles) {
		
		// Each call replaces the dataset and the series field that updateChart appends to.
		multipleSeriesDataset = new XYMultipleSeriesDataset();
		
		mSeries = new XYSeries(addTitles);
		multipleSeriesDataset.addSeries(mSeries);
	}
	
	/**
	 * 设置图表渲染器
	 */
	public void setXYMultipleSeriesRenderer( double xmax, double ymax,
			String chartTitle, String xTitle, String yTitle,
			int axesColor, int labelsColor,int trendColor,int gridColor) {
		
		///////////////设置标题等//////////////
		multipleSeriesRenderer = new XYMultipleSeriesRenderer();
		if (chartTitle != null) {
			multipleSeriesRenderer.setChartTitle(chartTitle);//设置显示标题
		}
		//设置XY轴名称
		multipleSeriesRenderer.setXTitle(xTitle);
		multipleSeriesRenderer.setYTitle(yTitle);
		////////////设置坐标轴////////////////
		multipleSeriesRenderer.setRange(new double[] { 
				0, 23, 				//x轴范围为0-23
				0, maxNumber + 200	// y轴范围为0-max+200
				});	
		
		// In the range just set, x is fixed at 0 to 23 whatever limitsNumber is. With maxNumber
		// 1000, the y axis runs from 0 to 1200.
		multipleSeriesRenderer.setLabelsColor(labelsColor);//设置坐标数字颜色
		// Asks for about 23 numeric labels across the 0 to 23 x range, roughly one per unit.
		multipleSeriesRenderer.setXLabels(23);// 设置x轴刻度数
		multipleSeriesRenderer.setYLabels(10);// 同上，是y轴
		multipleSeriesRenderer.setXLabelsAlign(Paint.Align.RIGHT);
		multipleSeriesRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		// 设置Label相对于坐标轴的对齐方式
		multipleSeriesRenderer.setXLabelsPadding(1);// 和x轴之间的间距,也可以为y设置
		///////////设置显示文字尺寸///////////
		multipleSeriesRenderer.setAxisTitleTextSize(20);// 坐标名称
		multipleSeriesRenderer.setChartTitleTextSize(20);// 图表名称
		multipleSeriesRenderer.setLabelsTextSize(20);// 坐标上数字和名称 label
		multipleSeriesRenderer.setLegendTextSize(20);// 底部object名称
		//设置点的大小
		multipleSeriesRenderer.setPointSize(5f);
		
		// 图例不自动适应大小
		multipleSeriesRenderer.setFitLegend(false);
		// 设置空白部分的大小
		multipleSeriesRenderer.setMargins(new int[] { 0, 50, 0, 30 });
		
	
		
		//表格部分
		multipleSeriesRenderer.setShowGrid(false);//默认的网格行
		multipleSeriesRenderer.setShowGridX(false);//网格列
		multipleSeriesRenderer.setShowGridY(false);

		///////////////////设置缩放拖曳////////////////
		// X、Y方向均禁止拖动和缩放
		multipleSeriesRenderer.setPanEnabled(false, false);
		multipleSeriesRenderer.setZoomEnabled(false, false);
		// With limitsNumber 24 and maxNumber 1000, the pan box set next is x 0 to 25 and y 0 to
		// 1100.
		multipleSeriesRenderer.setZoomRate(1f);
		//设置x和y轴的拖动范围
		multipleSeriesRenderer.setPanLimits(new double[] { 
				0, limitsNumber + 1,
				0, maxNumber + 100
				});
		//////////////end//////////////////////

		// 设置坐标轴颜色
		multipleSeriesRenderer.setAxesColor(axesColor);
		//设置网格颜色
		multipleSeriesRenderer.setGridColor(gridColor);

		// 设置图标显示区域背景颜色
		multipleSeriesRenderer.setBackgroundColor(Color.alpha(0));// 0为透明
		// 如果不设置图表边距颜色，设置背景颜色之后边距也会变成那个颜色
		multipleSeriesRenderer.setMarginsColor(Color.argb(0, 251, 49, 12));// 0为透明
		

		// ////////////////////////添加曲线渲染器//////////////////////////

		mRenderer = new XYSeriesRenderer();
		// trendColor colours both the line and its filled circle points.
		mRenderer.setColor(trendColor); // 设置线条颜色

		mRenderer.setPointStyle(PointStyle.CIRCLE); // 设置点的类型
		mRenderer.setFillPoints(true); // 设置实心点

		// Draws each point's y value as text near it, using the distance, size and spacing set
		// below.
		mRenderer.setDisplayChartValues(true);
		mRenderer.setDisplayChartValuesDistance(10);// 数值显示的最小间距
		mRenderer.setChartValuesTextSize(20);// 数据区域显示文字大小
		mRenderer.setChartValuesSpacing(20);// 数值文字与点之间的间距
		mRenderer.setLineWidth(3f);// 数据区域直线的宽度

		// As the only series renderer, it pairs with the single series in the dataset.
		multipleSeriesRenderer.addSeriesRenderer(mRenderer);// 加入点系列

	}
	
	/**
	 * 更新chart
	 * @param xValues 横坐标值数组
	 * @param yValues 纵坐标值数组
	 */
	public void updateChart(double[] xValues,double[] yValues) {
		
		// Appends one point per index, driven by xValues.length, so yValues must be at least as
		// long. Earlier points stay in the series.
		for (int i = 0; i < xValues.length; i++) {
			mSeries.add(xValues[i], yValues[i]);
		}
		
		// Needs getmGraphicalView to have run first, since the view field is null until then.
		mGraphicalView.repaint();
	}
	
	
	
	
}
