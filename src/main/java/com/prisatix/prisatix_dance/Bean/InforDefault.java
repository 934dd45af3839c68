package com.prisatix.prisatix_dance.Bean;

/*
 * @description 资讯详情的bean类
 */

public class InforDefault {
    private String title;
    private String date;
    private String contents;

    public InforDefault() {
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getContents() {
        return contents;
    }

}
