package com.valmevik.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.valmevik.wristband.MainActivity;
import com.valmevik.wristband.R;

/**
 * The remote camera: the preview of CameraInterface's camera, shot by the band's 0x10 frames, and
 * the way to the saved pictures. The camera is held only while this screen is in front.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback {
	private SurfaceHolder mHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_activity);
		((SurfaceView) findViewById(R.id.camera_surface)).getHolder().addCallback(this);
		findViewById(R.id.camera_pictures).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CameraActivity.this, PictureShow.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		CameraInterface.getInstance().doOpenCamera();
		if (mHolder != null) {
			CameraInterface.getInstance().doStartPreview(mHolder);
		}
	}

	@Override
	protected void onPause() {
		CameraInterface.getInstance().doStopCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The next 0x10 frame opens the camera again instead of shooting with a closed one.
		MainActivity.g_camera = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		CameraInterface.getInstance().doStartPreview(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
	}
}
