// Stand-in for the Hyphenate (Easemob) IM SDK 3.x (not served here): an image body; the size is read from the file.
package com.hyphenate.chat;

import android.graphics.BitmapFactory;

import java.io.File;

public class EMImageMessageBody extends EMFileMessageBody {

    private int width;
    private int height;

    public EMImageMessageBody(File imageFile) {
        super(imageFile);
        if (imageFile.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            width = options.outWidth;
            height = options.outHeight;
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** No separate thumbnail is made: the image itself is used. */
    public String thumbnailLocalPath() {
        return getLocalUrl();
    }
}
