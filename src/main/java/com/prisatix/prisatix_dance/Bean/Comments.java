package com.prisatix.prisatix_dance.Bean;

/*
 * @description 评论的bean类
 */

public class Comments {
    private String contents;
    private String date;
    private String productscore;
    private String servicescore;
    private String deliverscore;
    private String qualityscore;
    private String name;
    private String face;

    public Comments() {
    }

    public String getContents() {
        return contents;
    }

    public String getDate() {
        return date;
    }

    public String getProductscore() {
        return productscore;
    }

    public String getServicescore() {
        return servicescore;
    }

    public String getDeliverscore() {
        return deliverscore;
    }

    public String getQualityscore() {
        return qualityscore;
    }

    public String getName() {
        return name;
    }

    public String getFace() {
        return face;
    }

}
