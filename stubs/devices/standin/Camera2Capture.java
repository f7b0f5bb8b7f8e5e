/*
 * Stand-in for the phone's camera, a device, as camera2 drives it: Robolectric's capture session
 * never completes a capture; this one completes each capture on the caller's handler.
 */
package standin;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;

@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
public class Camera2Capture extends ShadowCameraCaptureSessionImpl {
	@RealObject private CameraCaptureSession session;

	@Implementation
	protected int capture(final CaptureRequest request,
			final CameraCaptureSession.CaptureCallback callback, Handler handler) {
		handler.post(
				() -> callback.onCaptureCompleted(session, request, null));
		return 1;
	}
}
