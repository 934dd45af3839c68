package com.prisatix.prisatix_dance.Bean;

/*
 * @description 订单里的一件商品的bean类
 */

public class goodsdetails {
    private String productid;
    private String name;
    private String spec;
    private String price;
    private String buycount;
    private String imgurl;

    public goodsdetails() {
    }

    public String getProductid() {
        return productid;
    }

    public String getName() {
        return name;
    }

    public String getSpec() {
        return spec;
    }

    public String getPrice() {
        return price;
    }

    public String getBuycount() {
        return buycount;
    }

    public String getImgurl() {
        return imgurl;
    }

}
