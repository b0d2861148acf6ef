// Stand-in for the sticker view library's StickerView, with the drawing members of the fork the app
// used (template, drawing board, strokes with undo and redo).
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws, over its children: the template bitmap, the drawing board with its strokes, the stickers
 * (face stickers first) and a border round the current sticker.
 * <p>
 * Touches move, zoom and rotate the stickers; after setDraw(true) they draw strokes instead.
 */
public class StickerView extends FrameLayout {

    public enum Mode {
        DRAW, ERASER
    }

    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        /**
         * This stub never calls onStickerDeleted or onStickerFlipped, because it has no remove or
         * flip methods. In the library, removing a sticker reports through onStickerDeleted and
         * flipping one reports through onStickerFlipped.
         */
        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerTouchedDown(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }

    /**
     * Told when the drawing history changes, so that undo and redo buttons can follow
     * canUndo() and canRedo().
     */
    public interface Callback {
        void onHistoryChanged();
    }

    private static class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_DRAG = 1;
    private static final int TOUCH_ZOOM = 2;

    private final List<Sticker> stickers = new ArrayList<>();
    /**
     * Stickers added before the view has a size, with their position; placed in onSizeChanged.
     */
    private final Map<Sticker, Integer> unplacedStickers = new LinkedHashMap<>();
    private Sticker currentSticker;
    private OnStickerOperationListener onStickerOperationListener;
    private boolean constrained;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private Bitmap template;
    private Bitmap board;
    /**
     * The strokes, drawn on a transparent layer of the board's size so that the eraser clears
     * strokes only.
     */
    private Bitmap strokeLayer;
    private Canvas strokeCanvas;
    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> undoneStrokes = new ArrayList<>();
    private Stroke currentStroke;
    private boolean draw;
    private Mode mode = Mode.DRAW;
    private int paintWidth = 5;
    private int paintColor = Color.BLACK;
    private Callback mCallback;

    private final int touchSlop;
    private int touchMode = TOUCH_NONE;
    private float lastX;
    private float lastY;
    private boolean moved;
    private final Matrix downMatrix = new Matrix();
    private final Matrix moveMatrix = new Matrix();
    private float startDistance;
    private float startAngle;
    private final PointF midPoint = new PointF();
    private Sticker lastClickedSticker;
    private long lastClickTime;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.onStickerOperationListener = listener;
    }

    /**
     * True keeps a dragged sticker inside the view.
     */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void addSticker(Sticker sticker) {
        addSticker(sticker, Sticker.Position.CENTER);
    }

    /**
     * Adds the sticker at the given Sticker.Position flags and makes it the current sticker.
     */
    public void addSticker(Sticker sticker, int position) {
        placeSticker(sticker, position);
        stickers.add(sticker);
        currentSticker = sticker;
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerAdded(sticker);
        }
        invalidate();
    }

    /**
     * The sticker's content changed: it is redrawn where it is. A sticker is drawn round its
     * matrix's origin, so a new size keeps its centre in place.
     */
    public void replace(Sticker sticker) {
        replace(sticker, true);
    }

    /**
     * True keeps the sticker's matrix; false places it afresh in the centre of the view.
     */
    public void replace(Sticker sticker, boolean needStayState) {
        // In this stub, replace only redraws the given sticker, first moving it back to the centre
        // when needStayState is false, and returns nothing. In the library, replace swaps the
        // given sticker in for the current one at the same place in the list and makes it current.
        // With needStayState true it takes over the old sticker's matrix. It returns false and
        // changes nothing when there is no current sticker.
        if (!needStayState) {
            placeSticker(sticker, Sticker.Position.CENTER);
        }
        invalidate();
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    public boolean isNoneSticker() {
        return stickers.isEmpty();
    }

    /**
     * A bitmap of the view's size with the children, template, drawing and stickers; the border
     * of the current sticker is left out.
     */
    public Bitmap createBitmap() {
        Sticker current = currentSticker;
        currentSticker = null;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        currentSticker = current;
        return bitmap;
    }

    public void setTemplate(Bitmap template) {
        this.template = template;
        invalidate();
    }

    /**
     * The drawing surface, drawn at the top left corner; strokes are drawn over it and its size is
     * the drawing's size.
     */
    public void setBoard(Bitmap board) {
        this.board = board;
        strokeLayer = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        strokeCanvas = new Canvas(strokeLayer);
        redrawStrokes();
        invalidate();
    }

    /**
     * True: touches draw strokes instead of moving stickers.
     */
    public void setDraw(boolean draw) {
        this.draw = draw;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setPaintwidth(int paintWidth) {
        this.paintWidth = paintWidth;
    }

    public void setmPaintColor(int paintColor) {
        this.paintColor = paintColor;
    }

    public void setmCallback(Callback callback) {
        this.mCallback = callback;
    }

    public void undo() {
        if (!canUndo()) {
            return;
        }
        undoneStrokes.add(strokes.remove(strokes.size() - 1));
        redrawStrokes();
        onHistoryChanged();
    }

    public void redo() {
        if (!canRedo()) {
            return;
        }
        strokes.add(undoneStrokes.remove(undoneStrokes.size() - 1));
        redrawStrokes();
        onHistoryChanged();
    }

    /**
     * Empties the drawing and its history.
     */
    public void clearDrawing() {
        strokes.clear();
        undoneStrokes.clear();
        redrawStrokes();
        onHistoryChanged();
    }

    public boolean canUndo() {
        return !strokes.isEmpty();
    }

    public boolean canRedo() {
        return !undoneStrokes.isEmpty();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Map<Sticker, Integer> toPlace = new LinkedHashMap<>(unplacedStickers);
        unplacedStickers.clear();
        for (Map.Entry<Sticker, Integer> entry : toPlace.entrySet()) {
            placeSticker(entry.getKey(), entry.getValue());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (template != null) {
            canvas.drawBitmap(template, 0, 0, bitmapPaint);
        }
        if (board != null) {
            canvas.drawBitmap(board, 0, 0, bitmapPaint);
            canvas.drawBitmap(strokeLayer, 0, 0, bitmapPaint);
        }
        for (Sticker sticker : stickersInDrawOrder()) {
            sticker.draw(canvas);
        }
        if (currentSticker != null) {
            float[] corners = currentSticker.getMappedCorners();
            Path border = new Path();
            border.moveTo(corners[0], corners[1]);
            border.lineTo(corners[2], corners[3]);
            border.lineTo(corners[4], corners[5]);
            border.lineTo(corners[6], corners[7]);
            border.close();
            canvas.drawPath(border, borderPaint);
        }
    }

    /**
     * Touches reach the children only where there is no sticker, and never while drawing.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return isDrawing() || findStickerAt(event.getX(), event.getY()) != null;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isDrawing()) {
            return onDrawTouch(event);
        }
        return onStickerTouch(event);
    }

    private boolean isDrawing() {
        return draw && strokeLayer != null;
    }

    private boolean onDrawTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentStroke = new Stroke(createStrokePaint());
                currentStroke.path.moveTo(x, y);
                // A tap leaves a dot.
                currentStroke.path.lineTo(x, y);
                strokeCanvas.drawPoint(x, y, currentStroke.paint);
                lastX = x;
                lastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    currentStroke.path.lineTo(x, y);
                    strokeCanvas.drawLine(lastX, lastY, x, y, currentStroke.paint);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentStroke != null) {
                    strokes.add(currentStroke);
                    undoneStrokes.clear();
                    currentStroke = null;
                    onHistoryChanged();
                }
                break;
        }
        return true;
    }

    private boolean onStickerTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentSticker = findStickerAt(event.getX(), event.getY());
                invalidate();
                if (currentSticker == null) {
                    return false;
                }
                touchMode = TOUCH_DRAG;
                moved = false;
                lastX = event.getX();
                lastY = event.getY();
                downMatrix.set(currentSticker.getMatrix());
                if (onStickerOperationListener != null) {
                    onStickerOperationListener.onStickerTouchedDown(currentSticker);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (currentSticker != null && event.getPointerCount() == 2) {
                    touchMode = TOUCH_ZOOM;
                    startDistance = distance(event);
                    startAngle = angle(event);
                    midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    downMatrix.set(currentSticker.getMatrix());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_DRAG) {
                    float dx = event.getX() - lastX;
                    float dy = event.getY() - lastY;
                    if (!moved && Math.hypot(dx, dy) > touchSlop) {
                        moved = true;
                    }
                    if (moved) {
                        moveMatrix.set(downMatrix);
                        moveMatrix.postTranslate(dx, dy);
                        currentSticker.setMatrix(moveMatrix);
                        if (constrained) {
                            keepInside(currentSticker);
                        }
                        invalidate();
                    }
                } else if (touchMode == TOUCH_ZOOM && event.getPointerCount() >= 2 && startDistance > 0) {
                    float scale = distance(event) / startDistance;
                    moveMatrix.set(downMatrix);
                    moveMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    moveMatrix.postRotate(angle(event) - startAngle, midPoint.x, midPoint.y);
                    currentSticker.setMatrix(moveMatrix);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (touchMode == TOUCH_ZOOM) {
                    touchMode = TOUCH_NONE;
                    if (onStickerOperationListener != null) {
                        onStickerOperationListener.onStickerZoomFinished(currentSticker);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchMode == TOUCH_DRAG) {
                    if (moved) {
                        if (onStickerOperationListener != null) {
                            onStickerOperationListener.onStickerDragFinished(currentSticker);
                        }
                    } else {
                        onStickerClicked(currentSticker, event.getEventTime());
                    }
                }
                touchMode = TOUCH_NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchMode = TOUCH_NONE;
                break;
        }
        return true;
    }

    /**
     * A tap is a click; a second tap on the same sticker within the double tap timeout is also a
     * double tap.
     */
    private void onStickerClicked(Sticker sticker, long time) {
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerClicked(sticker);
        }
        if (sticker == lastClickedSticker && time - lastClickTime <= ViewConfiguration.getDoubleTapTimeout()) {
            lastClickedSticker = null;
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerDoubleTapped(sticker);
            }
        } else {
            lastClickedSticker = sticker;
            lastClickTime = time;
        }
    }

    /**
     * Sets the sticker's matrix for the given Sticker.Position flags, scaled down if it is larger
     * than the view. Before the view has a size, this waits for onSizeChanged.
     */
    private void placeSticker(Sticker sticker, int position) {
        if (getWidth() == 0 || getHeight() == 0) {
            unplacedStickers.put(sticker, position);
            return;
        }
        float scale = Math.min(1f, Math.min((float) getWidth() / sticker.getWidth(),
                (float) getHeight() / sticker.getHeight()));
        float halfWidth = sticker.getWidth() * scale / 2;
        float halfHeight = sticker.getHeight() * scale / 2;
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        if ((position & Sticker.Position.LEFT) != 0) {
            x = halfWidth;
        } else if ((position & Sticker.Position.RIGHT) != 0) {
            x = getWidth() - halfWidth;
        }
        if ((position & Sticker.Position.TOP) != 0) {
            y = halfHeight;
        } else if ((position & Sticker.Position.BOTTOM) != 0) {
            y = getHeight() - halfHeight;
        }
        Matrix matrix = sticker.getMatrix();
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(x, y);
    }

    private void keepInside(Sticker sticker) {
        RectF bound = sticker.getMappedBound();
        float dx = 0;
        float dy = 0;
        if (bound.left < 0) {
            dx = -bound.left;
        } else if (bound.right > getWidth()) {
            dx = getWidth() - bound.right;
        }
        if (bound.top < 0) {
            dy = -bound.top;
        } else if (bound.bottom > getHeight()) {
            dy = getHeight() - bound.bottom;
        }
        sticker.getMatrix().postTranslate(dx, dy);
    }

    /**
     * Face stickers first, then the others, each in the order they were added.
     */
    private List<Sticker> stickersInDrawOrder() {
        List<Sticker> ordered = new ArrayList<>();
        for (Sticker sticker : stickers) {
            if (isFace(sticker)) {
                ordered.add(sticker);
            }
        }
        for (Sticker sticker : stickers) {
            if (!isFace(sticker)) {
                ordered.add(sticker);
            }
        }
        return ordered;
    }

    private static boolean isFace(Sticker sticker) {
        return sticker instanceof DrawableSticker && ((DrawableSticker) sticker).isFace();
    }

    /**
     * The topmost sticker under the point, or null.
     */
    private Sticker findStickerAt(float x, float y) {
        List<Sticker> ordered = stickersInDrawOrder();
        for (int i = ordered.size() - 1; i >= 0; i--) {
            if (ordered.get(i).contains(x, y)) {
                return ordered.get(i);
            }
        }
        return null;
    }

    private Paint createStrokePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(paintWidth);
        paint.setColor(paintColor);
        if (mode == Mode.ERASER) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        return paint;
    }

    private void redrawStrokes() {
        if (strokeLayer != null) {
            strokeLayer.eraseColor(Color.TRANSPARENT);
            for (Stroke stroke : strokes) {
                strokeCanvas.drawPath(stroke.path, stroke.paint);
            }
        }
        invalidate();
    }

    private void onHistoryChanged() {
        if (mCallback != null) {
            mCallback.onHistoryChanged();
        }
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
