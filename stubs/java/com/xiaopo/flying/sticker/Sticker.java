// Stand-in for the sticker view library's Sticker: the base of every sticker (a matrix placing it
// in the view, drawing, size, hit test).
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * A sticker draws its content in a frame of getWidth() × getHeight() whose centre is the origin
 * of its matrix, so a sticker whose size changes keeps its place in the view.
 */
public abstract class Sticker {

    /**
     * Where StickerView.addSticker(Sticker, int) puts a new sticker; the flags can be combined.
     */
    public static final class Position {
        public static final int CENTER = 1;
        public static final int TOP = 2;
        public static final int LEFT = 4;
        public static final int RIGHT = 8;
        public static final int BOTTOM = 16;
    }

    private final Matrix matrix = new Matrix();

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Draws the content in (0, 0, getWidth(), getHeight()).
     */
    protected abstract void drawContent(Canvas canvas);

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        // Here the matrix origin is the sticker's centre. In the library it is the top left
        // corner, so a matrix taken from the library moves a sticker here by half its size.
        canvas.translate(-getWidth() / 2f, -getHeight() / 2f);
        drawContent(canvas);
        canvas.restore();
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
    }

    /**
     * The sticker's frame in its own coordinates, centred on the origin.
     */
    public RectF getBound() {
        return new RectF(-getWidth() / 2f, -getHeight() / 2f, getWidth() / 2f, getHeight() / 2f);
    }

    /**
     * The smallest upright rectangle holding the sticker in view coordinates.
     */
    public RectF getMappedBound() {
        RectF mapped = new RectF();
        matrix.mapRect(mapped, getBound());
        return mapped;
    }

    /**
     * The four corners in view coordinates: x0, y0 (top left), x1, y1 (top right), x2, y2 (bottom
     * right), x3, y3 (bottom left).
     */
    public float[] getMappedCorners() {
        RectF bound = getBound();
        float[] corners = {bound.left, bound.top, bound.right, bound.top,
                bound.right, bound.bottom, bound.left, bound.bottom};
        matrix.mapPoints(corners);
        return corners;
    }

    /**
     * Whether the point (in view coordinates) falls on the sticker, rotation included.
     */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return getBound().contains(point[0], point[1]);
    }
}
