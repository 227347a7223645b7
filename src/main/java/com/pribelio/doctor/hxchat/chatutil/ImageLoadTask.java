/*
 * Decodes a possibly large image on a background thread and shows it in a PhotoView. onPreExecute
 * chooses whether the progress bar or the view is shown, and doInBackground decodes a bitmap
 * scaled to the given maximum size. onPostExecute hides the progress bar and caches a successful
 * bitmap in ImageCache under its path, or shows a default drawable when decoding fails.
 */
package com.pribelio.doctor.hxchat.chatutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.pribelio.doctor.R;
import uk.co.senab.photoview.PhotoView;
import com.pribelio.doctor.hxchat.model.ImageCache;
import com.hyphenate.util.ImageUtils;

/**
 * 后台线程加载大图片，预防OOM
 */
public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
    /**
     * Upper bounds passed to decodeScaleImage so the decoded bitmap stays within the given size.
     */
    private int maxWidth;
    private int maxHeight;
    private String imageUrl;
    private PhotoView photoView;
    private Context context;
    private ProgressBar progressBar;

    public ImageLoadTask(Context context, String imageUrl, PhotoView photoView, ProgressBar progressBar, int user_picture_max_width, int user_picture_max_height) {
        this.context = context;
        this.imageUrl = imageUrl;
        this.photoView = photoView;
        this.progressBar = progressBar;
        maxWidth = user_picture_max_width;
        maxHeight = user_picture_max_height;
    }

    protected Bitmap decodeImage(Void... params) {
        return ImageUtils.decodeScaleImage(imageUrl, maxWidth, maxHeight);
    }

    protected void showResult(Bitmap result) {
        // Runs from onPostExecute, on the main thread, so changing the views here is allowed.
        super.onPostExecute(result);
        progressBar.setVisibility(View.INVISIBLE);
        photoView.setVisibility(View.VISIBLE);
        if (result != null) {
            ImageCache.getInstance().put(imageUrl, result);
        } else {
            // A failed decode shows the default image, and that fallback is never put in the
            // cache.
            result = BitmapFactory.decodeResource(context.getResources(), R.drawable.ease_default_image);
        }
        photoView.setImageBitmap(result);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return decodeImage(params);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        showResult(bitmap);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A rotated image shows the progress bar while it decodes; an unrotated one shows the
        // PhotoView at once, still empty until the bitmap arrives.
        int degree = ImageUtils.readPictureDegree(imageUrl);
        if (degree != 0) {
            progressBar.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            photoView.setVisibility(View.VISIBLE);
        }
    }
}
