/*
 * Stand-in for AChartEngine's chart renderer: keeps what the plain chart draws (range, margins,
 * colours, bar width, x text labels, the series renderers); titles, label counts and sizes,
 * grid, legend, pan and zoom options are accepted and not drawn.
 */
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	private double[] range = { 0, 1, 0, 1 };
	private int[] margins = { 20, 30, 10, 20 };
	private int backgroundColor;
	private int labelsColor;
	private float barWidth = 1f;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	/**
	 * The array is kept as given and handed back by getRange, so later writes to it move the
	 * chart; AChartEngine copies the four values instead.
	 */
	public void setRange(double[] range) {
		this.range = range;
	}

	public double[] getRange() {
		return range;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public int[] getMargins() {
		return margins;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public int getLabelsColor() {
		return labelsColor;
	}

	public void setBarWidth(float width) {
		barWidth = width;
	}

	public float getBarWidth() {
		return barWidth;
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public String getXTextLabel(Double x) {
		return xTextLabels.get(x);
	}

	public Map<Double, String> getXTextLabels() {
		return xTextLabels;
	}

	public void setChartTitle(String title) {
	}

	public void setXTitle(String title) {
	}

	public void setYTitle(String title) {
	}

	public void setXLabels(int count) {
	}

	public void setYLabels(int count) {
	}

	public void setXLabelsAlign(Paint.Align align) {
	}

	public void setYLabelsAlign(Paint.Align align) {
	}

	public void setXLabelsPadding(float padding) {
	}

	public void setAxisTitleTextSize(float size) {
	}

	public void setChartTitleTextSize(float size) {
	}

	public void setLabelsTextSize(float size) {
	}

	public void setLegendTextSize(float size) {
	}

	public void setPointSize(float size) {
	}

	public void setFitLegend(boolean fit) {
	}

	public void setShowGrid(boolean show) {
	}

	public void setShowGridX(boolean show) {
	}

	public void setShowGridY(boolean show) {
	}

	public void setPanEnabled(boolean x, boolean y) {
	}

	public void setZoomEnabled(boolean x, boolean y) {
	}

	public void setZoomRate(float rate) {
	}

	public void setPanLimits(double[] limits) {
	}

	public void setAxesColor(int color) {
	}

	public void setGridColor(int color) {
	}

	public void setMarginsColor(int color) {
	}

	public void setBarSpacing(double spacing) {
	}
}
