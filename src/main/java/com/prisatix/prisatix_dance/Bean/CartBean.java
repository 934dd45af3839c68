package com.prisatix.prisatix_dance.Bean;

import java.io.Serializable;

/*
 * @description 购物车里的一项的bean类
 */

public class CartBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String shopid;
    private String shopname;
    private String shoplogo;
    private String id;
    private String memberid;
    private String productid;
    private String name;
    private String price;
    private String imgurl;
    private String buycount;
    private String stockid;
    private String spec;
    private String specstr;
    private String currentprice;

    public CartBean(String shopid, String shopname, String shoplogo, String id, String memberid, String productid, String name, String price, String imgurl, String buycount, String stockid, String spec, String specstr, String currentprice) {
        this.shopid = shopid;
        this.shopname = shopname;
        this.shoplogo = shoplogo;
        this.id = id;
        this.memberid = memberid;
        this.productid = productid;
        this.name = name;
        this.price = price;
        this.imgurl = imgurl;
        this.buycount = buycount;
        this.stockid = stockid;
        this.spec = spec;
        this.specstr = specstr;
        this.currentprice = currentprice;
    }

    public String getId() {
        return id;
    }

    public String getShopname() {
        return shopname;
    }

    public String getProductid() {
        return productid;
    }

    public String getName() {
        return name;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getBuycount() {
        return buycount;
    }

    public String getStockid() {
        return stockid;
    }

    public String getCurrentprice() {
        return currentprice;
    }

    public void setBuycount(String buycount) {
        this.buycount = buycount;
    }

}
