package com.prisatix.prisatix_dance.Bean;

/*
 * @description 资讯列表的一项的bean类
 */

public class IfBean {
    private String id;
    private String imgurl;
    private String title;
    private String date;

    public IfBean() {
    }

    public String getId() {
        return id;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

}
