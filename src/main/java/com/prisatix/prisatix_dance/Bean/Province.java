package com.prisatix.prisatix_dance.Bean;

/*
 * @description 省市区列表的一项的bean类
 */

public class Province {
    private String id;
    private String name;

    public Province() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
