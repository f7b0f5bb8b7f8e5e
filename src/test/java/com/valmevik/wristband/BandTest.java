/*
 * Tests the band link and the settings tab through the app as launched. It covers linking the
 * band, linking it again after a lost link and after the activity is recreated, and the frames the
 * settings buttons send for time, find, alarm and reminder, plus the app-details screen. Each
 * check compares the last frame the band received with one built by frame.
 */
package com.valmevik.wristband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageButton;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BandTest extends AppTestBase {

	/**
	 * The resource id the button's background was created from, which shows whether it is in its
	 * connected or on/off state.
	 */
	private static int background(ImageButton button) {
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	private static void pickTime(int hour, int minute) {
		// Expects the latest dialog to be a time picker; sets the time and presses OK as a user
		// would.
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void bandIsFoundLinkedAndLinkedAgainAfterALostLink() throws Exception {
		start();
		assertTrue(band.connected() && band.notificationsOn());
		assertTrue(ShadowToast.showedToast("Connected Bluetooth Device!"));
		tab(R.id.button5);
		ImageButton connect = views(app.generally, ImageButton.class).get(0);
		assertEquals(R.drawable.set_connected, background(connect));

		band.loseLink();
		assertFalse(band.connected());
		// After idle the app has shown the lost-link toast and linked again, so the latest toast
		// is the connected one.
		idle();
		assertTrue(ShadowToast.showedToast("Disconnected Bluetooth Device!"));
		assertTrue(band.connected() && band.notificationsOn());
		assertEquals(R.drawable.set_connected, background(connect));
		assertEquals("Connected Bluetooth Device!", ShadowToast.getTextOfLatestToast());

		// a new instance, as after a rotation, links the band again and reaches it
		controller.recreate();
		idle();
		app = (MainActivity) controller.get();
		tab(R.id.button5);
		views(app.generally, ImageButton.class).get(2).performClick();
		assertEquals(frame(0x40), lastFrame());
	}

	@Test
	public void settingsSendTimeFindAlarmAndReminderFrames() throws Exception {
		start();
		tab(R.id.button5);
		List<ImageButton> buttons = views(app.generally, ImageButton.class);
		Calendar now = Calendar.getInstance();
		buttons.get(1).performClick();
		// The time frame has length byte 0x0a, so eleven bytes: six data bytes after command 0x38,
		// the first three being the two-digit year, the month and the day.
		assertTrue(lastFrame().startsWith(String.format("aa000a38%02x%02x%02x",
				now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE))));
		int sum = 0;
		for (byte b : band.frames().get(band.frames().size() - 1)) {
			sum += b & 0xff;
		}
		// All bytes together come to 0xaa modulo 256, since the checksum cancels every byte after
		// the leading 0xaa.
		assertEquals(0xaa % 256, sum % 256);

		buttons.get(2).performClick();
		assertEquals(frame(0x40), lastFrame());

		buttons.get(3).performClick();
		pickTime(7, 30);
		assertEquals(frame(0x50, 1, 7, 30), lastFrame());
		assertEquals(R.drawable.btn_on, background(buttons.get(3)));
		buttons.get(3).performClick();
		// Switching the alarm off sends flag 0 with the time picked before.
		assertEquals(frame(0x50, 0, 7, 30), lastFrame());
		assertEquals(R.drawable.btn_off, background(buttons.get(3)));

		buttons.get(4).performClick();
		pickTime(0, 10);
		// A pick of 0:10 is sent as 30 minutes, and a pick of 3:00 as 120, which is also saved as
		// 02:00.
		assertEquals(frame(0x51, 1, 0, 30), lastFrame());
		buttons.get(4).performClick();
		assertEquals(frame(0x51, 0, 0, 30), lastFrame());
		buttons.get(4).performClick();
		pickTime(3, 0);
		assertEquals(frame(0x51, 1, 0, 120), lastFrame());
		assertEquals("02:00", prefs().getString("move", ""));

		buttons.get(5).performClick();
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
		assertEquals("package:com.valmevik.wristband", details.getDataString());
	}
}
