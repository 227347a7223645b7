/*
 * A background cursor loader over the external image store. It returns id, file path, album id,
 * album name and date added for JPEG and PNG images, plus GIF when asked, newest first.
 */
package com.pribelio.doctor.utils;

import android.content.Context;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

/**
 * 查询系统图库中的图片，最新的在前；showGif 为 false 时不含 gif
 */
public class PhotoCursorLoader extends CursorLoader {

    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED
    };

    public PhotoCursorLoader(Context context, boolean showGif) {
        // The selection holds one "mime_type=?" per allowed type, joined with "or". Its
        // placeholder count must equal the argument array's length: three with GIF, two without.
        // Adding a type means changing both.
        super(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                showGif ? MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=?"
                        : MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                showGif ? new String[]{"image/jpeg", "image/png", "image/gif"} : new String[]{"image/jpeg", "image/png"},
                MediaStore.Images.Media.DATE_ADDED + " DESC");
    }
}
