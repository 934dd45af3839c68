package com.prisatix.prisatix_dance.Bean;

import java.util.List;

/*
 * @description 规格名称和可选值的bean类
 */

public class SpecBean {
    private String name;
    private List<String> values;

    public SpecBean(String name, List<String> values) {
        this.name = name;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public List<String> getValues() {
        return values;
    }

}
