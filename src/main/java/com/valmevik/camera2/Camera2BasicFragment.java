/*
 * Shows the back camera's preview on a TextureView through the camera2 API and saves a picture on
 * demand. onResume opens the camera once the texture exists, either at once or from the texture
 * listener. onOpened builds a preview session on the texture's surface, and onConfigured starts a
 * repeating preview request. The capture button sends a still-capture request to that same surface
 * and, when it completes, saves whatever the TextureView shows. onPause closes the session before
 * the device.
 */
package com.valmevik.camera2;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.valmevik.camera.FileUtil;
import com.valmevik.wristband.R;

import java.util.Arrays;

/**
 * Previews the back camera through CameraManager on a TextureView. The capture button takes a
 * still capture and saves the frame it shows through FileUtil.saveBitmap.
 */
public class Camera2BasicFragment extends Fragment {
	private TextureView mTextureView;
	private Surface mSurface;
	private CameraDevice mCameraDevice;
	private CameraCaptureSession mCaptureSession;
	/** The camera's callbacks come on the main thread. */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static Camera2BasicFragment newInstance() {
		return new Camera2BasicFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_camera2, container, false);
		mTextureView = (TextureView) view.findViewById(R.id.texture);
		view.findViewById(R.id.picture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// If the texture is ready, the camera opens now; otherwise onSurfaceTextureAvailable opens
		// it.
		if (mTextureView.isAvailable()) {
			openCamera();
		} else {
			mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
		}
	}

	@Override
	public void onPause() {
		// Both are set to null so that takePicture and onConfigured see the camera as gone.
		if (mCaptureSession != null) {
			mCaptureSession.close();
			mCaptureSession = null;
		}
		if (mCameraDevice != null) {
			mCameraDevice.close();
			mCameraDevice = null;
		}
		super.onPause();
	}

	private void openCamera() {
		CameraManager manager = (CameraManager) getActivity().getSystemService(
				Context.CAMERA_SERVICE);
		try {
			for (String id : manager.getCameraIdList()) {
				Integer facing = manager.getCameraCharacteristics(id).get(
						CameraCharacteristics.LENS_FACING);
				// The first back-facing camera in the list is opened; with none, nothing opens and
				// the preview stays empty. A missing camera permission shows up as the caught
				// SecurityException.
				if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
					manager.openCamera(id, mStateCallback, mHandler);
					return;
				}
			}
		} catch (CameraAccessException | SecurityException e) {
			e.printStackTrace();
		}
	}

	private void createCameraPreviewSession() {
		try {
			// The preview and the still capture both target this one surface; there is no separate
			// image output.
			mSurface = new Surface(mTextureView.getSurfaceTexture());
			final CaptureRequest.Builder builder = mCameraDevice
					.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
			builder.addTarget(mSurface);
			mCameraDevice.createCaptureSession(Arrays.asList(mSurface),
					new CameraCaptureSession.StateCallback() {
						@Override
						public void onConfigured(CameraCaptureSession session) {
							// The device can close between the session request and this callback,
							// for instance in onPause; the session is then not kept.
							if (mCameraDevice == null) {
								return;
							}
							mCaptureSession = session;
							try {
								session.setRepeatingRequest(builder.build(), null, mHandler);
							} catch (CameraAccessException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onConfigureFailed(CameraCaptureSession session) {
						}
					}, mHandler);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	private void takePicture() {
		// Before the session is configured, or after a pause, the click does nothing.
		if (mCaptureSession == null) {
			return;
		}
		try {
			CaptureRequest.Builder builder = mCameraDevice
					.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
			builder.addTarget(mSurface);
			mCaptureSession.capture(builder.build(), new CameraCaptureSession.CaptureCallback() {
				@Override
				public void onCaptureCompleted(CameraCaptureSession session,
						CaptureRequest request, TotalCaptureResult result) {
					// The saved picture is the TextureView's current frame, at the view's size,
					// not data carried by the capture result.
					Bitmap bitmap = mTextureView.getBitmap();
					if (bitmap != null) {
						FileUtil.saveBitmap(bitmap);
					}
				}
			}, mHandler);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
		@Override
		public void onOpened(CameraDevice camera) {
			mCameraDevice = camera;
			createCameraPreviewSession();
		}

		@Override
		public void onDisconnected(CameraDevice camera) {
			// On disconnect or error the device is closed and dropped; no preview runs until
			// openCamera is called again.
			camera.close();
			mCameraDevice = null;
		}

		@Override
		public void onError(CameraDevice camera, int error) {
			camera.close();
			mCameraDevice = null;
		}
	};

	private final TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
			openCamera();
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
			// Returning true lets the TextureView release the texture itself.
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture texture) {
		}
	};
}
