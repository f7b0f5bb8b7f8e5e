/*
 * Stand-in for AChartEngine's line renderer: keeps the line width; point and value-label
 * options are accepted and not drawn by the plain chart.
 */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private float lineWidth = 1f;

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	@Override
	public float getLineWidth() {
		return lineWidth;
	}

	public void setPointStyle(PointStyle style) {
	}

	public void setFillPoints(boolean fill) {
	}

	public void setDisplayChartValues(boolean display) {
	}

	public void setDisplayChartValuesDistance(int distance) {
	}

	public void setChartValuesTextSize(float size) {
	}

	public void setChartValuesSpacing(float spacing) {
	}
}
