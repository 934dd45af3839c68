package com.prisatix.prisatix_dance.Bean;

/*
 * @description 商家列表的一项的bean类
 */

public class ShopList {
    private String id;
    private String logo;
    private String name;
    private String address;
    private String score;
    private String distance;

    public ShopList() {
    }

    public String getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getScore() {
        return score;
    }

    public String getDistance() {
        return distance;
    }

}
