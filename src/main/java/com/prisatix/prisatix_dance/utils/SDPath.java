package com.prisatix.prisatix_dance.utils;

import java.io.File;

import android.content.Context;

/**
 * 应用在外部存储上的图片和下载文件夹
 */

public class SDPath {

    /**
     * 返回文件夹路径，末尾没有"/"
     */
    public static String getSDPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getPath() + "/dance";
    }
}
