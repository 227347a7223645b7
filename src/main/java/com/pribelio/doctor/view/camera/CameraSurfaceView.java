/*
 * SurfaceView for the camera preview; getSurfaceHolder exposes the holder that
 * CameraManager.startPreview draws into.
 */
package com.pribelio.doctor.view.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 摄像头预览的 SurfaceView
 */
public class CameraSurfaceView extends SurfaceView {

	public CameraSurfaceView(Context context) {
		super(context);
	}

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SurfaceHolder getSurfaceHolder() {
		return getHolder();
	}
}
