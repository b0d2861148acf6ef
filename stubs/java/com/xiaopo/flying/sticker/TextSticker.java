// Stand-in for the sticker view library's TextSticker: text laid out with a StaticLayout on a
// background drawable that gives the sticker its size.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

public class TextSticker extends Sticker {
    private static final float MAX_TEXT_SIZE_SP = 32;
    private static final float MIN_TEXT_SIZE_SP = 6;

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float maxTextSize;
    private final float minTextSize;
    private Drawable drawable;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private String text = "";

    /**
     * Unlike the library, which falls back to a transparent default background, this stub has no
     * drawable until setDrawable, so sizing or drawing before that throws.
     */
    public TextSticker(Context context) {
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MAX_TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
        textPaint.setTextSize(maxTextSize);
    }

    /**
     * The background; its intrinsic size is the sticker's size.
     */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

    public Typeface getTypeface() {
        return textPaint.getTypeface();
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public int getTextColor() {
        return textPaint.getColor();
    }

    /**
     * Picks the largest text size, from 32sp down to 6sp, at which the text fits in the sticker.
     */
    public void resizeText() {
        float size = maxTextSize;
        textPaint.setTextSize(size);
        while (size > minTextSize && createLayout().getHeight() > getTextHeight()) {
            size = Math.max(minTextSize, size - 1);
            textPaint.setTextSize(size);
        }
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
        StaticLayout layout = createLayout();
        canvas.save();
        // The text block is centred vertically in the space left inside the padding.
        canvas.translate(getPadding(), getPadding() + (getTextHeight() - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }

    private StaticLayout createLayout() {
        return new StaticLayout(text, textPaint, getTextWidth(), alignment, 1f, 0f, false);
    }

    /**
     * The text keeps a tenth of the sticker's smaller side away from each edge.
     */
    private int getPadding() {
        return Math.min(getWidth(), getHeight()) / 10;
    }

    private int getTextWidth() {
        return getWidth() - 2 * getPadding();
    }

    private int getTextHeight() {
        return getHeight() - 2 * getPadding();
    }
}
