package com.prisatix.prisatix_dance.Bean;

/*
 * @description 首页广告和图标的图片的bean类
 */

public class Iconlist {
    private String imageurl;

    public Iconlist() {
    }

    public String getImageurl() {
        return imageurl;
    }

}
