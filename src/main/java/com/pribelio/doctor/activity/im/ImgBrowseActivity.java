/*
 * Shows the image from the "url" extra in a zoomable PhotoView, with a loading placeholder
 * drawable while it loads.
 */
package com.pribelio.doctor.activity.im;

import android.os.Bundle;
import android.view.View;

import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.utils.ImageOptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImgBrowseActivity extends BaseActivity {
    private PhotoView photoView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_large_img);
        String url=getIntent().getStringExtra("url");
        photoView= (PhotoView) findViewById(R.id.large_image);
        // Tapping anywhere on the image closes the viewer, since no other close control exists.
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view,float x,float y) {
                finish();
            }
        });
        ImageLoader.getInstance().displayImage(url, photoView, ImageOptionsUtil.getOptions(R.drawable.img_loading));
    }
}
