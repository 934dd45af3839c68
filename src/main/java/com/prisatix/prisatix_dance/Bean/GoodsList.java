package com.prisatix.prisatix_dance.Bean;

/*
 * @description 课程列表的一项的bean类
 */

public class GoodsList {
    private String id;
    private String name;
    private String price;
    private String volume;
    private String lat;
    private String lng;
    private String imgurl;

    public GoodsList() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getVolume() {
        return volume;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getImgurl() {
        return imgurl;
    }

}
