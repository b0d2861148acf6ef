/*
 * Reads scale and rotation back out of Matrix values and measures how a rotated sticker item sits
 * against its clip shape. Corner points are rotated into the item's unrotated frame, turned into
 * axis-aligned boxes by getBoundingRect, and compared. getFitMatrix builds a matrix that centers
 * an image on a shape and scales it to cover it. Each call overwrites the static valuesBuffer and
 * tempMatrix, so results depend on calls not interleaving across threads.
 */
package com.lordavia.avatarmaker.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.lordavia.avatarmaker.sticker.ClipShape;
import com.lordavia.avatarmaker.sticker.StickerItem;

import java.util.Arrays;

/**
 * 帮助获取矩阵操作的类
 */

public class MatrixUtils {
    /**
     * Shared scratch storage; its contents hold only until the next call.
     */
    private static final float[] valuesBuffer = new float[9];
    private static final Matrix tempMatrix = new Matrix();

    public  static float getScale(Matrix matrix) {
        // For a uniform scale s rotated by angle t, MSCALE_X is s·cos t and MSKEW_Y is s·sin t, so
        // the root of their squares gives s. For example, scale 2 rotated 90 degrees gives 0 and
        // 2, and the result is 2.
        return (float) Math.sqrt(Math.pow(getMatrixValue(matrix,Matrix.MSCALE_X), 2) + Math.pow(getMatrixValue(matrix,Matrix.MSKEW_Y),2));
    }
    public  static  float getRotation(Matrix matrix) {
        // After setRotate(30), MSKEW_X is -0.5 and MSCALE_X is about 0.866. atan2 gives -30
        // degrees, and the negation returns 30.
        return (float) -(Math.atan2(getMatrixValue(matrix,Matrix.MSKEW_X), getMatrixValue(matrix,Matrix.MSCALE_X)) * (180 / Math.PI));
    }
    public  static float getMatrixValue(Matrix matrix, int valueIndex) {
        // Copies all nine values into the shared buffer to read one of them.
        matrix.getValues(valuesBuffer);
        return valuesBuffer[valueIndex];
    }
    /**
     * 获取图片缩放比例
     */
    public static float getImageScale(StickerItem item) {
        // A null item gives 1, meaning no scaling.
        if (item != null) {
            tempMatrix.reset();
            tempMatrix.setRotate(-item.getRotation());
            float[] mappedPoints = toCornerPoints(item.getShape().getBounds());
            tempMatrix.mapPoints(mappedPoints);
            RectF mappedBoundingRect = getBoundingRect(mappedPoints);
            // The shape bounds rotated into the item's frame give the box the item must cover, and
            // the larger side ratio is the scale that covers it. For example, a 100x100 shape
            // under a 100x100 item at 45 degrees has a rotated box of about 141.4x141.4, giving
            // about 1.414.
            return Math.max(mappedBoundingRect.width() / item.getWidth(), mappedBoundingRect.height() / item.getHeight());
        }
        return 1.0f;
    }

    //Whether the item's corners, rotated back by the given angle, enclose its shape bounds
    public static boolean isContainedWithin(StickerItem item, float rotation) {
        tempMatrix.reset();
        tempMatrix.setRotate(-rotation);
        float[] tempDst = new float[8];
        float[] shapeCorners = new float[8];
        // Both sets of corners are rotated by the same angle, so the two boxes are compared in one
        // frame. stickerRect must contain shapeRect on all four sides.
        tempMatrix.mapPoints(tempDst, item.getMappedCorners());
        tempMatrix.mapPoints(shapeCorners, toCornerPoints(item.getShape().getBounds()));
        RectF stickerRect = getBoundingRect(tempDst);
        RectF shapeRect = getBoundingRect(shapeCorners);
        return stickerRect.contains(shapeRect);
    }

    //Gets the distances between the current StickerItem and its shape bounds
    //Returns [left, top, right, bottom] distances, rotated by the item's rotation
    public static float[] getOverflow(StickerItem item) {
        if (item != null) {
            tempMatrix.reset();
            tempMatrix.setRotate(-item.getRotation());
            float[] tempDst = item.getMappedCorners();
            // A copy is mapped, so the array returned by getMappedCorners is not changed.
            float[] corners = Arrays.copyOf(tempDst, tempDst.length);
            float[] shapeCorners = toCornerPoints(item.getShape().getBounds());
            tempMatrix.mapPoints(corners);
            tempMatrix.mapPoints(shapeCorners);
            RectF boundingRect = getBoundingRect(corners);
            RectF shapeBoundingRect = getBoundingRect(shapeCorners);
            // A positive left or top distance means the item starts inside the shape, leaving a
            // gap; right and bottom gaps show as negative values. For example, item left 10
            // against shape left 0 gives 10, while shape left 20 gives -10, which is clamped to 0.
            float leftDistance = boundingRect.left - shapeBoundingRect.left;
            float topDistance = boundingRect.top - shapeBoundingRect.top;
            float rightDistance = boundingRect.right - shapeBoundingRect.right;
            float bottomDistance = boundingRect.bottom - shapeBoundingRect.bottom;

            float[] overflowDistances = new float[4];
            overflowDistances[0] = leftDistance > 0 ? leftDistance : 0;
            overflowDistances[1] = topDistance > 0 ? topDistance : 0;
            overflowDistances[2] = rightDistance < 0 ? rightDistance : 0;
            overflowDistances[3] = bottomDistance < 0 ? bottomDistance : 0;

            tempMatrix.reset();
            tempMatrix.setRotate(item.getRotation());
            // The four values are mapped as two points, (left, top) and (right, bottom). A pure
            // rotation has no translation, so they turn as vectors back into screen orientation.
            tempMatrix.mapPoints(overflowDistances);

            return overflowDistances;
        } else {
            return new float[] {0, 0, 0, 0, 0, 0, 0, 0};
        }
    }

    public static RectF getBoundingRect(float[] points) {
        RectF r = new RectF(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        // Reads x,y pairs; a trailing odd value is ignored.
        for (int i = 1; i < points.length; i += 2) {
            // Rounds each coordinate to one decimal, so 12.3499 becomes 12.3. This stops tiny
            // float error from rotation making equal edges compare as different.
            float x = Math.round(points[i - 1] * 10) / 10f;
            float y = Math.round(points[i] * 10) / 10f;
            r.left = x < r.left ? x : r.left;
            r.top = y < r.top ? y : r.top;
            r.right = x > r.right ? x : r.right;
            r.bottom = y > r.bottom ? y : r.bottom;
        }
        // With an empty array the infinities are never replaced, and sort swaps them, giving a box
        // from negative to positive infinity.
        r.sort();
        return r;
    }

    public static float[] toCornerPoints(RectF rect) {
        // Corners as x,y pairs in the order top-left, top-right, bottom-right, bottom-left.
        return new float[]{rect.left, rect.top, rect.right, rect.top, rect.right, rect.bottom, rect.left, rect.bottom};
    }

    /*
     * Helper methods for getting the Matrix for fitting images
     */
    public static Matrix getFitMatrix(ClipShape shape, Drawable drawable, float borderExtraSize) {
        // Uses the drawable's intrinsic size, which the platform reports as -1 for a drawable that
        // has none.
        return getFitMatrix(shape, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), borderExtraSize);
    }

    public static Matrix getFitMatrix(ClipShape shape, int width, int height, float borderExtraSize) {

        final float drawableWidth = width;
        final float drawableHeight = height;

        RectF bounds = shape.getBounds();

        Matrix matrix = new Matrix();
        // Centers the image on the shape. width / 2 is integer division, so an odd width of 401
        // shifts by 200.
        matrix.postTranslate(bounds.centerX() - width / 2,
                bounds.centerY() - height / 2);


        final float scale;
        // Compares aspect ratios by cross-multiplying. For bounds 200x100 and an 800x200 image,
        // 80000 > 40000, so scale = (100 + border) / 200, about 0.5 for a small border, giving
        // about 400x100 with the height covered.
        if (drawableWidth * bounds.height() > bounds.width() * drawableHeight) {
            //图片相对矩形框更宽，按高度缩放
            scale = (bounds.height() + borderExtraSize) / drawableHeight;

        } else {
            //图片相对矩形框更高，按宽度缩放
            scale = (bounds.width() + borderExtraSize) / drawableWidth;
        }

        // Scaling about the shape center keeps the image centered. In the other branch, a 400x400
        // image in 200x100 bounds gets scale (200 + border) / 400 and covers the width.
        matrix.postScale(scale, scale, bounds.centerX(), bounds.centerY());
        return matrix;
    }
}
