// Stand-in for the colour picker library's ColorPickerDialogBuilder: an AlertDialog with a row of
// colour swatches taken round the colour wheel.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.flask.colorpicker.ColorPickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialog offers density colours: hues spaced evenly round the wheel at full saturation and
 * brightness, in rows of six. The initial colour starts selected; tapping a swatch selects its
 * colour, and the positive button hands the selected colour and the offered colours to its
 * listener.
 */
public class ColorPickerDialogBuilder {
    private static final int SWATCHES_PER_ROW = 6;

    private final Context context;
    private final AlertDialog.Builder builder;
    private int density = 10;
    private int selectedColor = Color.WHITE;
    private Integer[] colors = new Integer[0];
    private final List<View> swatches = new ArrayList<>();

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        this.selectedColor = initialColor;
        return this;
    }

    /**
     * Every wheel type gives the same swatches here.
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        // The library draws a flower or a circle wheel by this type; this stub ignores it.
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(int textId, final ColorPickerClickListener onClickListener) {
        builder.setPositiveButton(textId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onClickListener.onClick(dialog, selectedColor, colors);
            }
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener onClickListener) {
        builder.setNegativeButton(textId, onClickListener);
        return this;
    }

    public AlertDialog build() {
        colors = new Integer[density];
        for (int i = 0; i < density; i++) {
            colors[i] = Color.HSVToColor(new float[]{360f * i / density, 1f, 1f});
        }
        builder.setView(createSwatches());
        return builder.create();
    }

    private View createSwatches() {
        float dp = context.getResources().getDisplayMetrics().density;
        int size = (int) (40 * dp);
        int margin = (int) (4 * dp);
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setPadding(margin * 4, margin * 4, margin * 4, margin * 4);
        LinearLayout row = null;
        for (int i = 0; i < colors.length; i++) {
            if (i % SWATCHES_PER_ROW == 0) {
                row = new LinearLayout(context);
                rows.addView(row);
            }
            final int color = colors[i];
            View swatch = new View(context);
            GradientDrawable background = new GradientDrawable();
            background.setColor(color);
            swatch.setBackground(background);
            swatch.setTag(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedColor = color;
                    showSelection();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(swatch, params);
            swatches.add(swatch);
        }
        showSelection();
        return rows;
    }

    /**
     * Outlines the swatch of the selected colour, if it is one of the offered colours.
     */
    private void showSelection() {
        float dp = context.getResources().getDisplayMetrics().density;
        for (View swatch : swatches) {
            GradientDrawable background = (GradientDrawable) swatch.getBackground();
            boolean selected = (Integer) swatch.getTag() == selectedColor;
            background.setStroke(selected ? (int) (3 * dp) : 0, Color.DKGRAY);
        }
    }
}
