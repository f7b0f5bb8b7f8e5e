package com.valmevik.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The one back camera of the app. CameraActivity opens it and shows its preview; a picture taken
 * is decoded and handed to FileUtil.saveBitmap, which stores it and tells the band.
 */
public class CameraInterface {
	private static CameraInterface mCameraInterface;
	private Camera mCamera;

	public static synchronized CameraInterface getInstance() {
		if (mCameraInterface == null) {
			mCameraInterface = new CameraInterface();
		}
		return mCameraInterface;
	}

	/** Camera.open() gives the first back-facing camera, or null when there is none. */
	public void doOpenCamera() {
		if (mCamera == null) {
			mCamera = Camera.open();
		}
	}

	public void doStartPreview(SurfaceHolder holder) {
		if (mCamera == null) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void doStopCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/** Does nothing while the camera is closed. */
	public void doTakePicture() {
		if (mCamera != null) {
			mCamera.takePicture(null, null, mJpegPictureCallback);
		}
	}

	private final Camera.PictureCallback mJpegPictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap != null) {
				FileUtil.saveBitmap(bitmap);
			}
			// Taking a picture stops the preview.
			camera.startPreview();
		}
	};
}
