package com.lordavia.avatarmaker.sticker;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * The area a picture piece is drawn in: the path it is clipped to and the bounds of that area.
 */
public class ClipShape {
    private RectF bounds;
    private Path path;

    /**
     * Both are kept by reference, so changing the caller's path or rect changes this shape.
     */
    public ClipShape(RectF bounds, Path path) {
        this.bounds = bounds;
        this.path = path;
    }

    public RectF getBounds() {
        return bounds;
    }

    public Path getPath() {
        return path;
    }
}
