/* Stand-in for AChartEngine's point styles: the one the app names. */
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
