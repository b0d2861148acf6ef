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
    private final String text;

    NativeExpressADView(Context context, ADSize size, NativeExpressAD.NativeExpressADListener listener, String text) {
        super(context);
        this.size = size;
        this.listener = listener;
        this.text = text;
    }

    public void render() {
        float density = getResources().getDisplayMetrics().density;
        removeAllViews();
        addView(Placeholder.create(getContext(), text), new LayoutParams((int) (size.width * density),
                (int) (size.height * density)));
        listener.onRenderSuccess(this);
        listener.onADExposure(this);
    }

    public void destroy() {
        removeAllViews();
    }
}
