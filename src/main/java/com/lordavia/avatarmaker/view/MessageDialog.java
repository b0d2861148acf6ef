/*
 * Builds a dialog from the dialog_custom layout with a title, a message and two buttons. A click
 * on either button calls the listener given to the matching setter, then closes the dialog.
 */
package com.lordavia.avatarmaker.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.avatarmaker.R;

public class MessageDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private TextView messageView;
    private ImageView iconView;
    private Button positiveButton;
    private Button negativeButton;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener positiveListener;

    public MessageDialog(Context context) {
        super(context, R.style.FullHeightDialog);
        // The views are looked up right after the content is set, so every setter below can be
        // called as soon as the dialog is constructed.
        initViews();
    }


    protected void initViews() {
        setContentView(R.layout.dialog_custom);

        titleView = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_message);
        positiveButton = (Button) findViewById(R.id.btn_positive);
        negativeButton = (Button) findViewById(R.id.btn_negative);
        iconView = (ImageView) findViewById(R.id.image);

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    /**
     * Stores the listener for onClick, which calls it without a null check, so this setter must
     * run before the button can be pressed.
     */
    public void setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        negativeButton.setText(getContext().getString(resId));
        negativeListener = listener;
    }

    public void setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        positiveButton.setText(getContext().getString(resId));
        positiveListener = listener;
    }


    public void setMessage(String message) {
        messageView.setText(message);
    }


    @Override
    public void setTitle(int titleId) {
        titleView.setText(getContext().getString(titleId));
    }


    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this handler and are told apart by view id.
        switch (view.getId()) {
            case R.id.btn_positive:
                // The listener gets 0 for the positive button and 1 for the negative one, not the
                // DialogInterface BUTTON constants, and it runs before the dialog is dismissed.
                positiveListener.onClick(this, 0);
                dismiss();
                break;
            case R.id.btn_negative:
                negativeListener.onClick(this, 1);
                dismiss();
                break;
            default:
                break;
        }
    }
}
