package com.prisatix.prisatix_dance.utils;

import java.io.File;

/**
 * 删除文件夹里的所有文件
 */

public class Deletefile {

    public static void delAllFile(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                delAllFile(file.getPath());
            }
            file.delete();
        }
    }
}
