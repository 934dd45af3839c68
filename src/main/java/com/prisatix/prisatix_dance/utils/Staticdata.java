/*
 * Holds process-wide state in static fields shared by every caller without synchronization. That
 * state is the server base address, location, user id, four image paths and two selection maps
 * keyed by integer. setuserid must run before getuserid returns anything but an empty string, and
 * setdefault resets only the image fields.
 */
package com.prisatix.prisatix_dance.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * 静态参数 全局使用
 */

public class Staticdata {
    public static final String PAR_KEY = "com.prisatix.prisatix_dance.Bean.CartBean";
    /**
     * Taken from the dance.server system property when it is set, otherwise from the default; it
     * is read once at class load and can be reassigned because it is not final.
     */
    public static String SERVICESURL = System.getProperty("dance.server", "http://203.0.113.10:8068");
    // 全局变量person里面的realname
    public static String realname = "";
    public static String cityname = "";// 定位成功上传至后台的地址
    public static String cityid = "";// 定位中心点的id
    private static String account = "";
    /**
     * Both coordinates stay null until set, so callers unboxing getlat or getlng to double before
     * that get a NullPointerException.
     */
    private static Double lat = null;
    private static Double lng = null;
    public static int judge = 0;// 判断商家入驻
    public static String logopath = "";
    public static String license = "";
    public static String cardpositive = "";
    public static String cardreverse = "";
    /**
     * Both maps start empty and are handed out by reference, so a change made through a getter is
     * seen by every holder.
     */
    private static HashMap<Integer, String> isSelected = new HashMap<Integer, String>();
    private static HashMap<Integer, Boolean> courseSelected = new HashMap<Integer, Boolean>();

    public static HashMap<Integer, String> getIsSelected() {
        return isSelected;
    }

    /**
     * An old map other than the given one is cleared before it is replaced, so anyone still holding
     * the previous map sees it empty; the caller's map is kept by reference, not copied.
     */
    public static void setIsSelected(HashMap<Integer, String> isSelected) {
        if (Staticdata.isSelected != isSelected) Staticdata.isSelected.clear();
        Staticdata.isSelected = isSelected;
    }

    public static void setcourseSelected(HashMap<Integer, Boolean> courseSelected) {
        // Follows the same rule as setIsSelected: a different old map is cleared first, while
        // passing the current map again keeps its contents.
        if (Staticdata.courseSelected != courseSelected) Staticdata.courseSelected.clear();
        Staticdata.courseSelected = courseSelected;
    }

    public static HashMap<Integer, Boolean> getcourseSelected() {
        return Staticdata.courseSelected;
    }

    public static void setlocationlat(Double latvalue) {
        lat = latvalue;
    }

    public static void setlocationlng(Double lngvalue) {
        lng = lngvalue;
    }

    public static Double getlat() {
        return lat;
    }

    public static Double getlng() {
        return lng;
    }

    /**
     * Only the four image fields are reset; realname, judge, the location and the maps keep their
     * values.
     */
    public static void setdefault() {
        logopath = "";
        license = "";
        cardpositive = "";
        cardreverse = "";
    }

    public static void setuserid(Context context) {
        // Reads the "id" entry from the private "Dance" preferences; a missing entry leaves
        // account as an empty string.
        SharedPreferences sp = context.getSharedPreferences("Dance", Context.MODE_PRIVATE);
        account = sp.getString("id", "");
    }

    public static String getuserid() {
        return account;
    }
}
