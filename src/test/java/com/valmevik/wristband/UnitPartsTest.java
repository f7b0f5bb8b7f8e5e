/*
 * Robolectric tests, with native graphics so that drawing yields real pixels, for the unit
 * package's list adapters and chart services. Adapter tests build rows with getView and read their
 * text views and buttons. Chart tests feed series to a service, lay out its GraphicalView at a
 * fixed size with draw(), and sample pixels at positions worked out from the margins and range.
 */
package com.valmevik.wristband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valmevik.unit.BarChartService;
import com.valmevik.unit.HeartCellAdapter;
import com.valmevik.unit.HeartChartService;
import com.valmevik.unit.SetCellAdapter;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnitPartsTest extends AppTestBase {

	/**
	 * Measuring with EXACTLY specs and laying out at the origin makes getWidth and getHeight equal
	 * the requested size, which the sampled pixel positions depend on; the view never joins a
	 * window.
	 */
	private static Bitmap draw(GraphicalView view, int width, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void heartRowsShowDateHighLowAndRate() throws Exception {
		start();
		HeartCellAdapter adapter = new HeartCellAdapter(app);
		adapter.addItem("2026-12-16", "120", "80", "72");
		View row = adapter.getView(0, null, null);
		assertEquals("2026-12-16 120 80 72", text(row, R.id.hct1) + " " + text(row, R.id.hct2)
				+ " " + text(row, R.id.hct3) + " " + text(row, R.id.hct4));
	}

	@Test
	public void setRowsCallBackWithTheirTitleAndRowThreeIsStyled() throws Exception {
		start();
		List<String> taps = new ArrayList<String>();
		// The callback's third value is the row's button text, so tapping row 1 records position 1
		// with "go B", not the title "B".
		SetCellAdapter adapter = new SetCellAdapter(app, (button, position, title) -> taps
				.add(position + title));
		for (String title : new String[] { "A", "B", "C", "D" }) {
			adapter.addItem(R.drawable.icon_alarm, title, "go " + title, R.drawable.btn_off);
		}
		View[] rows = new View[4];
		for (int i = 0; i < 4; i++) {
			rows[i] = adapter.getView(i, null, null);
		}
		assertEquals("B", text(rows[1], R.id.setTextView));
		rows[1].findViewById(R.id.setButton).performClick();
		assertEquals(List.of("1go B"), taps);
		Button styled = rows[3].findViewById(R.id.setButton);
		assertEquals("go D", styled.getText().toString());
		// Only row 3 shows its button text and takes this colour; row 2's button shows empty text,
		// as the other plain rows do.
		assertEquals(Color.rgb(246, 146, 30), styled.getCurrentTextColor());
		assertEquals("", ((Button) rows[2].findViewById(R.id.setButton)).getText().toString());
		// a recycled view takes row 3's styling, and loses its title when it shows another row
		Button recycled = rows[0].findViewById(R.id.setButton);
		adapter.getView(3, rows[0], null);
		assertEquals("go D", recycled.getText().toString());
		adapter.getView(0, rows[0], null);
		assertEquals("", recycled.getText().toString());
	}

	@Test
	public void heartChartDrawsHighLowAndRateLinesInTheirColours() throws Exception {
		start();
		HeartChartService chart = new HeartChartService(app, 24, 180);
		chart.setXYMultipleSeriesDataset(new String[] { "high", "low", "rate" });
		chart.setXYMultipleSeriesRenderer(24, 200, "", "", "", Color.BLACK, Color.BLACK,
				Color.RED, Color.GRAY);
		GraphicalView view = chart.getmGraphicalView();
		double[] hours = { 0, 23 };
		chart.updateChart1(hours, hours, hours, new double[] { 150, 150 },
				new double[] { 80, 80 }, new double[] { 60, 60 });
		// 300 px high, margins 0 top and 20 bottom, y from 0 to 200: 1.4 px a unit
		Bitmap drawn = draw(view, 480, 300);
		// The bottom edge is 300 − 20 = 280, so 150 lands at 280 − 150 × 1.4 = 70, 80 at 168 and
		// 60 at 196; each line is flat from hour 0 to hour 23 and crosses x 200.
		assertEquals(Color.rgb(0, 191, 255), drawn.getPixel(200, 70));
		assertEquals(Color.rgb(0, 205, 0), drawn.getPixel(200, 168));
		assertEquals(Color.rgb(0, 255, 255), drawn.getPixel(200, 196));
	}

	@Test
	public void barChartDrawsThreeBarSeriesWithHourLabels() throws Exception {
		start();
		BarChartService chart = new BarChartService(app, 1440, 100);
		chart.setXYMultipleSeriesDataset(new String[] { "light", "middle", "deep" });
		chart.setXYMultipleSeriesRenderer("", "", "", Color.BLACK, Color.BLACK);
		GraphicalView view = chart.getmGraphicalView();
		chart.updateChart(new double[] { 100 }, new double[] { 90 }, new double[] { 500 },
				new double[] { 60 }, new double[] { 900 }, new double[] { 30 });
		// 800 px wide less margins 50 and 30: 0.5 px a minute; 300 px high: 3 px a unit
		Bitmap drawn = draw(view, 800, 300);
		// Minutes 100, 500 and 900 land at 50 + minute × 0.5, that is x 100, 300 and 500, where
		// each bar starts. Heights 90, 60 and 30 reach up to y 30, 120 and 210, so y 250 lies
		// inside all three bars.
		assertEquals(Color.rgb(228, 170, 244), drawn.getPixel(100, 250));
		assertEquals(Color.rgb(194, 121, 236), drawn.getPixel(300, 250));
		assertEquals(Color.rgb(138, 81, 194), drawn.getPixel(500, 250));
		// (300, 100) lies above the middle bar's top at 120, so nothing is drawn on that pixel.
		assertEquals(0, drawn.getPixel(300, 100));
		int labelInk = 0;
		// Counts non-transparent pixels in a 20 by 20 box on the bottom edge, where the chart view
		// draws x text labels two pixels above the bottom; any ink at all passes.
		for (int x = 75; x < 95; x++) {
			for (int y = 280; y < 300; y++) {
				labelInk += Color.alpha(drawn.getPixel(x, y)) > 0 ? 1 : 0;
			}
		}
		assertTrue(labelInk > 0);
	}
}
