/*
 * Copies a file byte for byte through an 8 KB buffer, creating the target folder first and
 * overwriting any existing target. A failure, a missing source or a null argument gives null, so a
 * non-null result means the whole content was written.
 */
package com.pribelio.doctor.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件复制
 */
public class FileCopyUtils {

    /**
     * 复制文件，返回目标文件；失败时返回 null
     */
    public static File copyFile(File source, File dest) {
        if (source == null || !source.exists() || dest == null) {
            return null;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return dest;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed here whether the copy succeeded or not. An error while
            // closing is only logged and does not change the returned value.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
