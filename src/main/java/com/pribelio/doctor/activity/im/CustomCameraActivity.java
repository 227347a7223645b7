/*
 * Full-screen camera screen that saves one shot to a path given by the caller and hands it to a
 * confirm screen. onStart opens the camera on a worker thread and finishes the screen through the
 * main-thread handler if that fails. The shutter writes the picture bytes to filePath, stops the
 * preview and opens the confirm screen. A confirmed result ends this screen with RESULT_OK; any
 * other result restarts the preview for a retake.
 */
package com.pribelio.doctor.activity.im;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.view.camera.CameraManager;
import com.pribelio.doctor.view.camera.CameraSurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;

public class CustomCameraActivity extends BaseActivity implements CameraManager.CameraCallback {
    private CameraSurfaceView cameraView = null;
    private ImageButton shutterButton ;
    private static final int REQCODE_CAMERA_CONFIRM = 4097;
    /**
     * Stays -1 until adjustPreviewSize runs in onCreate; startPreview passes it on unchanged.
     */
    private float aspectRatio = -1;
    private String filePath;

   /**
    * The caller gets RESULT_OK on its requestCode only after the shot is confirmed, and the photo
    * is at filePath rather than in the intent.
    */
   public static void launch(Activity activity,String filePath,int requestCode){
      Intent intent = new Intent(activity,CustomCameraActivity.class);
       intent.putExtra("filePath",filePath);
       activity.startActivityForResult(intent, requestCode);
   }

    private void findViews(){
        cameraView = (CameraSurfaceView)findViewById(R.id.camera_surfaceview);
        shutterButton = (ImageButton)findViewById(R.id.btn_shutter);
    }

    private void adjustPreviewSize(){
        ViewGroup.LayoutParams lp = cameraView.getLayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        lp.height = dm.heightPixels;
        // Height over width of the display, for example 1920 / 1080 ≈ 1.78 on a portrait phone.
        aspectRatio = ((float)dm.heightPixels/(float)dm.widthPixels);
        cameraView.setLayoutParams(lp);
    }

    @Override
    public void startPreview() {
        SurfaceHolder holder = cameraView.getSurfaceHolder();
        CameraManager.getInstance().startPreview(holder, aspectRatio);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancel on the confirm screen leaves the default canceled result, so the preview is
        // restarted and the user can shoot again.
        if (resultCode == RESULT_OK && requestCode == REQCODE_CAMERA_CONFIRM){
            setResult(RESULT_OK);
            finish();
        } else {
            startPreview();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_camera);
        this.filePath = getIntent().getStringExtra("filePath");
        findViews();
        adjustPreviewSize();

        shutterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraManager.getInstance().takePicture(new Camera.PictureCallback() {
                    public void onPictureTaken(byte[] data, Camera camera) {
                        // For a null picture nothing is written and the confirm screen is not
                        // opened.
                        if (data != null){
                            // The picture goes to the target file: an intent extra can't carry a
                            // full-size photo.
                            try (FileOutputStream out = new FileOutputStream(filePath)) {
                                out.write(data);
                            } catch (IOException e) {
                                e.printStackTrace();
                                return;
                            }
                            Intent intent = new Intent(CustomCameraActivity.this, CustomCameraConfirmActivity.class);
                            intent.putExtra("filePath", filePath);
                            startActivityForResult(intent, REQCODE_CAMERA_CONFIRM);
                            CameraManager.getInstance().stopPreview();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CameraManager.getInstance().releaseCamera();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera opens off the main thread, so a failure there finishes the screen by posting
        // to the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CameraManager.getInstance().openCamera(CustomCameraActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Built while the activity is constructed on the main thread, so finish runs there; any
     * message ends the screen.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            finish();
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the preview also runs on a worker thread, so onStop returns without waiting for
        // it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CameraManager.getInstance().stopPreview();
            }
        }).start();
    }
}
