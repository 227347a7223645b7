/*
 * Writes files and directory trees into one zip archive. Success or failure goes to a callback
 * that runs on the calling thread before zipFiles returns.
 */
package com.pribelio.doctor.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipHelper {
    private ZipCallback callback;

    public void setCallback(ZipCallback callback) {
        this.callback = callback;
    }

    public void zipFiles(Collection<File> resFileList, File zipFile) {
        ZipOutputStream zipout = null;
        try {
            // The inner finally closes the stream before the callback, so a true result means the
            // archive is fully written. An IOException from writing or closing reports false
            // instead.
            try {
                zipout = new ZipOutputStream(new BufferedOutputStream(
                        new FileOutputStream(zipFile), 1024 * 1024));
                for (File file : resFileList) {
                    addToZip(file, zipout, "");
                }
            } finally {
                if (null != zipout) {
                    zipout.close();
                }
            }
            if (callback != null)
                callback.onResult(true);
        } catch (IOException e) {
            if (callback != null)
                callback.onResult(false);
            e.printStackTrace();
        }
    }

    private static void addToZip(File file, ZipOutputStream zipOut, String dirName) throws IOException {
        // Top-level entries use the bare file name. Children get the parent entry name and
        // File.separator in front, so a file a.txt inside dir becomes dir/a.txt.
        String entryName = dirName + (dirName.trim().length() == 0? "" : File.separator)
                + file.getName();
        BufferedInputStream is = null;
        try {
            if (!file.isDirectory()) {
                byte[] buffer = new byte[1024 * 1024];
                is = new BufferedInputStream(new FileInputStream(file),
                        1024 * 1024);
                ZipEntry ze = new ZipEntry(entryName);
                zipOut.putNextEntry(ze);
                int len;
                while ((len = is.read(buffer)) != -1) {
                    zipOut.write(buffer, 0, len);
                }
                // The stream is closed here and again in finally; the second close has no further
                // effect.
                is.close();
                zipOut.flush();
                zipOut.closeEntry();
            } else {
                // directories are added recursively under their own name
                File[] entries = file.listFiles();
                // An empty directory adds nothing to the archive.
                for (File child : entries) {
                    addToZip(child, zipOut, entryName);
                }
            }
        } finally {
            if (is != null)
                is.close();
        }
    }

    public interface ZipCallback {
        void onResult(boolean isSuccess);
    }
}
