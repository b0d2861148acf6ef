/*
 * A bottom-anchored exit dialog that asks for a rating or confirms leaving, depending on whether
 * the app is already rated. newInstance stores the ad unit id in the arguments. On the rated
 * branch only, onViewCreated reads the id back, picks an ad platform from the channel and creates
 * a native ad in the ad container. onStart stretches the window to full width at the bottom, and
 * onDestroy resets the native ad if one was created.
 */
package com.lordavia.core.base.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.base.BaseNativeAd;
import com.lordavia.core.R;
import com.lordavia.core.channel.ChannelChecker;
import com.lordavia.core.util.AppUtils;

public class ExitDialogFragment extends DialogFragment {

    private BaseNativeAd nativeAd;
    protected ViewGroup adContainer;

    /**
     * The id travels in the arguments bundle, so it survives the fragment being recreated; an
     * empty or null id means no ad is created.
     */
    public static DialogFragment newInstance(String adUnitId) {
        DialogFragment fragment = new ExitDialogFragment();
        Bundle args = new Bundle();
        args.putString("adUnitId", adUnitId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_bottom_exit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ActionSheetDialogStyle);

        Button btnSure = (Button) view.findViewById(R.id.btn_sure);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        adContainer = (ViewGroup) view.findViewById(R.id.ad_container);

        // Not yet rated: sure opens the rating flow and only closes the dialog, while cancel
        // closes the dialog and also finishes the host activity, so declining to rate still exits.
        if (!AppUtils.isRated(getActivity())) {
            btnSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.rateApp(getActivity());
                    dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    getActivity().finish();
                }
            });
        } else {
            // Already rated: the labels are replaced so that sure means exit and cancel only
            // closes, and the rating prompt is hidden.
            btnSure.setText(R.string.sure_exit_app);
            btnCancel.setText(android.R.string.cancel);

            btnSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    getActivity().finish();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            view.findViewById(R.id.rate_prompt_layout).setVisibility(View.GONE);

            String adUnitId = getArguments().getString("adUnitId");
            if (!TextUtils.isEmpty(adUnitId)) {
                // The channel overrides the ad manager's default platform. Checks run in order and
                // the first match wins; with no match the default stays.
                String platform = AdManager.getInstance().getDefaultPlatform();
                if (ChannelChecker.getInstance().isFacebook()) {
                    platform = "facebook";
                } else if (ChannelChecker.getInstance().isXiaomi()) {
                    platform = "xiaomi";
                } else if (ChannelChecker.getInstance().isTencent()) {
                    platform = "qq";
                }
                // Any exception from creating or setting up the ad is printed and swallowed,
                // leaving the dialog without an ad; nativeAd stays null if creation itself threw.
                try {
                    nativeAd = AdManager.getInstance().createNativeAd(platform, getActivity(), adUnitId);

                    nativeAd.setAdPosition("exit_menu");
                    nativeAd.setAdContainer(adContainer);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        // nativeAd is null on the unrated branch, for an empty id, or when creation threw.
        if (nativeAd != null) {
            nativeAd.reset();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // MATCH_PARENT width with WRAP_CONTENT height and bottom gravity makes the dialog
                // a full-width sheet at the bottom of the screen.
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // The window feature is requested here, before any content is set on the dialog.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public int getTheme() {
        // DialogFragment builds its dialog with the theme returned here.
        return R.style.ActionSheetDialogStyle;
    }
}
