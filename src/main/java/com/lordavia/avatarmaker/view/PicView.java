/*
 * Composes an avatar image in layers: white background, an optional template drawable, then either
 * a centered add-icon placeholder or a user picture held as a StickerItem clipped to the shape
 * chosen by the shape attribute, then an optional mask and a one-line caption near the bottom.
 * setPieceBitmap or setPieceDrawable builds the clip shape from the current display size and fits
 * the picture into it. When the view has not been measured yet, setDisplaySize supplies that size
 * and must be called first. One finger drags the picture, two fingers scale and rotate it, and a
 * 500 ms hold switches to SWAP mode, which also drags. Offsets are measured from the touch-down
 * point, after saveMatrix runs at touch down. getCutout renders the view and keeps only the part
 * of its central square that the face-mask bitmap lets through.
 */
package com.lordavia.avatarmaker.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.lordavia.avatarmaker.R;
import com.lordavia.avatarmaker.sticker.ClipShape;
import com.lordavia.avatarmaker.sticker.StickerItem;
import com.lordavia.avatarmaker.utils.MatrixUtils;
import com.lordavia.avatarmaker.utils.TextMeasureUtils;

public class PicView extends View {
    private static float defaultRatio = 16f / 9;

    /**
     * Width-to-height ratio used in onMeasure. The default of 0 keeps the height the parent
     * measured.
     */
    private float ratio;

    /**
     * Selects the clip shape in getDrawArea: 0 square, 1 rounded rectangle, 2 arrow, 3 diamond.
     * Any other value falls back to the square.
     */
    private int shape;

    private float radius = 0;
    /**
     * These initializers copy radius while it is still 0. The constructor reassigns all four
     * corners after reading the attributes.
     */
    private float radiusBottomLeft = radius;
    private float radiusTopLeft = radius;
    private float radiusTopRight = radius;
    private float radiusBottomRight = radius;

    private boolean outline;

    private float[] values;
    private StickerItem handlePiece;

    private Drawable addIconDrawable;
    private Paint fillPaint;
    private Paint strokePaint;

    /**
     * Size used by getDisplayWidth and getDisplayHeight only while the measured size is 0.
     */
    private int displayWidth;
    private int displayHeight;

    private TextPaint textPaint;
    private Paint textBgPaint;
    private int textColor = Color.parseColor("#272727");
    private int textBgColor = Color.parseColor("#B4EAAF");
    private float textSize = 110;
    private int maxLines = 1;
    private float minTextSize = 50;
    private float maxTextSize = 110;
    private float lineSpacing = 0.5f;
    private boolean showAddIcon;
    private Drawable templateDrawable;
    /**
     * Margin in pixels subtracted from every side of the clip shapes.
     */
    private int inset;
    private String textContent = "";
    private boolean textVertical;
    private Drawable maskDrawable;
    private boolean showMask;
    private boolean drawEmotion = true;

    private RectF spareRect;
    /**
     * Central crop region taken by getCutout. Only createSquareArea fills it.
     */
    private RectF cutoutRect;
    private RectF boundsRect;

    /**
     * Fraction of the width and the height trimmed from each side of the square clip area.
     */
    private float percentage;
    private int duration = 300;

    private enum ActionMode {NONE, DRAG, ZOOM, SWAP}

    private ActionMode mode = ActionMode.NONE;

    /**
     * Finger distance and angle captured when the second pointer goes down. zoomPiece divides and
     * subtracts by these baselines.
     */
    private float initialDistance;
    private float initialAngle;
    private PointF midPoint = new PointF();
    /**
     * Position of the first finger at ACTION_DOWN. Drag and zoom offsets are measured from here.
     */
    private float touchDownX;
    private float touchDownY;

    private boolean touchable = true;
    private int grayColor;

    /**
     * Posted 500 ms after a one-finger touch down and cancelled when the finger moves more than 10
     * px or lifts, so it fires only on a steady hold.
     */
    private Runnable swapRunnable = new Runnable() {
        @Override
        public void run() {
            mode = ActionMode.SWAP;
            invalidate();
        }
    };
    /**
     * Passed to MatrixUtils.getFitMatrix when a picture is fitted into its clip shape.
     */
    private float extraSize;
    private int facesMaskResId = R.drawable.mask0_1;

    public PicView(Context context) {
        this(context, null);
    }

    public PicView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PicView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PicView);
            ratio = a.getFloat(R.styleable.PicView_ratio, ratio);
            shape = a.getInt(R.styleable.PicView_shape, 0);

            // The shared radius is read first and copied to all corners, so each per-corner
            // attribute falls back to it when it is absent.
            radius = a.getFloat(R.styleable.PicView_radius, radius);
            radiusTopLeft = radius;
            radiusBottomRight = radius;
            radiusBottomLeft = radius;
            radiusTopRight = radius;
            radiusTopLeft = a.getFloat(R.styleable.PicView_radius_topLeft, radiusTopLeft);
            radiusBottomLeft = a.getFloat(R.styleable.PicView_radius_bottomLeft, radiusBottomLeft);
            radiusBottomRight = a.getFloat(R.styleable.PicView_radius_bottomRight, radiusBottomRight);
            radiusTopRight = a.getFloat(R.styleable.PicView_radius_topRight, radiusTopRight);
            showAddIcon = a.getBoolean(R.styleable.PicView_show_add, false);
            showMask = a.getBoolean(R.styleable.PicView_show_mask, false);

            // The TypedArray must be recycled once all attributes are read.
            a.recycle();
        }

        grayColor = ContextCompat.getColor(context, R.color.light_gray);

        fillPaint = new Paint();
        strokePaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(grayColor);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(4);

        boundsRect = new RectF();
        spareRect = new RectF();

        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4);
        strokePaint.setColor(Color.RED);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);

        textBgPaint = new Paint();
        textBgPaint.setAntiAlias(true);
        textBgPaint.setColor(textBgColor);
        // Alpha 125 of 255 makes the caption background about half transparent.
        textBgPaint.setAlpha(125);

        cutoutRect = new RectF();

        addIconDrawable = ContextCompat.getDrawable(context, R.drawable.ic_add_pic_gray);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Height follows width through the ratio, e.g. width 900 with ratio 1.5 gives height 600.
        int height = ratio != 0 ? (int) (width / ratio) : getMeasuredHeight();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    public void setDisplaySize(int width, int height) {
        this.displayWidth = width;
        this.displayHeight = height;
    }

    public void setOnTouchable(boolean touch) {
        this.touchable = touch;
    }

    public void setValues(float[] values) {
        this.values = values;
    }

    /**
     * percentage is stored before setupPiece because createSquareArea reads it when it builds the
     * clip rectangle.
     */
    public void setPieceDrawable(Drawable drawable, float percentage) {
        showAddIcon = false;
        this.percentage = percentage;
        setupPiece(drawable);
        invalidate();
    }

    /**
     * Builds a new ClipShape on each call from the current display size, inset and radii.
     */
    private ClipShape getDrawArea() {
        ClipShape clipShape;
        switch (shape) {
            case 0:
                clipShape = createSquareArea();
                break;
            case 1:
                clipShape = createRoundRectArea();
                break;
            case 2:
                clipShape = createArrowArea();
                break;
            case 3:
                clipShape = createDiamondArea();
                break;

            default:
                clipShape = createSquareArea();
                break;
        }
        return clipShape;
    }

    public void setExtrasize(float extrasize) {
        this.extraSize = extrasize;
    }

    public float getPercentage() {
        return percentage;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }

    /**
     * Replaces any previous piece with a new StickerItem, so earlier drags, zooms, rotations and
     * flips are lost.
     */
    private void setupPiece(Drawable drawable) {

        ClipShape clipShape = getDrawArea();
        Matrix matrix = MatrixUtils.getFitMatrix(clipShape, drawable, extraSize);

        handlePiece = new StickerItem(drawable, clipShape, matrix);
        handlePiece.setDuration(duration);
    }

    public void setPieceBitmap(Bitmap bitmap, float percentage) {
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        drawable.setAntiAlias(true);
        drawable.setFilterBitmap(true);
        setPieceDrawable(drawable, percentage);
    }

    public StickerItem getHandlePiece() {
        return handlePiece;
    }

    /**
     * Prefers the measured width. Before the first measure pass it falls back to the value from
     * setDisplaySize.
     */
    public int getDisplayWidth() {
        if (getMeasuredWidth() == 0) {
            return displayWidth;
        } else {
            return getMeasuredWidth();
        }
    }

    public int getDisplayHeight() {
        if (getMeasuredHeight() == 0) {
            return displayHeight;
        } else {
            return getMeasuredHeight();
        }
    }

    /**
     * Trims percentage of the size from each side, e.g. width 1000 with percentage 0.1 gives a
     * clip from x 100 to x 900. It also sets boundsRect and cutoutRect.
     */
    private ClipShape createSquareArea() {
        Path path = new Path();

        int width = getDisplayWidth();
        int height = getDisplayHeight();

        boundsRect.set(inset, inset, width - inset, height - inset);

        RectF rectF = new RectF(inset + percentage * width, inset + percentage * height
                , width - percentage * width - inset, height - percentage * height - inset);
        path.addRect(rectF, Path.Direction.CCW);

        // The cutout keeps the central 56 % of each side, e.g. width 1000 gives offsetX 220 and a
        // crop from 220 to 780.
        float ratio = 0.56f;
        float offsetX = (width - width * ratio) / 2;
        float offsetY = (height - height * ratio) / 2;

        cutoutRect.set(offsetX, offsetY, width - offsetX, height - offsetY);

        return new ClipShape(rectF, path);
    }


    private ClipShape createRoundRectArea() {
        Path path = new Path();

        int width = getDisplayWidth();
        int height = getDisplayHeight();

        RectF rectF = new RectF(inset, inset, width - inset, height - inset);
        // addRoundRect takes x/y radius pairs clockwise from the top-left corner, so each corner's
        // radius is used for both axes.
        float[] array = {radiusTopLeft, radiusTopLeft, radiusTopRight, radiusTopRight,
                radiusBottomRight, radiusBottomRight, radiusBottomLeft, radiusBottomLeft};

        path.addRoundRect(rectF, array, Path.Direction.CCW);

        return new ClipShape(rectF, path);
    }

    private ClipShape createArrowArea() {
        int width = getDisplayWidth();
        int height = getDisplayHeight();

        RectF rectF = new RectF(inset, inset, width - inset, height - inset);

        Path path = new Path();
        // The left edge is notched inward: the path runs from the top-left corner to a point at
        // one fifth of the width and half the height, then back to the bottom-left corner. The
        // integer division drops fractions.
        path.moveTo(inset, inset);
        path.lineTo(width / 5, height / 2);
        path.lineTo(inset, height - inset);
        path.lineTo(width - inset - radiusBottomRight, height - inset);
        // Rounds the bottom-right corner by a quarter arc of radius radiusBottomRight, from the
        // bottom edge up to the right edge.
        path.arcTo(new RectF(width - inset - radiusBottomRight * 2, height - inset - radiusBottomRight * 2,
                width - inset, height - inset), 90, -90);
        path.lineTo(width - inset, height - inset - radiusBottomRight);
        // Climbs the right edge, then rounds the top-right corner with an arc from 0° sweeping
        // −90° up to the top edge, and close() runs back along the top.
        path.lineTo(width - inset, inset + radiusTopRight);
        path.arcTo(new RectF(width - inset - radiusTopRight * 2, inset, width - inset,
                inset + radiusTopRight * 2), 0, -90);
        path.lineTo(width - inset - radiusTopRight, inset);
        path.close();

        return new ClipShape(rectF, path);
    }

    private ClipShape createDiamondArea() {
        int width = getDisplayWidth();
        int height = getDisplayHeight();

        RectF rectF = new RectF(inset, inset, width - inset, height - inset);
        Path path = new Path();
        // The four vertices sit at the midpoints of the sides, so the diamond touches the middle
        // of each edge.
        path.moveTo(inset, height / 2);
        path.lineTo(width / 2, inset);
        path.lineTo(width - inset, height / 2);
        path.lineTo(width / 2, height - inset);
        path.close();

        return new ClipShape(rectF, path);
    }

    /**
     * A first finger starts DRAG and schedules swapRunnable. A second finger turns only DRAG into
     * ZOOM, so a gesture that is already in SWAP stays in SWAP.
     */
    private void handleTouchDown(MotionEvent event) {
        if (event.getPointerCount() == 1) {
            mode = ActionMode.DRAG;
            postDelayed(swapRunnable, 500);

        } else if (event.getPointerCount() > 1 && mode == ActionMode.DRAG) {
            mode = ActionMode.ZOOM;
        }
    }

    /**
     * At ACTION_DOWN the mode has just become DRAG, so saveMatrix runs at the start of every
     * gesture while a picture exists.
     */
    private void refreshPiece(MotionEvent event) {
        if (handlePiece == null) return;
        switch (mode) {
            case DRAG:
                handlePiece.saveMatrix();
                break;
            case ZOOM:
                handlePiece.saveMatrix();
                break;
            case SWAP:
                break;
            default:
                break;
        }
    }

    /**
     * SWAP moves the picture the same way as DRAG. Only ZOOM uses the two-finger transform.
     */
    private void movePiece(MotionEvent event) {
        switch (mode) {
            case DRAG:
                dragPiece(handlePiece, event);
                break;
            case ZOOM:
                zoomPiece(handlePiece, event);
                break;
            case SWAP:
                dragPiece(handlePiece, event);
                break;
            default:
                break;
        }
    }

    public void setOutline(boolean isOutline) {
        this.outline = isOutline;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // When touch is disabled, events go to the default View handling and the picture does not
        // move.
        if (!touchable) return super.onTouchEvent(event);

        // ACTION_MASK strips the pointer index, so a second finger is reported as
        // ACTION_POINTER_DOWN.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                handleTouchDown(event);
                refreshPiece(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Captures the zoom baselines at the moment the second finger lands.
                initialDistance = pointerDistance(event);

                initialAngle = pointerAngle(event);

                midpoint(event, midPoint);

                pointerAngle(event);
                handleTouchDown(event);

                break;
            case MotionEvent.ACTION_MOVE:
                movePiece(event);
                // Moving more than 10 px on either axis cancels the pending hold, unless SWAP has
                // already begun.
                if (Math.abs(event.getX() - touchDownX) > 10 || Math.abs(event.getY() - touchDownY) > 10) {
                    if (mode != ActionMode.SWAP) {
                        removeCallbacks(swapRunnable);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting the finger or a cancel ends the gesture and drops any pending hold.
                mode = ActionMode.NONE;
                removeCallbacks(swapRunnable);
                break;
            default:
                break;
        }
        invalidate();
        // Returning true keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }

    public void setTemplateDrawable(Drawable templateDrawable) {
        this.templateDrawable = templateDrawable;
        invalidate();
    }

    public int getTextColor() {
        return textColor;
    }
    public void setTextColor(int color) {
        this.textColor = color;
        textPaint.setColor(color);
        invalidate();
    }

    public int getTextBgColor() {
        return textBgColor;
    }

    public void setTextBgColor(int textBgColor) {
        this.textBgColor = textBgColor;
    }

    public String getTextContent() {
        return textContent;
    }

    /**
     * Refits the caption size to the view width before redrawing.
     */
    public void setTextContent(String textContent) {
        this.textContent = textContent;
        updateTextSize();
        invalidate();
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * Sets the size directly and skips the fitting done by setTextContent.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Layers are drawn in order, each over the last: background, template, picture or add
        // icon, mask, caption.
        canvas.drawColor(Color.WHITE);

        drawTemplate(canvas);
        if (showAddIcon) {
            drawAddIcon(canvas);
        } else if (handlePiece != null) {
            handlePiece.draw(canvas);
        }
        drawMask(canvas);

        drawText(canvas);
    }

    public boolean isShowAddIcon() {
        return showAddIcon;
    }

    public void setShowAddIcon(boolean showAddIcon) {
        this.showAddIcon = showAddIcon;
    }

    public void setShowMask(boolean showMask) {
        this.showMask = showMask;
    }

    public void setMaskDrawable(Drawable maskDrawable) {
        this.maskDrawable = maskDrawable;
        invalidate();
    }

    private void drawMask(Canvas canvas) {
        // The mask is skipped while the add-icon placeholder is shown.
        if (showMask && !showAddIcon && maskDrawable != null) {
            maskDrawable.setBounds(0, 0, getDisplayWidth(), getDisplayHeight());
            maskDrawable.draw(canvas);
        }
    }

    public void setDrawEmotion(boolean drawEmotion) {
        this.drawEmotion = drawEmotion;
    }

    private void drawText(Canvas canvas) {
        if (!textContent.isEmpty()) {
            int offset = 20;
            float textHeight = TextMeasureUtils.getTextHeight(textPaint);

            // Only the horizontal center of this rectangle is used, which is half the display
            // width. The paint's CENTER alignment centers the caption there, with its baseline 40
            // px above the bottom.
            RectF rect = new RectF(offset, getMeasuredHeight() - textHeight - offset, getDisplayWidth() - offset, getDisplayHeight() - offset);
            float X = rect.centerX();
            float Y = getMeasuredHeight() - offset * 2;
            canvas.drawText(textContent, X, Y, textPaint);
        }
    }

    private void drawAddIcon(Canvas canvas) {
        // Centers the icon at its intrinsic size, e.g. a 1000×600 view with a 100×100 icon gets
        // bounds 450,250 to 550,350.
        int left = (getWidth() - addIconDrawable.getIntrinsicWidth()) / 2;
        int top = (getHeight() - addIconDrawable.getIntrinsicHeight()) / 2;
        int right = (getWidth() + addIconDrawable.getIntrinsicWidth()) / 2;
        int bottom = (getHeight() + addIconDrawable.getIntrinsicHeight()) / 2;
        addIconDrawable.setBounds(left, top, right, bottom);
        addIconDrawable.draw(canvas);
    }

    private void drawTemplate(Canvas canvas) {
        if (templateDrawable != null) {
            // With no caption the template fills the view. With a caption it is shrunk to leave
            // room for one text line at the bottom.
            if (textContent.isEmpty()) {
                templateDrawable.setBounds(0, 0, getDisplayWidth(), getMeasuredHeight());

            } else {
                int textHeight = (int) TextMeasureUtils.getTextHeight(textPaint);
                // Width shrinks by the same rate as height, which keeps the template's
                // proportions, e.g. height 1000 and text height 100 give rate 0.9, so a 1000-wide
                // view gets bounds 50 to 950 by 0 to 900.
                float rate = 1f * (getMeasuredHeight() - textHeight) / getMeasuredHeight();
                int offset = (int) ((getDisplayWidth() - rate * getDisplayWidth()) / 2);
                templateDrawable.setBounds(offset, 0, getDisplayWidth() - offset, getMeasuredHeight() - textHeight);
            }
            requestLayout();
            templateDrawable.draw(canvas);
        }
    }

    private void updateTextSize() {
        // maxLines is 1 here, so only the single-line width test and search are used.
        fitTextSize(textPaint, minTextSize, maxTextSize, maxLines, lineSpacing);
        textSize = textPaint.getTextSize();
    }

    private void fitTextSize(TextPaint textPaint, float minSize, float maxSize, int maxLines, float lineSpacing) {
        // A line limit of 0, less than 0, or Integer.MAX_VALUE means no fitting is done.
        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
            return;
        }

        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before layout the width is 0, so the paint keeps its previous size.
        if (width <= 0) {
            return;
        }
        CharSequence text = textContent;
        Context context = getContext();
        Resources r = Resources.getSystem();
        DisplayMetrics displayMetrics;

        if (context != null) {
            r = context.getResources();
        }
        displayMetrics = r.getDisplayMetrics();

        // Starts at the largest size and searches downward only when the text overflows the width
        // or the line limit.
        textPaint.setTextSize(maxSize);

        if ((maxLines == 1 && textPaint.measureText(text, 0, text.length()) > width)
                || countLines(text, textPaint, maxSize, width, displayMetrics) > maxLines) {
            maxSize = findTextSize(text, textPaint, width, maxLines, 0, maxSize, lineSpacing, displayMetrics);
        }

        // The search can go as low as 0, so the result is raised back up to minSize, and the text
        // may then still overflow.
        if (maxSize < minSize) {
            maxSize = minSize;
        }

        textPaint.setTextSize(maxSize);
    }


    /**
     * Recursive binary search over text size. lineSpacing serves as the precision: once the
     * interval is narrower than it, the lower bound is returned. E.g. min 0 and max 110 try 55
     * first. If the text fits at 55, the next try is 82.5 in the interval 55 to 110.
     */
    private static float findTextSize(CharSequence text, TextPaint textPaint, float width, int maxLines, float min, float max, float lineSpacing, DisplayMetrics displayMetrics) {
        float size = (min + max) / 2;
        // With COMPLEX_UNIT_PX, applyDimension returns the size unchanged.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size, displayMetrics));

        StaticLayout layout = null;
        int lineCount = 1;

        // For one line no layout is built and lineCount stays 1, so the search is decided by the
        // measured width alone.
        if (maxLines != 1) {
            layout = new StaticLayout(text, textPaint, (int) width, Layout.Alignment.ALIGN_NORMAL, 1, 0.0F, true);
            lineCount = layout.getLineCount();
        }

        if (lineCount > maxLines) {
            if (max - min < lineSpacing) {
                return min;
            } else {
                return findTextSize(text, textPaint, width, maxLines, min, size, lineSpacing, displayMetrics);
            }
        } else if (lineCount < maxLines) {
            return findTextSize(text, textPaint, width, maxLines, size, max, lineSpacing, displayMetrics);
        } else {
            float maxLineWidth = 0;
            // The widest line is compared with the available width to pick which half to search
            // next.
            if (maxLines == 1) {
                maxLineWidth = textPaint.measureText(text, 0, text.length());
            } else {
                for (int i = 0; i < lineCount; i++) {
                    if (layout.getLineWidth(i) > maxLineWidth) {
                        maxLineWidth = layout.getLineWidth(i);
                    }
                }
            }

            if ((max - min) < lineSpacing) {
                return min;
            } else if (maxLineWidth > width) {
                return findTextSize(text, textPaint, width, maxLines, min, size, lineSpacing, displayMetrics);
            } else if (maxLineWidth < width) {
                return findTextSize(text, textPaint, width, maxLines, size, max, lineSpacing, displayMetrics);
            } else {
                // An exact width match ends the search at the current size.
                return size;
            }
        }
    }

    private static int countLines(CharSequence text, TextPaint textPaint, float textSize, float textWidth, DisplayMetrics metrics) {
        // This changes the paint's text size as a side effect. fitTextSize sets the final size
        // afterwards.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize, metrics));

        StaticLayout layout = new StaticLayout(text, textPaint, (int) textWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0.0F, true);
        return layout.getLineCount();
    }

    public void setTextVertical(boolean textVertical) {
        this.textVertical = textVertical;
        invalidate();
    }

    /**
     * Each one-off transform is followed by saveMatrix, as touch down does, so the next gesture
     * starts from the rotated or flipped state.
     */
    public void rotateLeft() {
        if (handlePiece == null) return;
        handlePiece.rotate(-90);
        handlePiece.saveMatrix();
        invalidate();
    }

    public void rotateRight() {
        if (handlePiece == null) return;
        handlePiece.rotate(90);
        handlePiece.saveMatrix();
        invalidate();
    }

    public void flipHorizontal() {
        if (handlePiece == null) return;
        handlePiece.flipHorizontal();
        handlePiece.saveMatrix();
        invalidate();
    }

    public void flipVertical() {
        if (handlePiece == null) return;
        handlePiece.flipVertical();
        handlePiece.saveMatrix();
        invalidate();
    }


    public void scalePiece(float scale) {
        if (handlePiece == null) return;
        handlePiece.scale(scale);
        handlePiece.saveMatrix();
        invalidate();
    }

    private void zoomPiece(StickerItem element, MotionEvent event) {
        if (element == null || event == null || event.getPointerCount() < 2) return;
        float newDistance = pointerDistance(event);
        float scale = newDistance / initialDistance;

        float rotation = pointerAngle(event) - initialAngle;

        float offsetX = event.getX() - touchDownX;
        float offsetY = event.getY() - touchDownY;

        element.transform(scale, scale, rotation, midPoint, offsetX, offsetY);
    }

    private void dragPiece(StickerItem element, MotionEvent event) {
        if (element == null || event == null) return;

        float offsetX = event.getX() - touchDownX;
        float offsetY = event.getY() - touchDownY;

        element.translate(offsetX, offsetY);
    }

    //两指之间的距离
    private float pointerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void midpoint(MotionEvent event, PointF pointF) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        pointF.x = x / 2;
        pointF.y = y / 2;
    }

    private float pointerAngle(MotionEvent event) {
        float deltaX = event.getX(0) - event.getX(1);
        float deltaY = event.getY(0) - event.getY(1);
        float radians = (float) Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    public Bitmap captureView() {
        // RGB_565 has no alpha channel, so the white fill shows wherever nothing else is drawn.
        // The size comes from getWidth and getHeight, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(canvas);

        return bitmap;
    }

    public void setFacesMaskRid(int facesMaskResId) {
        this.facesMaskResId = facesMaskResId;
    }

    public Bitmap getCutout() {

        // The mask is turned off so it does not appear in the capture, and it stays off after this
        // call.
        showMask = false;

        Bitmap drawBitmap = captureView();
        // cutoutRect is filled only by createSquareArea, so a square-shape picture must have been
        // set up before this crop.
        Bitmap screenCapture = Bitmap.createBitmap(drawBitmap, (int) cutoutRect.left, (int) cutoutRect.top, (int) cutoutRect.width(), (int) cutoutRect.height());
        Bitmap bitmap = Bitmap.createBitmap(screenCapture.getWidth(), screenCapture.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        Bitmap facesMask = BitmapFactory.decodeResource(getResources(), facesMaskResId);
        // The face mask is stretched to the cutout size so its pixels line up one to one with the
        // crop.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(facesMask, screenCapture.getWidth(), screenCapture.getHeight(), false);

        canvas.drawBitmap(scaledBitmap, 0, 0, fillPaint);
        // SRC_IN keeps crop pixels only where the mask already drew, weighted by the mask's alpha.
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(screenCapture, 0, 0, fillPaint);
        // fillPaint is shared, so its transfer mode is cleared to keep later drawing unchanged.
        fillPaint.setXfermode(null);
        return bitmap;
    }
}
