/*
 * Tests how the app forwards phone events to the band. The message switches on the third tab need
 * notification-listener access and are saved as cellN preferences. SMS, incoming calls, posted
 * notifications and accessibility events each yield a frame when their switch is on. When the
 * switch is off or the data is missing there is no frame, which the tests check by counting the
 * band's frames.
 */
package com.valmevik.wristband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;

import com.valmevik.unit.NotificationMonitor;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForwardingTest extends AppTestBase {

	private void tapSwitch(int row) {
		// Builds the row's view from the adapter and clicks its switch, as a tap in the list
		// would.
		app.mCellAdapter.getView(row, null, app.mListView).findViewById(R.id.imageButton)
				.performClick();
	}

	private void setListenerAccess(String value) {
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
				value);
		// Pausing and resuming lets the app check the setting again, as on return from the
		// settings screen.
		controller.pause().resume();
		idle();
	}

	@Test
	public void switchesNeedListenerAccessAndAreSaved() throws Exception {
		start();
		tab(R.id.button3);
		assertEquals(6, app.mCellAdapter.getCount());
		tapSwitch(3);
		// Without listener access the switch stays off, and a tap on row 0 opens the listener
		// settings instead.
		assertEquals(0, prefs().getInt("cell3", 0));
		tapSwitch(0);
		assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
				shadowOf(app).getNextStartedActivity().getAction());

		setListenerAccess(new ComponentName(app, NotificationMonitor.class).flattenToString());
		tapSwitch(3);
		assertEquals(1, prefs().getInt("cell3", 0));

		setListenerAccess("");
		// Read with default 1, so the check proves that a 0 was stored when access was taken away.
		assertEquals(0, prefs().getInt("cell3", 1));
	}

	/** An SMS-DELIVER PDU with a national sender and GSM 7-bit text. */
	private static byte[] smsPdu(String sender, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00);
		pdu.write(0x04);
		// The address length counts digits, not bytes.
		pdu.write(sender.length());
		pdu.write(0x81);
		for (int i = 0; i < sender.length(); i += 2) {
			// Digits go in swapped pairs, padded with 0xf: 10086 becomes 01 80 f6.
			int high = i + 1 < sender.length() ? sender.charAt(i + 1) - '0' : 0xf;
			pdu.write(high << 4 | (sender.charAt(i) - '0'));
		}
		// Protocol id 0x00 and data coding 0x00, the GSM 7-bit default alphabet, whose codes for
		// letters and digits equal ASCII.
		pdu.write(0x00);
		pdu.write(0x00);
		pdu.write(new byte[] { 0x62, 0x21, 0x61, 0x21, 0x43, 0x00, 0x00 }, 0, 7);
		// The length counts characters, that is septets.
		pdu.write(text.length());
		int bits = 0;
		int packed = 0;
		for (char c : text.toCharArray()) {
			packed |= (c & 0x7f) << bits;
			// Each character adds 7 bits and every full byte is written. For Hi, 0x48 waits; then
			// 0x69 << 7 | 0x48 = 0x34c8 writes c8 and leaves 0x34, written below as the last
			// partial byte.
			for (bits += 7; bits >= 8; bits -= 8, packed >>>= 8) {
				pdu.write(packed & 0xff);
			}
		}
		if (bits > 0) {
			pdu.write(packed & 0xff);
		}
		return pdu.toByteArray();
	}

	private void receiveSms() {
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus",
				new Object[] { smsPdu("10086", "Hi") }));
		idle();
	}

	@Test
	public void smsIsToastedAndSentWhenItsSwitchIsOn() throws Exception {
		start();
		int before = band.frames().size();
		receiveSms();
		assertEquals("10086Hi", ShadowToast.getTextOfLatestToast());
		// With cell3 off, the SMS is only toasted, as sender then text, and no frame goes out.
		assertEquals(before, band.frames().size());

		prefs().edit().putInt("cell3", 1).commit();
		receiveSms();
		// Type 1, then the sender's digits followed by the text.
		assertEquals(frame(0x39, 1, '1', '0', '0', '8', '6', 'H', 'i'), lastFrame());
	}

	@Test
	public void incomingCallIsToastedAndSentWithItsNumber() throws Exception {
		start();
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(
				TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		idle();
		// The number reaches the app through the call state; the frame is 0x51 followed by its
		// digits.
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(
				TelephonyManager.CALL_STATE_RINGING, "5551234");
		idle();
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("5551234"));
		assertEquals(frame(0x51, '5', '5', '5', '1', '2', '3', '4'), lastFrame());
	}

	private static StatusBarNotification posted(String pkg, String ticker) {
		Notification n = new Notification();
		n.tickerText = ticker;
		return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null,
				0);
	}

	@Test
	public void chatNotificationsAreSentByTheirSwitches() throws Exception {
		// Two switches are on before launch. The first package then gives type 2 and the second
		// package nothing. The third package gives type 5 only once its notification has ticker
		// text.
		prefs().edit().putInt("cell4", 1).putInt("cell2", 1).commit();
		start();
		NotificationMonitor monitor = Robolectric.setupService(NotificationMonitor.class);
		monitor.onNotificationPosted(posted("com.tencent.mobileqq", "hi"));
		assertEquals(frame(0x39, 2, 'h', 'i'), lastFrame());
		int before = band.frames().size();
		monitor.onNotificationPosted(posted("com.tencent.mm", "yo"));
		monitor.onNotificationPosted(posted("com.whatsapp", null));
		assertEquals(before, band.frames().size());
		monitor.onNotificationPosted(posted("com.whatsapp", "ok"));
		assertEquals(frame(0x39, 5, 'o', 'k'), lastFrame());
	}

	private static AccessibilityEvent event(int type, String pkg, String text) {
		AccessibilityEvent event = new AccessibilityEvent(type);
		event.setPackageName(pkg);
		event.setClassName("android.app.Notification");
		event.getText().add(text);
		return event;
	}

	@Test
	public void accessibilityEventsAreSentByTheirSwitches() throws Exception {
		prefs().edit().putInt("cell5", 1).commit();
		start();
		MyAccessibilityService service = Robolectric.setupService(MyAccessibilityService.class);
		service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED,
				"com.tencent.mm", "ok"));
		assertEquals(frame(0x39, 3, 'o', 'k'), lastFrame());
		int before = band.frames().size();
		// A window-state event from another package, a click event and an event with no package
		// all send nothing; a window-state event from the package checked last gives type 5.
		service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED,
				"com.skype.polaris", "no"));
		service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_CLICKED,
				"com.whatsapp", "no"));
		service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, null,
				"no"));
		assertEquals(before, band.frames().size());
		service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED,
				"com.whatsapp", "yes"));
		assertEquals(frame(0x39, 5, 'y', 'e', 's'), lastFrame());
	}
}
