/*
 * Fetches a URL with a GET request and returns the body as a String or a decoded Bitmap, reading
 * the whole stream into a byte array first. It also converts objects to JSON with Gson and parses
 * an "elements" array into Guanggao entries with org.json.
 */
package com.prisatix.prisatix_dance.utils;

import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.prisatix.prisatix_dance.Bean.Guanggao;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析滚动推广广告的utils功能
 */

public class Utilss {

    /**
     * Returns null when the response code is not 200. Any class other than String.class selects
     * image decoding, and BitmapFactory returns null for bytes it cannot decode.
     */
    public static Object getData(String url_address, Class<?> c) throws Exception {
        URL url = new URL(url_address);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Only the connect timeout is set, at 5000 ms; reading the response has no timeout here.
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        Object o = null;
        try {
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                byte[] b = readInputStream(conn.getInputStream());
                if (c == String.class) {
                    // Bytes are decoded with the platform default charset.
                    o = new String(b);
                } else {
                    o = BitmapFactory.decodeByteArray(b, 0, b.length);
                }
            }
        } finally {
            // The finally block disconnects even when reading or decoding throws.
            conn.disconnect();
        }
        return o;
    }

    private static byte[] readInputStream(InputStream in) throws Exception {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Copies the stream in 1024-byte chunks until read returns -1; the stream is closed in
        // every case, including when read throws.
        byte[] b = new byte[1024];
        try {
            while (true) {
                int len = in.read(b);
                if (len == -1)
                    break;
                baos.write(b, 0, len);
            }
        } finally {
            in.close();
        }
        return baos.toByteArray();
    }

    public static String toJson(Object object) { // object转换成json字符串
        Gson gson = new Gson();
        return gson.toJson(object);
    }

    public static List<Guanggao> fromJson(String jsonStr) throws Exception { // json转换成object对象
        List<Guanggao> data = new ArrayList<Guanggao>();
        String elements = new JSONObject(jsonStr).getString("elements");
        JSONArray jx = new JSONArray(elements);
        for (int i = 0; i < jx.length(); i++) {
            JSONObject jo = jx.getJSONObject(i);
            // The String cast throws ClassCastException when a field holds a number or other
            // non-string JSON value, and a missing key throws JSONException; either one aborts the
            // whole list.
            String id = (String) jo.get("id");
            String imageurl = (String) jo.get("imageurl");
            String toid = (String) jo.get("toid");
            String pageindex = (String) jo.get("pageindex");
            Guanggao guanggao = new Guanggao(id, imageurl, toid, pageindex);
            data.add(guanggao);
        }
        return data;
    }

}
