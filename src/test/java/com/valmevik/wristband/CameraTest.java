/*
 * Tests both camera paths. A 0x10 frame from the band opens CameraActivity, and a second one takes
 * a picture that lands in the mypicture folder and is reported to the band with 0x41. The gallery
 * lists and opens that picture, and the camera2 screen previews a back camera and saves one
 * capture. The JpegCamera and Camera2Capture shadows are installed, and native graphics mode runs
 * real bitmap code.
 */
package com.valmevik.wristband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Environment;
import android.view.TextureView;
import android.widget.GridView;

import com.valmevik.camera.CameraActivity;
import com.valmevik.camera.PictureShow;
import com.valmevik.camera2.Camera2Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import standin.Camera2Capture;
import standin.JpegCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { JpegCamera.class, Camera2Capture.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest extends AppTestBase {
	// The bare 0x10 frame with no data, aa 00 04 10 ec, the checksum being (256 - 0x14) & 0xff.
	private static final int[] CAMERA = bytes(frame(0x10));

	private static String[] pictures() {
		String[] names = new File(Environment.getExternalStorageDirectory(), "mypicture").list();
		// list returns null while the folder does not exist, which counts as no pictures.
		return names == null ? new String[0] : names;
	}

	/** The band's 0x10 frame opens the camera screen, which the test then runs. */
	private ActivityController<CameraActivity> openCameraByBand() {
		band.notify(CAMERA);
		// Robolectric records started activities instead of running them, so the test builds the
		// camera screen from the recorded intent.
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), opened.getComponent().getClassName());
		return Robolectric.buildActivity(CameraActivity.class, opened).setup();
	}

	@Test
	public void bandOpensTheCameraShootsAndOpensItAgainAfterItCloses() throws Exception {
		start();
		ActivityController<CameraActivity> camera = openCameraByBand();
		// With the camera screen open, the same frame shoots a picture instead of opening the
		// screen again.
		band.notify(CAMERA);
		assertEquals(1, pictures().length);
		assertEquals(frame(0x41), lastFrame());

		// Destroying the screen clears MainActivity.g_camera, so the next 0x10 must open the
		// camera screen again, which openCameraByBand asserts.
		camera.pause().stop().destroy();
		openCameraByBand();
	}

	@Test
	public void picturesAreListedAndOpenedInAViewer() throws Exception {
		start();
		ActivityController<CameraActivity> camera = openCameraByBand();
		band.notify(CAMERA);
		camera.get().findViewById(R.id.camera_pictures).performClick();
		Intent gallery = shadowOf(camera.get()).getNextStartedActivity();
		Activity show = Robolectric.buildActivity(PictureShow.class, gallery).setup().get();
		GridView grid = show.findViewById(R.id.grid);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent view = shadowOf(show).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("file", view.getData().getScheme());
		assertTrue(view.getData().getPath().endsWith(pictures()[0]));
		show.findViewById(R.id.pic_back).performClick();
		assertTrue(show.isFinishing());
	}

	@Test
	public void camera2PreviewsAndCapturesAPicture() throws Exception {
		CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
		shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
		CameraManager cameras = RuntimeEnvironment.getApplication().getSystemService(
				CameraManager.class);
		// Registers one back-facing camera with id 0, so openCamera finds it.
		shadowOf(cameras).addCamera("0", back);
		Activity activity = Robolectric.buildActivity(Camera2Activity.class).setup().get();
		idle();
		TextureView texture = activity.findViewById(R.id.texture);
		SurfaceTexture surface = new SurfaceTexture(0);
		texture.setSurfaceTexture(surface);
		// The listener is called by hand with the texture just set, which opens the camera.
		texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 320, 480);
		idle();
		activity.findViewById(R.id.picture).performClick();
		// idle runs the open, session and capture callbacks posted to the main looper before the
		// pictures are counted.
		idle();
		assertEquals(1, pictures().length);
	}
}
