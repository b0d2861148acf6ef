package com.lordavia.avatarmaker.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.lordavia.avatarmaker.utils.MatrixUtils;

/**
 * The movable picture piece of PicView: a drawable placed by a matrix and clipped to a shape.
 * Drag and zoom gestures are applied to the matrix saved by saveMatrix, so their offsets count
 * from the pose at the start of the gesture.
 */
public class StickerItem {
    private Drawable drawable;
    private ClipShape shape;
    private Matrix matrix;
    /**
     * A separate matrix rather than an alias, so changes to matrix leave the pose at the gesture
     * start intact.
     */
    private Matrix savedMatrix = new Matrix();
    private int duration;

    /**
     * Corners of the drawable before the matrix, clockwise from top-left as x,y pairs.
     */
    private float[] corners;
    private float[] mappedCorners = new float[8];

    public StickerItem(Drawable drawable, ClipShape shape, Matrix matrix) {
        this.drawable = drawable;
        this.shape = shape;
        this.matrix = matrix;
        // Gesture transforms start from the initial pose until saveMatrix is called.
        savedMatrix.set(matrix);
        // Bounds at the intrinsic size put the drawable at the origin, so only the matrix places
        // it.
        drawable.setBounds(0, 0, getWidth(), getHeight());
        corners = MatrixUtils.toCornerPoints(new RectF(0, 0, getWidth(), getHeight()));
    }

    /**
     * Duration in milliseconds for animated moves of the piece.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Remembers the current matrix; the next transform or translate starts from it.
     */
    public void saveMatrix() {
        savedMatrix.set(matrix);
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.clipPath(shape.getPath());
        canvas.concat(matrix);
        drawable.draw(canvas);
        canvas.restore();
    }

    public void flipVertical() {
        PointF center = getMappedCenter();
        // Mirrors about the current on-screen centre, so the piece flips in place instead of
        // jumping.
        matrix.postScale(1, -1, center.x, center.y);
    }

    public void flipHorizontal() {
        PointF center = getMappedCenter();
        matrix.postScale(-1, 1, center.x, center.y);
    }

    /**
     * Scales the piece by the given factor about its centre.
     */
    public void scale(float factor) {
        PointF center = getMappedCenter();
        matrix.postScale(factor, factor, center.x, center.y);
    }

    /**
     * Turns the piece clockwise by the given degrees about its centre.
     */
    public void rotate(float degrees) {
        PointF center = getMappedCenter();
        matrix.postRotate(degrees, center.x, center.y);
    }

    /**
     * Sets the matrix to the saved one moved by the offset, then scaled and rotated about mid.
     */
    public void transform(float scaleX, float scaleY, float rotation, PointF mid, float offsetX, float offsetY) {
        // Starting from the saved pose makes repeated calls during one gesture absolute, not
        // cumulative.
        matrix.set(savedMatrix);
        matrix.postTranslate(offsetX, offsetY);
        // Order matters: the translation moves the piece first, then scale and rotation pivot
        // about mid in screen coordinates.
        matrix.postScale(scaleX, scaleY, mid.x, mid.y);
        matrix.postRotate(rotation, mid.x, mid.y);
    }

    /**
     * Sets the matrix to the saved one moved by the offset.
     */
    public void translate(float offsetX, float offsetY) {
        matrix.set(savedMatrix);
        matrix.postTranslate(offsetX, offsetY);
    }

    public float getRotation() {
        return MatrixUtils.getRotation(matrix);
    }

    public ClipShape getShape() {
        return shape;
    }

    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    /**
     * The drawable's corners on screen, clockwise from top-left as x,y pairs. The array is reused
     * by the next call, so callers that change it copy it first.
     */
    public float[] getMappedCorners() {
        matrix.mapPoints(mappedCorners, corners);
        return mappedCorners;
    }

    private PointF getMappedCenter() {
        // Centre in drawable coordinates: a 200x100 drawable gives (100, 50), which is then mapped
        // to the screen.
        float[] center = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(center);
        return new PointF(center[0], center[1]);
    }
}
