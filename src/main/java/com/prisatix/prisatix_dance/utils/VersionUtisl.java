package com.prisatix.prisatix_dance.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 读取应用的版本号
 */

public class VersionUtisl {

    /**
     * 版本名称(versionName)
     */
    public static String getVersion(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return info.versionName;
    }

    /**
     * 版本号(versionCode)
     */
    public static int getVersioncode(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return info.versionCode;
    }
}
