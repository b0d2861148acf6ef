/*
 * Measures a paint's full line height as the distance between its font's top and bottom metrics.
 */
package com.lordavia.avatarmaker.utils;

import android.graphics.Paint;
import android.text.TextPaint;

public class TextMeasureUtils {

    public static float getTextHeight(TextPaint textPaint){
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return fm.bottom-fm.top;
    }
}
