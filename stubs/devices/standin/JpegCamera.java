/*
 * Stand-in for the phone's camera, a device: Robolectric's own camera shadow hands the picture
 * callback an empty array; this one hands it the bytes of a small JPEG.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class JpegCamera extends ShadowCamera {
	@RealObject private Camera camera;

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		Bitmap frame = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.GRAY);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
		if (jpeg != null) {
			jpeg.onPictureTaken(out.toByteArray(), camera);
		}
	}
}
