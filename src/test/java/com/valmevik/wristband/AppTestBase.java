/*
 * Shared setup for the app's Robolectric tests. It resets the app's static state and launches the
 * activity the manifest names as launcher, with the band reachable. It also offers helpers to
 * switch tabs, find views, read preferences and build or read band frames. A test calls start,
 * then acts on app and band, calling idle so that queued main-looper work runs before it asserts.
 */
package com.valmevik.wristband;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.valmevik.camera.CameraInterface;
import com.valmevik.dbhelper.DBHelper;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.Wristband;

/**
 * Starts the app as Android does, from the manifest's launcher entry, with the band in range.
 * Each test is a new process: the app's static fields start from their initial values.
 */
public abstract class AppTestBase {
	protected Wristband band;
	protected ActivityController<? extends Activity> controller;
	protected MainActivity app;

	@Before
	public void newProcess() throws Exception {
		// Statics outlive a test in the shared JVM, so each is set back by reflection to the value
		// it starts with. A renamed field makes every test fail here with NoSuchFieldException.
		setStatic(DBHelper.class, "instance", null);
		setStatic(CameraInterface.class, "mCameraInterface", null);
		setStatic(MainActivity.class, "mWriteCharacteristic", null);
		setStatic(MainActivity.class, "uDeviceConnectedFlag", false);
		setStatic(MainActivity.class, "g_camera", false);
		setStatic(MainActivity.class, "hourFlag", false);
		setStatic(MainActivity.class, "hourPackNumber", 0);
		setStatic(MainActivity.class, "askSleepFlag", 0);
		setStatic(MainActivity.class, "askCount", 0);
	}

	private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	protected MainActivity start() throws Exception {
		band = Wristband.inRange();
		return launch();
	}

	/** Opens the app again, in the same process. */
	@SuppressWarnings("unchecked")
	protected MainActivity launch() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher class is read from the manifest, so the cast to MainActivity below fails if
		// another activity becomes the launcher.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch
				.getComponent().getClassName());
		// Android gives the shown window focus, which builds the first tab.
		controller = Robolectric.buildActivity(launcher, launch).setup().windowFocusChanged(true);
		// Runs everything the launch posted to the main looper before the test looks at the app.
		idle();
		app = (MainActivity) controller.get();
		return app;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void tab(int button) {
		app.findViewById(button).performClick();
		idle();
	}

	/** The views of a type under root, in the order they were added. */
	protected static <T extends View> List<T> views(View root, Class<T> type) {
		// Depth first, the root before its children, so the index positions the tests use follow
		// the layout's order.
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("wristband", 0);
	}

	/** A frame as the app builds it: 0xaa, 0x00, length, command, data..., checksum. */
	protected static String frame(int command, int... data) {
		int[] f = new int[data.length + 5];
		f[0] = 0xaa;
		f[2] = f.length - 1;
		f[3] = command;
		System.arraycopy(data, 0, f, 4, data.length);
		int sum = 0;
		// The sum covers every byte but the leading 0xaa and the checksum slot, which is still 0
		// here; with the checksum added, these bytes come to 0 modulo 256.
		for (int i = 1; i < f.length - 1; i++) {
			sum += f[i];
		}
		// Worked example: frame(0x40) fills aa 00 04 40, then the checksum (256 - (0x00 + 0x04 +
		// 0x40)) & 0xff = 0xbc, giving aa000440bc.
		f[f.length - 1] = (256 - sum) & 0xff;
		StringBuilder s = new StringBuilder();
		for (int b : f) {
			s.append(String.format("%02x", b & 0xff));
		}
		return s.toString();
	}

	protected static int[] bytes(String hex) {
		int[] b = new int[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	protected static String hex(byte[] bytes) {
		StringBuilder s = new StringBuilder();
		for (byte b : bytes) {
			s.append(String.format("%02x", b & 0xff));
		}
		return s.toString();
	}

	protected String lastFrame() {
		List<byte[]> frames = band.frames();
		// An empty string when the band has received nothing, so an equality check fails with a
		// readable message instead of an exception.
		return frames.isEmpty() ? "" : hex(frames.get(frames.size() - 1));
	}
}
