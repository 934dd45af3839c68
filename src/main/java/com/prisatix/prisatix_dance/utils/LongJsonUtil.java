/*
 * Turns a cart JSON response into a flat list of CartBean items, one per product. The outer loop
 * walks shops in the "elements" array and the inner loop walks each shop's "products" array. Each
 * shop's fields are copied into every one of its product beans.
 */
package com.prisatix.prisatix_dance.utils;

import com.prisatix.prisatix_dance.Bean.CartBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车里的数据解析
 */
public class LongJsonUtil {

    public static List<CartBean> getCartBean(String json) throws JSONException {
        List<CartBean> list = new ArrayList<CartBean>();
        JSONObject js = new JSONObject(json);
        // The value of "elements" is taken as text and parsed again as an array, so it must read
        // as a JSON array; otherwise the JSONException reaches the caller.
        String elements = js.getString("elements");
        JSONArray jn = new JSONArray(elements);
        for (int i = 0; i < jn.length(); i++) {
            JSONObject jo = jn.getJSONObject(i);
            String shopid = jo.getString("shopid");
            String shopname = jo.getString("shopname");
            String shoplogo = jo.getString("shoplogo");
            // A shop with 3 products adds 3 beans sharing its shopid, shopname and shoplogo; a
            // shop with an empty products array adds nothing.
            String products = jo.getString("products");
            JSONArray jns = new JSONArray(products);
            for (int j = 0; j < jns.length(); j++) {
                JSONObject jos = jns.getJSONObject(j);
                // Every key must be present, since getString throws JSONException on a missing
                // key; that aborts the whole parse and no partial list is returned.
                String id = jos.getString("id");
                String memberid = jos.getString("memberid");
                String productid = jos.getString("productid");
                String name = jos.getString("name");
                String price = jos.getString("price");
                String imgurl = jos.getString("imgurl");
                String buycount = jos.getString("buycount");
                String stockid = jos.getString("stockid");
                String spec = jos.getString("spec");
                String specstr = jos.getString("specstr");
                String currentprice = jos.getString("currentprice");
                CartBean cartBean = new CartBean(shopid, shopname, shoplogo, id, memberid, productid, name, price, imgurl, buycount, stockid, spec, specstr,
                        currentprice);
                list.add(cartBean);
            }
        }
        return list;
    }
}
