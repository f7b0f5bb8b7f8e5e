/* Stand-in for AChartEngine's series renderer: the colour a series is drawn in. */
package org.achartengine.renderer;

public class SimpleSeriesRenderer {
	private int color;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public float getLineWidth() {
		return 1f;
	}
}
