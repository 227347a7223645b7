/*
 * Shows the photo at the filePath extra turned 90 degrees and lets the user accept or reject it.
 * Accepting writes the rotated bitmap back to the same path and returns RESULT_OK. The cancel
 * button finishes without setting a result, which the camera screen treats as a retake.
 */
package com.pribelio.doctor.activity.im;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pribelio.common.util.FileUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;

public class CustomCameraConfirmActivity extends BaseActivity {

    /**
     * Returns null for a null input; otherwise it returns a new bitmap with width and height
     * swapped, so 4000x3000 becomes 3000x4000.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        try {
            if (bitmap == null) {
                return null;
            }
            Matrix m = new Matrix();
            m.postRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
            return bitmap;
        } catch (OutOfMemoryError e) {
            // keep the unrotated bitmap
            return bitmap;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_camera_confirm);

        ImageView iv = (ImageView)findViewById(R.id.iv);
        Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("filePath"));
        // Rotated once and kept for the confirm button, so the saved file matches the image on
        // screen.
        final Bitmap rotateBitmap = rotateBitmap(bitmap, 90);
        iv.setImageBitmap(rotateBitmap);

        findViewById(R.id.btn_camera_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_camera_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String filePath = getIntent().getStringExtra("filePath");
                // The rotated bitmap is saved over the picture that the camera screen wrote to
                // this path.
                FileUtil.saveBitmap(rotateBitmap, filePath);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
