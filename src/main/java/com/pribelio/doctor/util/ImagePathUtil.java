/*
 * Builds the compressed copy's path from the directory and the original's file name, e.g.
 * "/a/b/c.jpg" with "/tmp" gives "/tmp/c.jpg".
 */
package com.pribelio.doctor.util;

import java.io.File;

/**
 * 压缩图的缓存路径：压缩目录 + 原图文件名
 */
public class ImagePathUtil {

    public static String getCompressPath(String picPath, String compressDir) {
        // Originals with the same name in different folders map to the same compressed path.
        return new File(compressDir, new File(picPath).getName()).getAbsolutePath();
    }
}
