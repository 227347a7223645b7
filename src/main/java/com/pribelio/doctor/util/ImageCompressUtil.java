/*
 * Shrinks a picture by decoding it twice: first only its bounds, to pick a power-of-two sample
 * size that keeps the pixel count within maxPixels, then the sampled pixels, which are written to
 * dest as JPEG at quality 80. Any failure hands back the untouched source file, so the caller
 * always gets a file it can use.
 */
package com.pribelio.doctor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把图片缩小到不超过 maxPixels 个像素，存为 JPEG
 */
public class ImageCompressUtil {

    /**
     * @return 压缩后的文件；失败时返回原文件
     */
    public static File compress(File source, File dest, int maxPixels) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return source;
        }
        int sample = 1;
        // The long cast keeps the product from overflowing int. For example, 4000x3000 with
        // maxPixels 1000000 gives 12000000, then 3000000, then 750000 at sample 4, where the loop
        // stops.
        while ((long) (opts.outWidth / sample) * (opts.outHeight / sample) > maxPixels) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), opts);
        if (bitmap == null) {
            return source;
        }
        FileOutputStream out = null;
        try {
            // The folder of dest must already exist, or this throws and the source is returned.
            out = new FileOutputStream(dest);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            return dest;
        } catch (IOException e) {
            e.printStackTrace();
            return source;
        } finally {
            // The bitmap is recycled on every path, including success, since its pixels are
            // already written out by then.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
