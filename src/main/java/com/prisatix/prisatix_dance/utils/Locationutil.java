package com.prisatix.prisatix_dance.utils;

/**
 * 根据经纬度计算两点距离
 */

public class Locationutil {

    private static final double EARTH_RADIUS = 6378.137;// 地球半径(km)

    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * 两点间的球面距离，单位km，保留两位小数
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        return Math.round(s * 100) / 100.0;
    }
}
