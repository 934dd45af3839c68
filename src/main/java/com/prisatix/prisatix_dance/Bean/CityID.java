package com.prisatix.prisatix_dance.Bean;

import java.io.Serializable;

/*
 * @description 城市名称和id的bean类
 */

public class CityID implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String id;

    public CityID() {
    }

    public CityID(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

}
