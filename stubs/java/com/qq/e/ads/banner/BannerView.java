package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.Placeholder;

/**
 * Stand-in for the GDT ad SDK's banner view, with no network: a load answers on the main thread
 * with the placeholder ad shown in this view.
 */
public class BannerView extends FrameLayout {
    private AbstractBannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    /**
     * The interval is ignored, so this stub shows one ad per loadAD; the SDK reloads the banner
     * every given seconds.
     */
    public void setRefresh(int seconds) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        removeAllViews();
    }

    public void loadAD() {
        Placeholder.MAIN.post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                addView(Placeholder.create(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT,
                        (int) (50 * getResources().getDisplayMetrics().density)));
                listener.onADReceiv();
                listener.onADExposure();
            }
        });
    }
}
