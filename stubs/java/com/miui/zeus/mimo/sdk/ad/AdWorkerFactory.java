package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the MiMo ad SDK's worker factory, with no network. A load answers on the main
 * thread with as many ads as were asked; an ad is a plain placeholder view (a solid box with the
 * word "Ad"; the ads of a list are numbered from 1). Show puts it into the worker's container, a splash is dismissed after five seconds,
 * and recycle removes what the worker put on screen.
 */
public class AdWorkerFactory {
    static final long SPLASH_MILLIS = 5000;

    public static IAdWorker getAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType type) {
        return new Worker(context, container, listener, type);
    }

    private static class Worker implements IAdWorker {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Context context;
        private final ViewGroup container;
        private final MimoAdListener listener;
        private final AdType type;
        private final List<View> shown = new ArrayList<>();
        private boolean ready;

        Worker(Context context, ViewGroup container, MimoAdListener listener, AdType type) {
            this.context = context;
            this.container = container;
            this.listener = listener;
            this.type = type;
        }

        @Override
        public void load(String adId) {
            load(adId, 1);
        }

        @Override
        public void load(String adId, final int count) {
            // The SDK's worker fetches ads over the network and can report failure through
            // onAdFailed. This one makes no request, never calls onAdFailed, and always reports
            // exactly count ads on the next main-looper turn.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ready = true;
                    listener.onAdLoaded(count);
                }
            });
        }

        @Override
        public void loadAndShow(String adId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ready = true;
                    listener.onAdLoaded(1);
                    show();
                }
            });
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void show() {
            final View ad = placeholder();
            ad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClick();
                }
            });
            container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    type == AdType.AD_BANNER ? (int) (50 * context.getResources().getDisplayMetrics().density)
                            : ViewGroup.LayoutParams.MATCH_PARENT));
            shown.add(ad);
            listener.onAdPresent();
            if (type == AdType.AD_SPLASH) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        container.removeView(ad);
                        listener.onAdDismissed();
                    }
                }, SPLASH_MILLIS);
            }
        }

        @Override
        public View updateAdView(View container, int index) {
            TextView ad = placeholder();
            ad.setText("Ad " + (index + 1));
            ad.setMinimumHeight((int) (100 * context.getResources().getDisplayMetrics().density));
            shown.add(ad);
            return ad;
        }

        @Override
        public void recycle() {
            for (View view : shown) {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            }
            shown.clear();
            handler.removeCallbacksAndMessages(null);
            ready = false;
        }

        private TextView placeholder() {
            TextView view = new TextView(context);
            view.setText("Ad");
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(Color.rgb(0xff, 0x67, 0x00));
            return view;
        }
    }
}
