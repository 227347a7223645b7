/*
 * Wraps Glide so that every display call goes through request, which handles a null view and an
 * empty address and applies the placeholder and error images. The public methods differ only in
 * which images they pass, and whether a listener or the circular crop is attached before into
 * starts the load. Loads use the application context and skip the fade animation.
 * CircleTransformation crops the loaded bitmap to its centred square and paints that as a circle.
 */
package com.pribelio.doctor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * 图片加载（Glide）：网络地址或本地路径显示到 ImageView，可带占位图和失败图
 */
public class ImageLoader {

    /**
     * 图片加载完成的回调；返回 true 表示自己处理了图片，不再设置到 ImageView
     */
    public interface ImageLoadListener {
        /**
         * The two flags come in the order isFirstResource, isFromMemoryCache, which differs from
         * Glide's own RequestListener; the adapter below reorders them.
         */
        boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                boolean isFirstResource, boolean isFromMemoryCache);
    }

    public static void displayImage(ImageView imageView, String url) {
        displayImage(imageView, url, 0, 0);
    }

    public static void displayImage(ImageView imageView, String url, int placeholderRes) {
        // One resource serves as both the placeholder and the error image.
        displayImage(imageView, url, placeholderRes, placeholderRes);
    }

    public static void displayImage(ImageView imageView, String url, int placeholderRes, int errorRes) {
        DrawableRequestBuilder<String> request = request(imageView, url, placeholderRes, errorRes);
        if (request != null) {
            request.into(imageView);
        }
    }

    public static void displayImage(ImageView imageView, String url, final ImageLoadListener listener) {
        DrawableRequestBuilder<String> request = request(imageView, url, 0, 0);
        if (request == null) {
            return;
        }
        request.listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Returning false lets Glide handle the failure itself; this overload sets no
                // error image.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                // A null listener counts as false, so Glide still sets the image.
                return listener != null
                        && listener.onResourceReady(resource, model, target, isFirstResource, isFromMemoryCache);
            }
        }).into(imageView);
    }

    /**
     * 裁成圆形显示
     */
    public static void loadCircleImage(ImageView imageView, String url) {
        DrawableRequestBuilder<String> request = request(imageView, url, 0, 0);
        if (request != null) {
            request.bitmapTransform(new CircleTransformation(imageView.getContext())).into(imageView);
        }
    }

    /**
     * An empty url shows the placeholder (if any) and loads nothing.
     */
    private static DrawableRequestBuilder<String> request(ImageView imageView, String url, int placeholderRes, int errorRes) {
        if (imageView == null) {
            return null;
        }
        if (TextUtils.isEmpty(url)) {
            // Clearing cancels any earlier load on this view, so a reused view does not later
            // receive an old image.
            Glide.clear(imageView);
            if (placeholderRes != 0) {
                imageView.setImageResource(placeholderRes);
            }
            return null;
        }
        // The application context keeps a load from failing when the screen is already finishing.
        DrawableRequestBuilder<String> request = Glide.with(imageView.getContext().getApplicationContext())
                .load(url).dontAnimate();
        if (placeholderRes != 0) {
            request = request.placeholder(placeholderRes);
        }
        if (errorRes != 0) {
            request = request.error(errorRes);
        }
        return request;
    }

    private static class CircleTransformation extends BitmapTransformation {

        CircleTransformation(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // The centred square takes the shorter side. For example, 300x200 gives size 200 with
            // x 50 and y 0, and the result is 200x200 whatever outWidth and outHeight ask for.
            int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
            int x = (toTransform.getWidth() - size) / 2;
            int y = (toTransform.getHeight() - size) / 2;
            Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);
            // A pooled bitmap of the right size is reused when one is available; otherwise a new
            // one is allocated.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            // The circle touches all four edges, and only the pixels inside it are painted, from
            // the clamped shader over the square.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide keys cached transformed results by this id, so it must stay unique and
            // unchanged, or cached circles would be mixed up or lost.
            return "com.pribelio.doctor.utils.ImageLoader.CircleTransformation";
        }
    }
}
