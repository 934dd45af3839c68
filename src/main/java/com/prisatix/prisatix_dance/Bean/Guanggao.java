package com.prisatix.prisatix_dance.Bean;

/*
 * @description 广告的bean类
 */

public class Guanggao {
    private String id;
    private String imageurl;
    private String toid;
    private String pageindex;

    public Guanggao(String id, String imageurl, String toid, String pageindex) {
        this.id = id;
        this.imageurl = imageurl;
        this.toid = toid;
        this.pageindex = pageindex;
    }

}
