/*
 * Maps numeric order status codes to Chinese labels for display, and turns a JSON array into a
 * list of goodsdetails objects with Gson.
 */
package com.prisatix.prisatix_dance.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.prisatix.prisatix_dance.Bean.goodsdetails;

import java.util.List;

/**
 * @description 商家管理用户的订单的id解析成对应的名字
 */

public class Smanagmentdatdeal {

    /**
     * id must be decimal integer text, or parseInt throws NumberFormatException; that includes
     * null and empty input. Codes outside 1 to 5 and 10, such as 6, return an empty string.
     */
    public static String getstatus(String id) {
        String status = "";
        switch (Integer.parseInt(id)) {
            case 1:
                status = "待付款";
                break;
            case 2:
                status = "待发货";
                break;
            case 3:
                status = "待收货";
                break;
            case 4:
                status = "待评论";
                break;
            case 5:
                status = "交易完成";
                break;
            case 10:
                status = "交易关闭";
                break;

        }
        return status;
    }

    /**
     * 解析出data里面的数据
     */
    public static List<goodsdetails> getjsondata(String json) {
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        // The cast requires the top-level JSON to be an array; a JSON object at the root throws
        // ClassCastException.
        JsonArray goodsArray = (JsonArray) parser.parse(json);
        // The anonymous TypeToken subclass carries the generic List<goodsdetails> type, so Gson
        // builds goodsdetails elements instead of generic maps.
        List<goodsdetails> goods = gson.fromJson(goodsArray,
                new TypeToken<List<goodsdetails>>() {
                }.getType());
        return goods;
    }
}
