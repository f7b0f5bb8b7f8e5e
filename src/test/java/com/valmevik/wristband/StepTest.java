/*
 * Robolectric tests of the step and sleep tab. A day's hourly steps live in a table named step
 * plus the year's last two digits, the month and the day, and its sleep records live in one named
 * table plus the same digits. The tests fill these tables directly with storeDay or through band
 * notifications, then check the database, shared preferences and labels. The band also records
 * each frame the app writes, so the tests check the requests it sends, such as 0x3a with the shown
 * date for steps and 0x42 for sleep.
 */
package com.valmevik.wristband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valmevik.dbhelper.DBHelper;
import com.valmevik.unit.CustomRectView;
import com.valmevik.unit.SleepDataModel;
import com.valmevik.unit.StepDataModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class StepTest extends AppTestBase {
	private final Calendar today = Calendar.getInstance();
	private final int yy = today.get(Calendar.YEAR) % 100;
	private final int mm = today.get(Calendar.MONTH) + 1;
	private final int dd = today.get(Calendar.DATE);

	/** Stores a day's 24 hours as the app does, each hour with the given steps. */
	private static void storeDay(Calendar day, int steps) {
		// Month and day are padded to two digits and the year is written with %d, so month 1, day
		// 12 of a year ending in 26 gives step260112.
		String table = String.format("step%d%02d%02d", day.get(Calendar.YEAR) % 100,
				day.get(Calendar.MONTH) + 1, day.get(Calendar.DATE));
		DBHelper db = DBHelper.getInstance();
		db.userCreateTable("create table if not exists " + table
				+ "(myid integer primary key,step integer,distance integer,cal integer)");
		// Each of the 24 rows gets only myid and step, so the day totals 24 × steps; storing 10
		// gives the 240 that the browsing test expects.
		for (int i = 0; i < 24; i++) {
			ContentValues cv = new ContentValues();
			cv.put("myid", i);
			cv.put("step", steps);
			db.insertStepTable(table, cv);
		}
	}

	/** The texts of the sleep panel's start and length labels. */
	private List<String> sleepLabels() {
		List<String> labels = new ArrayList<String>();
		for (TextView label : views(app.customBarRL, TextView.class)) {
			labels.add(label.getText().toString());
		}
		return labels;
	}

	/** The day's 0x13 hour frame in its three notifications: hour h has perHour * h steps. */
	private void sendHours(int month, int day, int perHour) {
		// Index 0 is 0xaa, index 2 is 58 and index 3 is the 0x13 command; 4 to 6 hold the date, 8
		// and 9 the big-endian day total, and 10 to 57 the 24 hours as big-endian pairs.
		int[] f = new int[59];
		f[0] = 0xaa;
		f[2] = 58;
		f[3] = 0x13;
		f[4] = yy;
		f[5] = month;
		f[6] = day;
		// The day total is fixed at 27600 whatever perHour is; with perHour 100 the hours sum to
		// 100 × 276 = 27600, so only then do the total and the hours agree.
		f[8] = 27600 >> 8;
		f[9] = 27600 & 0xff;
		for (int h = 0; h < 24; h++) {
			f[10 + 2 * h] = (perHour * h) >> 8;
			f[11 + 2 * h] = (perHour * h) & 0xff;
		}
		// The 59 values split into 20, 20 and 19, with i / 20 choosing the part and i % 20 the
		// slot.
		int[][] parts = { new int[20], new int[20], new int[19] };
		for (int i = 0; i < 59; i++) {
			parts[i / 20][i % 20] = f[i];
		}
		for (int[] part : parts) {
			assertTrue(band.notify(part));
		}
		idle();
	}

	@Test
	public void stepTabShowsSavedValuesTodaysChartAndAsksForTheHours() throws Exception {
		prefs().edit().putInt("totalstep", 1234).putString("highpressure", "120")
				.putString("lowpressure", "80").putString("heartrate", "72").commit();
		start();
		storeDay(today, 50);
		tab(R.id.button2);
		assertEquals("1234", app.stepTimeValue.getText().toString());
		assertEquals("120/80", app.pressure.getText().toString());
		assertEquals("72", app.heart.getText().toString());
		assertEquals(app.graphicalView, app.barLinearLayout.getChildAt(0));
		assertTrue(app.findViewById(R.id.imageButton2).isSelected());
		assertEquals(frame(0x3a, yy, mm, dd), hex(band.frames().get(0)));
	}

	@Test
	public void browsingReadsStoredDaysAsksForMissingOnesAndStopsAtToday() throws Exception {
		start();
		tab(R.id.button2);
		List<ImageButton> arrows = views(app.generally, ImageButton.class);
		Calendar day = Calendar.getInstance();
		// On the year's first day the expected date stays today, so this test expects the back
		// arrow not to step into the previous year.
		if (day.get(Calendar.DAY_OF_YEAR) > 1) {
			day.add(Calendar.DATE, -1);
		}
		String shown = String.format("%04d-%02d-%02d", day.get(Calendar.YEAR),
				day.get(Calendar.MONTH) + 1, day.get(Calendar.DATE));
		int asked = band.frames().size();

		arrows.get(0).performClick();
		assertEquals(shown, app.stepDateLabel.getText().toString());
		assertEquals(frame(0x3a, day.get(Calendar.YEAR) % 100, day.get(Calendar.MONTH) + 1,
				day.get(Calendar.DATE)), lastFrame());

		storeDay(today, 10);
		// The first forward click returns to today, whose table now holds 24 × 10 steps, and the
		// second would pass today; the label stays on today and neither click sends a frame.
		arrows.get(1).performClick();
		arrows.get(1).performClick();
		assertEquals(String.format("%04d-%02d-%02d", today.get(Calendar.YEAR), mm, dd),
				app.stepDateLabel.getText().toString());
		assertEquals("240", app.stepTimeValue.getText().toString());
		assertEquals(asked + 1, band.frames().size());

		arrows.get(2).performClick();
		assertEquals(shown, app.sleepDateLabel.getText().toString());
		assertEquals(frame(0x42, day.get(Calendar.YEAR) % 100, day.get(Calendar.MONTH) + 1,
				day.get(Calendar.DATE)), lastFrame());
	}

	@Test
	public void shareSendsStepsKilometresAndCalories() throws Exception {
		prefs().edit().putInt("totalstep", 1234).commit();
		start();
		tab(R.id.button2);
		app.shareButton.performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("1234 steps, 0.74 km, 0 kcal", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void hourStepsAreParsedStoredShownAndSleepIsAskedFor() throws Exception {
		prefs().edit().putString("weight", "70kg").putString("stepdistance", "70cm").commit();
		start();
		tab(R.id.button2);
		sendHours(mm, dd, 100);
		assertEquals(27600, prefs().getInt("totalstep", 0));
		StepDataModel[] hours = DBHelper.getInstance().fetchStepAllRecord(
				String.format("step%d%02d%02d", yy, mm, dd));
		assertEquals(24, hours.length);
		assertEquals(2300, hours[23].getStep());
		// Hour 0 has no steps yet stores 1401 calories, the same number shown for the day, so
		// calories here do not follow that hour's steps.
		assertEquals(1401, hours[0].getCal());
		assertEquals("27600", app.stepTimeValue.getText().toString());
		assertEquals("1401", app.stepCaloriesValue.getText().toString());
		assertEquals(frame(0x42, yy, mm, dd), lastFrame());

		assertTrue(band.notify(bytes(frame(0x22))));
		idle();
		assertEquals("0", app.stepTimeValue.getText().toString());
	}

	@Test
	public void sleepRecordsAreStoredAndTheShownDayDrawnAsBars() throws Exception {
		start();
		tab(R.id.button2);
		// the records come in quick succession, before the app handles the first one
		band.notify(bytes(frame(0x21, yy, mm, dd, 23, 45, 2, 0, 60)));
		// The last two values are a big-endian length: 0x01 and 0x2c make 300, and the label shows
		// that as "300".
		band.notify(bytes(frame(0x21, yy, mm, dd, 0, 45, 1, 0x01, 0x2c)));
		// a start minute below 10 keeps both digits, apart from 02:30
		band.notify(bytes(frame(0x21, yy, mm, dd, 23, 0, 1, 0, 40)));
		band.notify(bytes(frame(0x21, yy, mm, dd, 2, 30, 1, 0, 30)));
		band.notify(bytes(frame(0x23)));
		idle();
		List<Integer> keys = new ArrayList<Integer>();
		for (SleepDataModel m : DBHelper.getInstance().fetchSleepAllRecord(
				String.format("table%d%02d%02d", yy, mm, dd))) {
			keys.add(m.getUserid());
		}
		assertTrue(keys.containsAll(List.of(2345, 45, 2300, 230)));
		// Four distinct expected keys and a size of four mean that each record got its own row.
		// Rows are keyed by start time as hhmm without leading zeros, so 00:45 gives 45.
		assertEquals(4, keys.size());
		assertEquals(4, views(app.customBarRL, CustomRectView.class).size());
		assertTrue(sleepLabels().containsAll(List.of("23:45", "60", "00:45", "300", "23:00", "02:30")));
		// reopening the step tab lays the stored records out again, with the same labels
		tab(R.id.button1);
		tab(R.id.button2);
		assertTrue(sleepLabels().containsAll(List.of("23:00", "02:30")));
	}

	@Test
	public void januaryTwelfthAndNovemberSecondKeepTheirOwnStepsAndSleep() throws Exception {
		start();
		tab(R.id.button2);
		// Padding matters for these dates: month 1, day 12 and month 11, day 2 both read 112
		// unpadded, but they give tables ending 0112 and 1102.
		sendHours(1, 12, 100);
		sendHours(11, 2, 10);
		band.notify(bytes(frame(0x21, yy, 1, 12, 23, 0, 1, 0, 40)));
		band.notify(bytes(frame(0x21, yy, 11, 2, 22, 0, 1, 0, 30)));
		band.notify(bytes(frame(0x23)));
		idle();
		DBHelper db = DBHelper.getInstance();
		assertEquals(2300, db.fetchStepAllRecord(String.format("step%d0112", yy))[23].getStep());
		assertEquals(230, db.fetchStepAllRecord(String.format("step%d1102", yy))[23].getStep());
		assertEquals(2300, db.fetchSleepAllRecord(String.format("table%d0112", yy))[0].getUserid());
		assertEquals(2200, db.fetchSleepAllRecord(String.format("table%d1102", yy))[0].getUserid());
	}

	@Test
	public void bandAsksForTheTimeAndForThePhone() throws Exception {
		start();
		band.notify(bytes(frame(0x17)));
		assertTrue(lastFrame().startsWith("aa000a38" + String.format("%02x%02x%02x", yy, mm, dd)));

		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Each MediaPlayer gets a 500 ms duration and no preparation delay so that Robolectric can
		// prepare and play it, and the listener collects every player made.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		band.notify(bytes(frame(0x12)));
		assertEquals(1, players.size());
		assertTrue(players.get(0).isPlaying());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
