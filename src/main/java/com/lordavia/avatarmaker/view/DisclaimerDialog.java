/*
 * A two-button dialog with a title and a message, built on a full-height style. The constructor
 * inflates the layout and makes the dialog the click handler for both buttons. The setters fill in
 * text and store one listener per button. onClick passes a tap to the stored listener with 0 for
 * positive or 1 for negative, then dismisses the dialog.
 */
package com.lordavia.avatarmaker.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.avatarmaker.R;

/**
 * Implementing View.OnClickListener lets one handler serve both buttons, which it tells apart by
 * view id.
 */
public class DisclaimerDialog extends Dialog implements View.OnClickListener {

    private ImageView imageView;

    private TextView titleView;

    private TextView messageView;

    private Button positiveButton;

    private Button negativeButton;

    /**
     * Set only through the setPositiveButton overloads and read only by onClick; a later setter
     * call replaces both the label and this listener.
     */
    private OnClickListener positiveListener;

    private OnClickListener negativeListener;

    public DisclaimerDialog(Context context) {
        super(context, R.style.FullHeightDialog);
        initViews();
    }

    /**
     * Runs from the constructor, so every view field is bound before any setter can write into it.
     */
    protected void initViews() {
        setContentView(R.layout.dialog_my);

        titleView = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_message);
        positiveButton = (Button) findViewById(R.id.btn_positive);
        negativeButton = (Button) findViewById(R.id.btn_negative);
        imageView = (ImageView) findViewById(R.id.image);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    /**
     * The int overloads look up a string resource id through the dialog's context and otherwise
     * behave like the String overloads.
     */
    public void setNegativeButton(int textId, OnClickListener listener) {
        negativeButton.setText(getContext().getString(textId));
        this.negativeListener = listener;
    }

    public void setPositiveButton(int textId, OnClickListener listener) {
        positiveButton.setText(getContext().getString(textId));
        this.positiveListener = listener;
    }

    public void setNegativeButton(String text, OnClickListener listener) {
        negativeButton.setText(text);
        this.negativeListener = listener;
    }

    public void setPositiveButton(String text, OnClickListener listener) {
        positiveButton.setText(text);
        this.positiveListener = listener;
    }

    public void setMessage(String msg) {
        messageView.setText(msg);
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
        int id = view.getId();
        if (id == R.id.btn_positive) {
            // The which argument is 0 for positive and 1 for negative, not the platform's
            // DialogInterface.BUTTON_POSITIVE/BUTTON_NEGATIVE values, so listeners must compare
            // against these numbers; the listener runs while the dialog is still showing.
            positiveListener.onClick(this, 0);
            dismiss();
        } else if (id == R.id.btn_negative) {
            negativeListener.onClick(this, 1);
            dismiss();
        }
    }
}
