package com.prisatix.prisatix_dance.Bean;

import java.io.Serializable;

/*
 * @description 留言板的一条留言的bean类
 */

public class Leavelist implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String face;
    private String nickname;
    private String date;
    private String contents;
    private String imglist;

    public Leavelist() {
    }

    public String getId() {
        return id;
    }

    public String getFace() {
        return face;
    }

    public String getNickname() {
        return nickname;
    }

    public String getDate() {
        return date;
    }

    public String getContents() {
        return contents;
    }

    public String getImglist() {
        return imglist;
    }

}
