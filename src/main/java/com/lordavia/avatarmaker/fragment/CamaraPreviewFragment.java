/*
 * Edits a photo taken in CamaraActivity by layering image stickers and text stickers on a
 * StickerView, then saves the result as a JPEG. onCreateView sets up two tabs: a four-column grid
 * of sticker assets, and a text panel with an input, a color swatch and a row of fonts loaded from
 * assets. The fields textColor, currentFont and fontIndex hold the style for new text stickers,
 * and each change to them is also applied to the selected text sticker. Touching or editing a text
 * sticker copies its text, color and font back into the panel. Saving first checks permission,
 * then SaveImageTask writes the file off the main thread, shows a toast and opens PicListActivity.
 */
package com.lordavia.avatarmaker.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.lordavia.avatarmaker.R;
import com.lordavia.avatarmaker.adapter.FontAdapter;
import com.lordavia.avatarmaker.adapter.SquarePicAdapter;
import com.lordavia.avatarmaker.activitys.CamaraActivity;
import com.lordavia.avatarmaker.activitys.PicListActivity;
import com.lordavia.avatarmaker.utils.AppFileUtils;
import com.lordavia.avatarmaker.utils.PermissionUtils2;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 照相的预览
 */
public class CamaraPreviewFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, StickerView.OnStickerOperationListener {
    private StickerView stickerView;

    private SquarePicAdapter stickerAdapter;
    private List<String> stickerPaths;
    private FontAdapter fontAdapter;
    /**
     * Index 0 is Typeface.DEFAULT, followed by each file under the font asset folder. indexOfFont
     * and the font adapter's positions both refer to this order.
     */
    private List<Typeface> fonts;

    private RecyclerView recyclerView;


    private LinearLayout textLayout;

    private EditText textInput;
    private ImageView textColorView;

    /**
     * Color for new text stickers and for the swatch. It starts at main_text_color, then follows
     * the color picker and the last text sticker shown in the panel.
     */
    private int textColor;

    private InputMethodManager inputMethodManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View rootView = inflater.inflate(R.layout.fragment_camara_preview, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.image_preview);
        stickerView = (StickerView) rootView.findViewById(R.id.stickerView);
        RadioButton sticker = (RadioButton) rootView.findViewById(R.id.rb_sticker);
        RadioButton text = (RadioButton) rootView.findViewById(R.id.rb_text);

        textLayout = (LinearLayout) rootView.findViewById(R.id.add_text_layout);
        textInput = (EditText) rootView.findViewById(R.id.edittxt);
        textColorView = (ImageView) rootView.findViewById(R.id.iv_text_color);
        textColor = ContextCompat.getColor(getContext(), R.color.main_text_color);
        // The swatch is a GradientDrawable whose fill shows the current color; applyTextColor and
        // showStickerText recolor this same drawable.
        GradientDrawable drawable = (GradientDrawable) textColorView.getDrawable();
        drawable.setColor(textColor);

        if (getActivity() instanceof CamaraActivity) {

            // The captured bitmap is shown only when the host is CamaraActivity; under any other
            // host the preview stays empty.
            Bitmap bitmap = ((CamaraActivity) getActivity()).getBitmap();
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
        stickerPaths = new ArrayList<>();
        fonts = new ArrayList<>();
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);
        stickerAdapter = new SquarePicAdapter(getContext(), stickerPaths);
        recyclerView.setAdapter(stickerAdapter);
        // The grid shows the stickers; the fonts are listed across in the text tab.
        fontAdapter = new FontAdapter(getContext(), fonts);
        // Both lists are filled before the font grid is built, because its span count is
        // fonts.size(). DEFAULT is added even if the font folder can't be read, so that count is
        // at least 1.
        loadStickers("sticker");
        loadFonts();
        RecyclerView fontList = (RecyclerView) rootView.findViewById(R.id.font_list);
        fontList.setLayoutManager(new GridLayoutManager(getContext(), fonts.size()));
        fontList.setAdapter(fontAdapter);
        //返回
        rootView.findViewById(R.id.iv_cancel).setOnClickListener(this);
        //保存
        rootView.findViewById(R.id.iv_finish).setOnClickListener(this);
        rootView.findViewById(R.id.iv_text_color).setOnClickListener(this);
        rootView.findViewById(R.id.iv_finish_text).setOnClickListener(this);
        rootView.findViewById(R.id.iv_add_new).setOnClickListener(this);
        sticker.setOnCheckedChangeListener(this);
        text.setOnCheckedChangeListener(this);
        stickerView.setOnStickerOperationListener(this);
        stickerAdapter.setListener(new SquarePicAdapter.PicActionListener() {
            @Override
            public void onPicClick(int position) {
                // Each tap adds a new drawable sticker, built from the asset at that grid
                // position.
                Drawable drawable = loadAssetDrawable(stickerPaths.get(position));
                if (drawable != null) {
                    DrawableSticker drawableSticker = new DrawableSticker(drawable);
                    stickerView.addSticker(drawableSticker);
                }
            }

            @Override
            public void onPicDelete(int position) {

            }
        });
        fontAdapter.setListener(new FontAdapter.FontSelectListener() {
            @Override
            public void onFontSelected(int position) {
                fontIndex = position;
                // The chosen font is marked in the list, then setFont applies it to later text
                // stickers and to the selected one.
                fontAdapter.setSelected(position);
                Typeface typeface = fonts.get(position);
                setFont(typeface, position);
            }
        });


        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // While the sticker view holds stickers (isNoneSticker() false, as saveImage uses
                // it), touching the photo clears focus and consumes the event; with none, the
                // touch is passed on.
                if (!stickerView.isNoneSticker()) {
                    stickerView.clearFocus();
                    return true;
                }
                return false;
            }
        });

        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Empty text is not applied. Clearing the input, as happens after a sticker is
                // added, therefore leaves the selected sticker's text unchanged.
                String text = editable.toString();
                if (!text.isEmpty()) {
                    updateStickerText(text);
                }
            }
        });

        textInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Enter closes the keyboard and is consumed, so no newline is typed into the
                // sticker text.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });
        return rootView;
    }


    /**
     * 键盘是否为活动状态
     *
     * @return <code>true</code> 如果是活动状态;否则，返回<code>false</code>。
     */
    public boolean isKeyboardActive() {
        return inputMethodManager.isActive();
    }

    /**
     * 隐藏键盘。
     */
    public void hideKeyboard() {
        // A focused view is required because its window token identifies the window whose keyboard
        // is hidden.
        if (getActivity() != null && getActivity().getCurrentFocus() != null && isKeyboardActive()) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    private void loadStickers(String path) {
        AssetManager assets = getResources().getAssets();
        try {
            // The list is cleared first because checking the sticker tab calls this again; without
            // the clear, the grid would list every asset twice.
            stickerPaths.clear();
            String[] files = assets.list(path);
            for (String fileName : files) {
                String filePath = path + "/" + fileName;
                stickerPaths.add(filePath);
            }
            stickerAdapter.notifyDataSetChanged();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadFonts() {
        // DEFAULT is added first so that position 0 always offers the system font, before any
        // asset fonts.
        fonts.add(Typeface.DEFAULT);
        try {
            String[] files = getContext().getAssets().list("font");
            for (String font : files) {
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "font/" + font);
                fonts.add(typeface);
            }
            fontAdapter.notifyDataSetChanged();
        } catch (IOException e) {
            Log.e("CamaraPreviewFragment", "读取字体失败");
        }
    }


    /**
     * Returns null when the asset cannot be opened; callers then skip adding a sticker.
     */
    private Drawable loadAssetDrawable(String fileName) {
        AssetManager assets = getResources().getAssets();
        Drawable drawable = null;
        try {
            InputStream inputStream = assets.open(fileName);
            drawable = Drawable.createFromStream(inputStream, null);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return drawable;
        }
        return drawable;
    }


    @Override
    public void onStickerAdded(@NonNull Sticker sticker) {

    }

    @Override
    public void onStickerClicked(@NonNull Sticker sticker) {
        // Clicks, touch-down, drag end, zoom end and double tap all call showStickerText, so the
        // panel follows whichever text sticker the user handles.
        showStickerText(sticker);
    }

    @Override
    public void onStickerDeleted(@NonNull Sticker sticker) {

    }

    @Override
    public void onStickerDragFinished(@NonNull Sticker sticker) {
        showStickerText(sticker);
    }

    @Override
    public void onStickerTouchedDown(@NonNull Sticker sticker) {
        showStickerText(sticker);
    }

    @Override
    public void onStickerZoomFinished(@NonNull Sticker sticker) {
        showStickerText(sticker);
    }

    @Override
    public void onStickerFlipped(@NonNull Sticker sticker) {

    }

    @Override
    public void onStickerDoubleTapped(@NonNull Sticker sticker) {
        showStickerText(sticker);
    }


    /**
     * Only a text sticker that is currently selected gets changed. resizeText() re-lays out the
     * text before replace() asks the view to replace and redraw it.
     */
    private void updateStickerText(String text) {
        Sticker selected = stickerView.getCurrentSticker();
        if (selected != null && selected instanceof TextSticker) {
            TextSticker stickerText = (TextSticker) selected;
            stickerText.setText(text);
            stickerText.resizeText();
            stickerView.replace(selected);
        }
    }


    private void showStickerText(Sticker sticker) {
        if (sticker instanceof TextSticker) {
            TextSticker stickerText = (TextSticker) sticker;
            // Setting the input fires the TextWatcher, which writes the same text back to the
            // current sticker. The cursor is then moved to the end of the text.
            textInput.setText(stickerText.getText());
            textInput.setSelection(textInput.getText().length());

            int color = stickerText.getTextColor();
            // The swatch is redrawn only when the sticker's color differs from the one already
            // shown.
            if (textColor != color) {
                textColor = color;
                GradientDrawable drawable = (GradientDrawable) textColorView.getDrawable();
                drawable.setColor(color);
            }
            this.currentFont = stickerText.getTypeface();
            // indexOfFont gives -1 when the sticker's typeface is not in the fonts list, and that
            // value is passed on to setSelected.
            this.fontIndex = indexOfFont();

            fontAdapter.setSelected(fontIndex);
        }
    }

    private int fontIndex;

    /**
     * Starts as DEFAULT, which matches fonts index 0 and fontIndex's default of 0.
     */
    private Typeface currentFont = Typeface.DEFAULT;

    private int indexOfFont() {
        // List.indexOf compares with equals, so a typeface matches only an entry it equals.
        return fonts.indexOf(this.currentFont);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_cancel:
                //取消;返回
                if (getActivity() instanceof CamaraActivity) {
                    ((CamaraActivity) getActivity()).popPhotoFragment(true);
                }
                break;
            case R.id.iv_finish:
                // The save runs only when PermissionUtils2 reports the permission. Otherwise
                // onRequestPermissionsResult retries it once request 3 is granted.
                if (PermissionUtils2.checkPermission(this)) {
                    saveImage();
                }
                break;
            case R.id.iv_text_color:
                showColorPicker();
                break;
            case R.id.iv_add_new:
                String text = textInput.getText().toString();
                if (!text.isEmpty()) {
                    // A new text sticker takes the current font and color on a transparent
                    // background. Its text is centered, resizeText sizes it to that text, and it
                    // is placed at the bottom position of the view.
                    TextSticker textSticker = new TextSticker(getContext());
                    textSticker.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sticker_transparent_background));
                    textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                    textSticker.setTypeface(currentFont);
                    textSticker.setText(text);
                    textSticker.setTextColor(textColor);
                    textSticker.resizeText();
                    stickerView.addSticker(textSticker, Sticker.Position.BOTTOM);
                    //清空
                    textInput.setText("");
                }
                break;
        }
    }

    private void applyTextColor(int currentColor) {
        // The color is stored first so later stickers use it. The selected text sticker is then
        // recolored and redrawn through replace, and the swatch is updated last.
        this.textColor = currentColor;
        Sticker selected = stickerView.getCurrentSticker();
        if (selected != null && selected instanceof TextSticker) {
            TextSticker stickerText = (TextSticker) selected;
            stickerText.setTextColor(textColor);
            stickerView.replace(selected);
        }
        GradientDrawable drawable = (GradientDrawable) textColorView.getDrawable();
        drawable.setColor(currentColor);
    }


    public void setFont(Typeface selectedFont, int fontIndex) {
        // Works like applyTextColor: the font is kept for new stickers and applied to the selected
        // text sticker, if there is one.
        this.currentFont = selectedFont;
        this.fontIndex = fontIndex;
        Sticker selected = stickerView.getCurrentSticker();
        if (selected != null && selected instanceof TextSticker) {
            TextSticker stickerText = (TextSticker) selected;
            stickerText.setTypeface(selectedFont);
            stickerView.replace(selected);
        }
    }


    private void showColorPicker() {
        // Flower-wheel picker starting at the current color. Only OK applies the chosen color;
        // cancel just closes the dialog.
        ColorPickerDialogBuilder.with(getContext())
                .initialColor(textColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(android.R.string.ok, new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        applyTextColor(selectedColor);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .build().show();
    }

    public void saveImage() {
        Bitmap bitmap = null;
        // With no stickers, the activity's original bitmap is saved as it is; otherwise
        // createBitmap renders the sticker view together with its stickers. A null bitmap saves
        // nothing.
        if (stickerView.isNoneSticker()) {
            if (getActivity() instanceof CamaraActivity) {
                bitmap = ((CamaraActivity) getActivity()).getBitmap();
            }
        } else {
            bitmap = stickerView.createBitmap();
        }
        if (bitmap == null) {
            return;
        }
        SaveImageTask saveImageTask = new SaveImageTask(this);
        // From Honeycomb on, execute() runs tasks one at a time on a serial executor. The thread
        // pool lets this save start without waiting behind other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            saveImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
        } else {
            saveImageTask.execute(bitmap);
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only the button that became checked acts; the uncheck event for the other button is
        // ignored. Returning to the sticker tab reloads the asset list.
        switch (compoundButton.getId()) {
            case R.id.rb_sticker:
                //贴纸
                if (isChecked) {
                    recyclerView.setVisibility(View.VISIBLE);
                    textLayout.setVisibility(View.GONE);
                    loadStickers("sticker");
                }

                break;
            case R.id.rb_text:
                if (isChecked) {
                    recyclerView.setVisibility(View.GONE);
                    textLayout.setVisibility(View.VISIBLE);
                }
                //文字
                break;
        }
    }

    /**
     * Holds the fragment through a weak reference, so a pending save doesn't keep a closed screen
     * in memory. The progress dialog is built in the constructor on the calling thread, shown in
     * onPreExecute and dismissed in showResult.
     */
    private static class SaveImageTask extends AsyncTask<Bitmap, Void, String> {

        private WeakReference<CamaraPreviewFragment> fragmentRef;
        private ProgressDialog dialog;

        private SaveImageTask(CamaraPreviewFragment fragment) {
            fragmentRef = new WeakReference<CamaraPreviewFragment>(fragment);
            dialog = fragment.createProgressDialog(fragment.getString(R.string.saving));
        }

        @Override
        protected void onPreExecute() {
            dialog.show();
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            return saveBitmap(params);
        }

        @Override
        protected void onPostExecute(String s) {
            showResult(s);
        }

        protected String saveBitmap(Bitmap[] bitmaps) {
            // The JPEG goes into the app directory under a name from generateFileName. The write
            // runs on the background thread, so the UI is not blocked.
            File file = new File(AppFileUtils.getAppDirectory(), AppFileUtils.generateFileName("jpg"));
            AppFileUtils.saveBitmap(bitmaps[0], file.getPath());
            // A fragment that has left its activity keeps only the saved file.
            if (fragmentRef.get() == null || fragmentRef.get().getContext() == null) {
                return file.getPath();
            }
            // Reached only while the fragment still has a context, which scanMediaFile needs along
            // with the saved path.
            AppFileUtils.scanMediaFile(fragmentRef.get().getContext(), file.getPath());
            return file.getPath();
        }

        protected void showResult(String path) {
            CamaraPreviewFragment fragment = fragmentRef.get();
            // The dialog went with the activity, and nothing more is shown for a screen that is
            // gone.
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            // After the save, the dialog closes, a toast is shown, PicListActivity opens and the
            // current activity finishes.
            dialog.dismiss();
            Toast.makeText(fragment.getContext(), R.string.save_successful, Toast.LENGTH_SHORT).show();
            fragment.getContext().startActivity(new Intent(fragment.getActivity(), PicListActivity.class));
            fragment.getActivity().finish();
        }
    }

    public ProgressDialog createProgressDialog(String msg) {
        // Built on the activity and not cancelable, so the user can't dismiss it while the save is
        // running.
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.circle_progressbar));
        dialog.setCancelable(false);
        dialog.setMessage(msg);
        return dialog;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Retries saveImage only for request code 3, and only when the first permission in the
        // result was granted.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 3) {
            saveImage();
        }
    }


}
