/*
 * Stand-in for AChartEngine's chart view: draws each series of the dataset in its renderer's
 * colour, as lines or as bars, scaled to the renderer's range inside its margins.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.Map;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final boolean bars;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	GraphicalView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, boolean bars) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.bars = bars;
	}

	public void repaint() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(renderer.getBackgroundColor());
		int[] margins = renderer.getMargins(); // top, left, bottom, right
		double[] range = renderer.getRange(); // xmin, xmax, ymin, ymax
		float left = margins[1];
		float bottom = getHeight() - margins[2];
		float scaleX = (getWidth() - margins[1] - margins[3]) / (float) (range[1] - range[0]);
		float scaleY = (bottom - margins[0]) / (float) (range[3] - range[2]);
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			paint.setColor(renderer.getSeriesRendererAt(s).getColor());
			paint.setStrokeWidth(renderer.getSeriesRendererAt(s).getLineWidth());
			float lastX = 0;
			float lastY = 0;
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = left + (float) (series.getX(i) - range[0]) * scaleX;
				float y = bottom - (float) (series.getY(i) - range[2]) * scaleY;
				// One bars flag covers every series, so a combined chart whose first type is "Bar"
				// draws all of its series as bars here, whereas AChartEngine's combined chart
				// draws each series as its own named type.
				if (bars) {
					canvas.drawRect(x, y, x + Math.max(1f, renderer.getBarWidth()), bottom, paint);
				} else if (i > 0) {
					canvas.drawLine(lastX, lastY, x, y, paint);
				}
				lastX = x;
				lastY = y;
			}
		}
		paint.setColor(renderer.getLabelsColor());
		for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
			canvas.drawText(label.getValue(), left + (float) (label.getKey() - range[0]) * scaleX,
					getHeight() - 2, paint);
		}
	}
}
