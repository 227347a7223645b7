/*
 * Fills a grid of photo-picker cells from local image files, with one adapter_photo_picker layout
 * per photo. Each cell loads its file through Glide as a centre-cropped image with a half-size
 * thumbnail first and a placeholder while loading. The constructor records a column count of 3 and
 * reads the default display's metrics.
 */
package com.pribelio.doctor.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.base.BaseLayoutAdapter;
import com.pribelio.doctor.adapter.base.BaseViewHolder;
import com.pribelio.doctor.bean.Photo;

import java.io.File;
import java.util.List;

public class PhotoPickerAdapter extends BaseLayoutAdapter<Photo> {
    /**
     * Defaults to 3, and the constructor passes this same value back to setColumnCount.
     */
    private int columnCount = 3;

    public PhotoPickerAdapter(Context context, List<Photo> data) {
        super(context, data, R.layout.adapter_photo_picker);
        setColumnCount(context, columnCount);
    }

    @Override
    protected void convert(BaseViewHolder holder, Photo photo, int position) {
        // The file path is loaded as a File and cropped to fill the cell. dontAnimate skips the
        // fade-in on recycled cells, thumbnail(0.5f) shows a half-resolution pass first, and the
        // placeholder appears until the load finishes.
        Glide.with(context)
                .load(new File(photo.getPath()))
                .centerCrop()
                .dontAnimate()
                .thumbnail(0.5f)
                .placeholder(R.mipmap.icon_defult_img)
                .into((ImageView) holder.getView(R.id.photo_image));
    }

    /**
     * Stores the count, then fills a DisplayMetrics object from the window manager's default
     * display.
     */
    private void setColumnCount(Context context, int columnCount) {
        this.columnCount = columnCount;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
    }
}
