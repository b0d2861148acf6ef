package com.qq.e.comm.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Part of the GDT ad SDK stand-in: the plain ad every stand-in ad shows (a solid box with the
 * word "Ad", numbered where one load gives several), and the main-thread handler on which loads
 * answer, as the SDK does.
 */
public class Placeholder {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static TextView create(Context context) {
        return create(context, "Ad");
    }

    public static TextView create(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x1e, 0x88, 0xe5));
        return view;
    }
}
