package com.prisatix.prisatix_dance.Bean;

/*
 * @description 规格对应的库存和价格的bean类
 */

public class Stockbean {
    private String price;
    private String stockid;

    public Stockbean() {
    }

    public String getPrice() {
        return price;
    }

    public String getStockid() {
        return stockid;
    }

}
