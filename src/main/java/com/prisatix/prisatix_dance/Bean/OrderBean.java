package com.prisatix.prisatix_dance.Bean;

import java.io.Serializable;

/*
 * @description 订单的bean类
 */

public class OrderBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String status;
    private String payprice;
    private String shopname;
    private String productlist;

    public OrderBean() {
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getPayprice() {
        return payprice;
    }

    public String getShopname() {
        return shopname;
    }

    public String getProductlist() {
        return productlist;
    }

}
