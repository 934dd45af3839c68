package com.prisatix.prisatix_dance.Bean;

/*
 * @description 私信的bean类
 */

public class MesBean {
    private String id;
    private String message;
    private String senddate;
    private String sender;

    public MesBean(String id, String message, String senddate, String sender) {
        this.id = id;
        this.message = message;
        this.senddate = senddate;
        this.sender = sender;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getSenddate() {
        return senddate;
    }

    public String getSender() {
        return sender;
    }

}
