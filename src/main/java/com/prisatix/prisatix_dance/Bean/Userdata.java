package com.prisatix.prisatix_dance.Bean;

import java.io.Serializable;

/*
 * @description 用户资料的bean类
 */

public class Userdata implements Serializable {
    private static final long serialVersionUID = 1L;
    private String memberid;
    private String face;
    private String nickname;
    private String realname;
    private String gender;
    private String birthday;
    private String qq;
    private String city;
    private String score;

    public Userdata() {
    }

    public String getMemberid() {
        return memberid;
    }

    public String getFace() {
        return face;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRealname() {
        return realname;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getQq() {
        return qq;
    }

    public String getCity() {
        return city;
    }

    public String getScore() {
        return score;
    }

}
