// Stand-in for the Hyphenate (Easemob) IM SDK 3.x (not served here): image decoding helpers.
package com.hyphenate.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.IOException;

public class ImageUtils {

    /** Decodes the image scaled down (by a power of two) to about reqWidth x reqHeight. */
    public static Bitmap decodeScaleImage(String imagePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // The bitmap is returned as decoded, not turned by the angle from readPictureDegree,
        // whereas the SDK's version rotates it upright.
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /** The rotation in degrees recorded in the image's EXIF data, 0 when none. */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
