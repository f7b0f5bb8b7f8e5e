/*
 * Robolectric tests of startup and exit. A normal start shows the five tab buttons with the first
 * one selected, fills the weight with its default text, registers the MsgService and PhoneService
 * receivers and links to the band. Turning Bluetooth off or removing BLE hardware changes what
 * launch() does, so those tests set band and the shadow environment themselves and call launch()
 * rather than start(). The exit test presses back three times and swaps the JVM's security manager
 * so that the final System.exit can be caught.
 */
package com.valmevik.wristband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import standin.Wristband;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

	@Test
	public void opensTabsAndPersonalInfoRegistersReceiversAndLinksTheBand() throws Exception {
		start();
		for (int id : new int[] { R.id.imageButton1, R.id.imageButton2, R.id.imageButton3,
				R.id.imageButton4, R.id.imageButton5 }) {
			assertNotNull(app.findViewById(id));
		}
		assertTrue(app.findViewById(R.id.imageButton1).isSelected());
		assertEquals(app.getString(R.string.info_weight_def), app.weightBtn.getText().toString());
		List<String> receivers = new ArrayList<String>();
		for (ShadowApplication.Wrapper w : shadowOf(app.getApplication()).getRegisteredReceivers()) {
			receivers.add(w.broadcastReceiver.getClass().getSimpleName());
		}
		assertTrue(receivers.contains("MsgService") && receivers.contains("PhoneService"));
		assertTrue(band.connected() && band.notificationsOn());
	}

	@Test
	public void asksToEnableBluetoothWhenItIsOff() throws Exception {
		band = Wristband.inRange();
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class)
				.getAdapter()).setEnabled(false);
		launch();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
				shadowOf(app).getNextStartedActivityForResult().intent.getAction());
		assertFalse(band.connected());
	}

	@Test
	public void saysSoWithoutBleHardware() throws Exception {
		band = Wristband.inRange();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE, false);
		launch();
		assertTrue(ShadowToast.showedToast("BLE Hardware is required but not available!"));
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() throws Exception {
		start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		app.dispatchKeyEvent(back);
		assertEquals(app.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
		// 2.1 seconds is past the two-second window, so this press must not finish the activity
		// and instead opens a new window for the next press.
		Thread.sleep(2100);
		app.dispatchKeyEvent(back);
		assertFalse(app.isFinishing());
		SecurityManager previous = System.getSecurityManager();
		// checkPermission is left empty so every other check still passes, including putting the
		// old manager back. checkExit turns System.exit into a SecurityException, which keeps the
		// test JVM alive, and finally restores the previous manager even when the test fails.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			app.dispatchKeyEvent(back);
			fail("the app did not exit");
		} catch (SecurityException expected) {
			// The message carries the exit status, so this shows that the quick second press
			// called System.exit with 0.
			assertEquals("exit 0", expected.getMessage());
		} finally {
			System.setSecurityManager(previous);
		}
		assertTrue(app.isFinishing());
	}
}
