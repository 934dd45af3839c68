package com.prisatix.prisatix_dance.Bean;

/*
 * @description 留言的回复的bean类
 */

public class ReplyList {
    private String nickname;
    private String date;
    private String contents;
    private String face;

    public ReplyList() {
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

    public String getFace() {
        return face;
    }

}
