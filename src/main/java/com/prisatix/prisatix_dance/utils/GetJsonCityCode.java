package com.prisatix.prisatix_dance.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import android.content.Context;

/**
 * 读取assets里的注册协议文本
 */

public class GetJsonCityCode {

    public static String getcode(Context context, String defaultText) {
        try {
            InputStream in = context.getAssets().open("agreement.txt");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultText;
    }
}
