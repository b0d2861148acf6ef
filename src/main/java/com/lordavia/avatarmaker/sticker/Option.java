package com.lordavia.avatarmaker.sticker;

/**
 * A row of a mixed list; an enabled option marks an ad row.
 */
public class Option {
    /**
     * False by default, so a row is a picture row until it is enabled.
     */
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
