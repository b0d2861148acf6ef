/*
 * Returns the screen width in pixels, which the native ads use for their size calculations. On
 * Android 4.2 (API 17) and later it reads the display's real size, which can include system
 * decoration that widthPixels leaves out. Earlier versions use the resource display metrics. It
 * returns 0 when no display can be obtained.
 */
package com.lordavia.ad.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtil {
    /**
     * 获取屏幕宽度（像素），Android 4.2及以上使用getRealSize获取真实尺寸
     */
    public static int getScreenWidth(Context context){
        int screenWidth = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = null;
            // Falls back to the Activity's own WindowManager when the system service lookup
            // returns null; with neither one, the width stays 0.
            if (windowManager != null) {
                display = windowManager.getDefaultDisplay();
            }else if(context instanceof Activity){
                windowManager = ((Activity)context).getWindowManager();
                display = windowManager.getDefaultDisplay();
            }
            if (display != null){
                Point size = new Point();
                display.getRealSize(size);
                screenWidth = size.x;
            }
        }else{
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
        }
        return screenWidth;
    }
}
