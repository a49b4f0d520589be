package com.taltenor.apps.carexs.model.json.common;

/**
 * A named value, sent as {"name": ...}.
 */
public class NameValue {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
