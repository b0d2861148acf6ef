package com.lordavia.ad;

/**
 * The ad's position, name and type that listeners receive; the name can be set but has no getter.
 */
public class AdIdConfig {
    private String position;
    private String name;
    private String type;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
