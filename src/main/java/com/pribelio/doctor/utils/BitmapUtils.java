/*
 * Decodes local pictures at reduced size and re-encodes them. decodeFile reads the bounds first,
 * doubles the sample size until the longer side fits MAX_SIDE, then decodes and rotates. compress
 * reuses decodeFile without rotation, creates the target folder and writes JPEG at the given
 * quality. Both report failure softly: null from decoding, and the original path from compression,
 * so callers can carry on with what they had.
 */
package com.pribelio.doctor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pribelio.common.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片解码与压缩
 */
public class BitmapUtils {

    // 解码后长边不超过这个像素数
    private static final int MAX_SIDE = 1280;

    /**
     * 按比例缩小解码本地图片（长边不超过1280），再按 degree 旋转；失败时返回 null
     */
    public static Bitmap decodeFile(String path, int degree) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // This uses integer division. For example, 4000x3000 checks 4000, then 2000, then 1000 at
        // sample 4, so the longest decoded side is 1000.
        while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        if (bitmap != null && degree != 0) {
            bitmap = FileUtil.rotateBitmap(bitmap, degree);
        }
        return bitmap;
    }

    /**
     * 压缩成 JPEG 存到 dir/fileName，返回新文件路径；失败时返回原路径
     */
    public static String compress(String path, String dir, String fileName, int quality) {
        // Degree 0 means the image is only scaled, never rotated.
        Bitmap bitmap = decodeFile(path, 0);
        if (bitmap == null) {
            return path;
        }
        File dest = new File(dir, fileName);
        FileOutputStream out = null;
        try {
            File parent = dest.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(dest);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            return dest.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        } finally {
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
