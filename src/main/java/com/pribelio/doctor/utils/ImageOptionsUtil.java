/*
 * Builds universal-image-loader options. Both methods cache in memory and on disk. getOptions also
 * adds one image for the loading, empty-address and failure states when it is given a non-zero
 * resource.
 */
package com.pribelio.doctor.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * universal-image-loader 的显示参数
 */
public class ImageOptionsUtil {

    /**
     * 头像：缓存到内存和磁盘
     */
    public static DisplayImageOptions getHeadOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * @param loadingRes 加载中及失败时显示的图，0 表示不显示
     */
    public static DisplayImageOptions getOptions(int loadingRes) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true);
        // Zero leaves all three states without an image.
        if (loadingRes != 0) {
            builder.showImageOnLoading(loadingRes).showImageForEmptyUri(loadingRes).showImageOnFail(loadingRes);
        }
        return builder.build();
    }
}
