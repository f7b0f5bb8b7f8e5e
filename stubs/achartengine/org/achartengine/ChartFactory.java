/*
 * Stand-in for AChartEngine, which no package registry serves: only the members that the app
 * calls. A chart is a GraphicalView that draws its series plainly.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	/** Lines through the points; the smoothness is not applied by this plain drawing. */
	public static GraphicalView getCubeLineChartView(Context context,
			XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			float smoothness) {
		return new GraphicalView(context, dataset, renderer, false);
	}

	/** Each series drawn as the type named for it: this stand-in knows "Bar", else lines. */
	public static GraphicalView getCombinedXYChartView(Context context,
			XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			String[] types) {
		return new GraphicalView(context, dataset, renderer, types.length > 0
				&& "Bar".equals(types[0]));
	}
}
