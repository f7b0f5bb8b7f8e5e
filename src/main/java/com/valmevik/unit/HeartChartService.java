/*
 * Builds a three-line smoothed chart with the achartengine library and appends readings to it.
 * Call setXYMultipleSeriesDataset, then setXYMultipleSeriesRenderer, then getmGraphicalView, and
 * only after that updateChart1. updateChart1 appends points to the three series and repaints the
 * stored view. Series and renderers pair up by the order they are added, so addTitles[0] gets the
 * first renderer's colour. Horizontal panning is on here, letting the user scroll a 0 to 23 window
 * across a wider x span.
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

public class HeartChartService {
	private Context context;
	
	/////////////多图变量/////////////
	private XYMultipleSeriesRenderer multipleSeriesRenderer;
	private XYMultipleSeriesDataset multipleSeriesDataset;
	private XYSeries mSeries1;
	private XYSeries mSeries2;
	private XYSeries mSeries3;
	/**
	 * Drawing settings for mSeries1 to mSeries3 respectively, matched by the order they are added.
	 */
	private XYSeriesRenderer mRenderer1;
	private XYSeriesRenderer mRenderer2;
	private XYSeriesRenderer mRenderer3;
	
	/**
	 * Sets both the visible and the pan upper bound of the y axis, each as maxNumber + 20.
	 */
	private int maxNumber;
	/**
	 * Sets the right pan limit on x as limitsNumber + 1.
	 */
	private int limitsNumber;
	
	private GraphicalView mGraphicalView;

	public HeartChartService(Context context, int limitsNumber,int maxNumber) {
		this.context = context;
		this.limitsNumber = limitsNumber;
		this.maxNumber = maxNumber;
	}
	
	/**
	 * 用来获取绘制view对象
	 * @return
	 */
	public GraphicalView getmGraphicalView() {
		// Kept so updateChart1 can repaint it; the final argument is the curve smoothness.
		mGraphicalView = ChartFactory.getCubeLineChartView(
				this.context, multipleSeriesDataset, multipleSeriesRenderer,0.1f);
		return mGraphicalView;
	}

	/**
	 * 设置数据集
	 * @param addTitles
	 */
	public void setXYMultipleSeriesDataset(String[] addTitles) {
		
		// addTitles needs at least three entries. Each call replaces the dataset and the series
		// fields that updateChart1 appends to.
		multipleSeriesDataset = new XYMultipleSeriesDataset();
		
		mSeries1 = new XYSeries(addTitles[0]);
		mSeries2 = new XYSeries(addTitles[1]);
		mSeries3 = new XYSeries(addTitles[2]);
		
		multipleSeriesDataset.addSeries(mSeries1);
		multipleSeriesDataset.addSeries(mSeries2);
		multipleSeriesDataset.addSeries(mSeries3);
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
				0, maxNumber + 20	// y轴范围为0-max+20
				});	
		
		// With maxNumber 150, the range just set shows y from 0 to 170, leaving 20 units above
		// maxNumber; x always starts at 0 to 23.
		multipleSeriesRenderer.setLabelsColor(labelsColor);//设置坐标数字颜色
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
		multipleSeriesRenderer.setMargins(new int[] { 0, 50, 20, 30 });
		
	
		
		//表格部分
		multipleSeriesRenderer.setShowGrid(false);//默认的网格行
		multipleSeriesRenderer.setShowGridX(false);//网格列
		multipleSeriesRenderer.setShowGridY(false);

		///////////////////设置缩放拖曳////////////////
		// 只允许X方向拖动，禁止缩放
		multipleSeriesRenderer.setPanEnabled(true, false);
		multipleSeriesRenderer.setZoomEnabled(false, false);
		// With limitsNumber 48, the pan limits set next let the user drag the x window between 0
		// and 49. y stays put, since vertical panning is off and its limit equals the visible top.
		multipleSeriesRenderer.setZoomRate(1f);
		//设置x和y轴的拖动范围
		multipleSeriesRenderer.setPanLimits(new double[] { 
				0, limitsNumber + 1,
				0, maxNumber + 20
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
		
		mRenderer1 = new XYSeriesRenderer();
		mRenderer1.setColor(Color
				.rgb(0, 191, 255));// 设置高点线条和实心点颜色
		
		mRenderer1.setPointStyle(PointStyle.CIRCLE); //设置点的类型
		mRenderer1.setFillPoints(true); // 设置实心点
		
		mRenderer1.setLineWidth(3f);// 数据区域直线的宽度
		
		mRenderer1.setDisplayChartValuesDistance(10);// 数值显示的最小间距
		mRenderer1.setChartValuesTextSize(20);// 数据区域显示文字大小
		mRenderer1.setChartValuesSpacing(20);// 数值文字与点之间的间距
		
		mRenderer2 = new XYSeriesRenderer();
		mRenderer2.setColor(Color
				.rgb(0, 205, 0));// 设置低点线条和实心点颜色
		
		mRenderer2.setPointStyle(PointStyle.CIRCLE); //设置点的类型
		mRenderer2.setFillPoints(true); // 设置实心点
		
		mRenderer2.setLineWidth(3f);// 数据区域直线的宽度
		
		mRenderer2.setDisplayChartValuesDistance(10);// 数值显示的最小间距
		mRenderer2.setChartValuesTextSize(20);// 数据区域显示文字大小
		mRenderer2.setChartValuesSpacing(20);// 数值文字与点之间的间距
		
		mRenderer3 = new XYSeriesRenderer();
		mRenderer3.setColor(Color
				.rgb(0, 255, 255));// 设置心率线条和实心点颜色
		
		mRenderer3.setPointStyle(PointStyle.CIRCLE); //设置点的类型
		mRenderer3.setFillPoints(true); // 设置实心点
		
		mRenderer3.setLineWidth(3f);// 数据区域直线的宽度
	
		mRenderer3.setDisplayChartValuesDistance(10);// 数值显示的最小间距
		mRenderer3.setChartValuesTextSize(20);// 数据区域显示文字大小
		mRenderer3.setChartValuesSpacing(20);// 数值文字与点之间的间距
		
		
		// Order matters: renderer n draws dataset series n, so this order must match the addSeries
		// order in setXYMultipleSeriesDataset.
		multipleSeriesRenderer.addSeriesRenderer(mRenderer1);// 加入第一根线系列
		multipleSeriesRenderer.addSeriesRenderer(mRenderer2);// 加入第二根线系列
		multipleSeriesRenderer.addSeriesRenderer(mRenderer3);// 加入第三根线系列
		
	}
	
	/**
	 * 更新chart
	 * @param xValues1 
	 * @param xValues2 
	 * @param xValues3 
	 * @param yValues1
	 * @param yValues2
	 * @param yValues3
	 */
	public void updateChart1(double[] xValues1, double[] xValues2,double[] xValues3,double[] yValues1,double[] yValues2,double[] yValues3) {
		
		// The parameters are all three x arrays and then all three y arrays, unlike
		// BarChartService.updateChart, which alternates x and y. The loop runs xValues1.length
		// times, so the other five arrays must be at least that long. Points are appended, not
		// replaced.
		for (int i = 0; i < xValues1.length; i++) {
			mSeries1.add(xValues1[i], yValues1[i]);
			mSeries2.add(xValues2[i], yValues2[i]);
			mSeries3.add(xValues3[i], yValues3[i]);
		}
		
		// Needs getmGraphicalView to have run first, since the view field is null until then.
		mGraphicalView.repaint();
	}

	
}
