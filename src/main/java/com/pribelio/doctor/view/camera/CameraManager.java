/*
 * Process-wide holder of the back camera; every method is synchronized on the single instance.
 * Calls go openCamera, then startPreview with the surface holder, then takePicture, and
 * releaseCamera frees the device. previewing tracks whether a preview is running, so stop and
 * capture calls are ignored when none is.
 */
package com.pribelio.doctor.view.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.pribelio.common.util.LogUtil;

import java.io.IOException;
import java.util.List;

/**
 * 后置摄像头：打开、预览、拍照、释放
 */
public class CameraManager {

	public interface CameraCallback {
		/**
		 * 摄像头打开后回调，开始预览
		 */
		void startPreview();
	}

	/** 预览和照片的最小宽度 */
	private static final int MIN_WIDTH = 800;

	private static CameraManager instance;

	private Camera camera;
	private boolean previewing;

	private CameraManager() {
	}

	public static synchronized CameraManager getInstance() {
		if (instance == null) {
			instance = new CameraManager();
		}
		return instance;
	}

	/**
	 * 打开摄像头，成功后回调 callback.startPreview()；打不开时抛出 RuntimeException
	 */
	public synchronized void openCamera(CameraCallback callback) {
		if (camera == null) {
			// Camera.open returns null when the device has no back-facing camera, and throws when
			// it cannot connect to the camera.
			camera = Camera.open();
			if (camera == null) {
				throw new RuntimeException("no camera");
			}
		}
		if (callback != null) {
			callback.startPreview();
		}
	}

	/**
	 * @param aspectRatio 屏幕高宽比，用来挑选比例一致的预览和照片尺寸
	 */
	public synchronized void startPreview(SurfaceHolder holder, float aspectRatio) {
		if (camera == null) {
			return;
		}
		// A running preview is stopped first, because the preview size cannot change while it
		// runs.
		if (previewing) {
			camera.stopPreview();
			previewing = false;
		}
		try {
			Camera.Parameters parameters = camera.getParameters();
			List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
			if (previewSizes != null && !previewSizes.isEmpty()) {
				Camera.Size size = CameraSizeHelper.getInstance().findPreviewSize(previewSizes, aspectRatio, MIN_WIDTH);
				parameters.setPreviewSize(size.width, size.height);
			}
			List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
			if (pictureSizes != null && !pictureSizes.isEmpty()) {
				Camera.Size size = CameraSizeHelper.getInstance().findPictureSize(pictureSizes, aspectRatio, MIN_WIDTH);
				parameters.setPictureSize(size.width, size.height);
			}
			camera.setParameters(parameters);
			// Rotates the preview a fixed 90 degrees for portrait display.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			previewing = true;
		} catch (IOException e) {
			// On failure the error is only logged, and previewing stays false.
			LogUtil.error("CameraManager", "startPreview failed: " + e.getMessage());
		}
	}

	public synchronized void takePicture(Camera.PictureCallback callback) {
		if (camera != null && previewing) {
			camera.takePicture(null, null, callback);
			// The camera stops its preview when it takes a picture, so startPreview must be called
			// again before the next shot.
			previewing = false;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewing = false;
		}
	}

	public synchronized void releaseCamera() {
		if (camera != null) {
			stopPreview();
			camera.release();
			// Clearing the reference lets the next openCamera open the device again.
			camera = null;
		}
	}
}
