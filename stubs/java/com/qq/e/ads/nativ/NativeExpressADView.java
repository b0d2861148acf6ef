package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.util.Placeholder;

/**
 * Stand-in for the GDT ad SDK's native express ad view: render shows the placeholder ad at the
 * ad's size, destroy releases it.
 */
public class NativeExpressADView extends FrameLayout {
    private final ADSize size;
    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, ADSize size, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.size = size;
        this.listener = listener;
    }

    public void render() {
        float density = getResources().getDisplayMetrics().density;
        removeAllViews();
        addView(Placeholder.create(getContext()), new LayoutParams((int) (size.width * density),
                (int) (size.height * density)));
        listener.onRenderSuccess(this);
        listener.onADExposure(this);
    }

    public void destroy() {
        removeAllViews();
    }
}
