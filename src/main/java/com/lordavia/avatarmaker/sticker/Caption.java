/*
 * Holds one suggested caption string, set once in the constructor and read back through getText.
 */
package com.lordavia.avatarmaker.sticker;

/**
 * A suggested caption text.
 */
public class Caption {
    private String text;

    public Caption(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
