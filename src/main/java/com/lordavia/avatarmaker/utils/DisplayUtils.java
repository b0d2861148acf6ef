package com.lordavia.avatarmaker.utils;

import android.content.Context;

public class DisplayUtils {
    /**
     * Rounds to the nearest pixel: 20 dp at density 3 gives 60 px.
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds half up for positive values.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
