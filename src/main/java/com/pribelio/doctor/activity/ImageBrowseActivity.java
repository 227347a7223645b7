/*
 * Full-screen pager over a list of image URLs, opened at a given index through launch or
 * launchWithUrl. Each page is a zoomable PhotoView that loads its URL, and a tap on any page
 * closes the screen. The list and the current page survive recreation through the saved state.
 */
package com.pribelio.doctor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.pribelio.common.util.DensityUtils;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.utils.ImageLoader;
import com.pribelio.doctor.view.MultipleTouchViewPager;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片浏览界面
 */
public class ImageBrowseActivity extends BaseActivity {

    private ArrayList<String> imageList;
    private MultipleTouchViewPager viewPager;
    private int currentIndex;

    /**
     * 加载大图
     */
    public static void launchWithUrl (Activity activity, String image) {
        // Wraps a single URL as a one-item list opened at index 0.
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(image);
        launch(activity, imageUrls, 0);
    }

    /**
     * 加载多张图片
     */
    public static void launch (Context context, ArrayList<String> imageUrls, int position) {
        // "index" and "image_list" are the keys onCreate reads back.
        Intent intent = new Intent(context, ImageBrowseActivity.class);
        intent.putExtra("index", position);
        intent.putExtra("image_list", imageUrls);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browse);
        // First launch reads the intent; recreation reads the saved bundle, where the index is the
        // page last shown rather than the start position.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            imageList = intent.getStringArrayListExtra("image_list");
            // Falls back to the field's default of 0 when no index was passed.
            currentIndex = intent.getIntExtra("index", currentIndex);
        } else {
            imageList = savedInstanceState.getStringArrayList("image_list");
            currentIndex = savedInstanceState.getInt("index", 0);
        }
        // A null or empty list finishes the screen at once, so the pager is set up only when there
        // is something to show.
        if (imageList != null && !imageList.isEmpty()) {
            viewPager = (MultipleTouchViewPager) findViewById(R.id.view_pager);
            viewPager.setPageMargin(DensityUtils.dpToPx(this, 10));
            viewPager.setAdapter(new ImagePagerAdapter(this, imageList));
            viewPager.setCurrentItem(currentIndex);
        }else {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putStringArrayList("image_list", imageList);
        // Saves the page being viewed so that recreation reopens on it.
        outState.putInt("index", viewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    /**
     * Pages are the PhotoView objects themselves: instantiateItem returns the view it added,
     * isViewFromObject matches by identity and destroyItem removes that same view.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private Context context;
        private List<String> images;
        private SparseArrayCompat<View> viewCache;

        public ImagePagerAdapter (Context context, List<String> imageList) {
            this.context = context;
            this.images = imageList;
            viewCache = new SparseArrayCompat<>();
        }

        private View createPhotoView (String url) {
            PhotoView photoView = new PhotoView(context);

            // A tap anywhere on the photo closes the browser.
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float v, float v1) {
                    finish();
                }
            });

            // browse_default is shown while the image loads.
            ImageLoader.displayImage(photoView, url, R.mipmap.browse_default);
            return photoView;
        }

        @Override
        public int getCount() {
            return images == null ? 0 : images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            View view = viewCache.get(position, null);
            if (view == null) {
                view = createPhotoView(images.get(position));
            }
            viewGroup.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container,int position, Object object) {
            container.removeView((View) object);
        }
    }
}
