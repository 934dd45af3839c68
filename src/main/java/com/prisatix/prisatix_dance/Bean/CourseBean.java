package com.prisatix.prisatix_dance.Bean;

/*
 * @description 课程详情的bean类
 */

public class CourseBean {
    private String id;
    private String name;
    private String price;
    private String currentprice;
    private String volume;
    private String classdate;
    private String des;
    private String imgurl;
    private String mobile;
    private String shopname;
    private String spec;

    public CourseBean() {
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

    public String getCurrentprice() {
        return currentprice;
    }

    public String getVolume() {
        return volume;
    }

    public String getClassdate() {
        return classdate;
    }

    public String getDes() {
        return des;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getMobile() {
        return mobile;
    }

    public String getShopname() {
        return shopname;
    }

    public String getSpec() {
        return spec;
    }

}
