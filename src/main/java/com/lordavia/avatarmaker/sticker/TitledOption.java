package com.lordavia.avatarmaker.sticker;

/**
 * A picture row whose title is the picture's file path.
 */
public class TitledOption extends Option {
    private String title;

    /**
     * A null path marks a row without a picture, as the ad row in HistoryActivity does.
     */
    public TitledOption(String path) {
        this.title = path;
    }

    public String getTitle() {
        return title;
    }
}
