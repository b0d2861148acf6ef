/*
 * Builds the avatar editor screen around a StickerView board that holds a scaled template
 * background, a face sticker, picture stickers, text stickers and freehand drawing. The radio
 * buttons pick a mode, and each mode shows its own panel. Most modes also refill the shared
 * imagePaths list behind the picture grid, and a tap on a grid cell goes through applyAsset or
 * decodes a local face file. The floating category button opens a popup that jumps the template
 * grid to fixed positions or shows the recently used templates, which TempListStore keeps between
 * runs. Saving renders the board, writes the file on a background task and then opens a preview;
 * results from the gallery, the font chooser and permission requests come back through the two
 * result callbacks.
 */
package com.lordavia.avatarmaker.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.lordavia.ad.util.ScreenUtil;
import com.lordavia.avatarmaker.R;
import com.lordavia.avatarmaker.activitys.CamaraActivity;
import com.lordavia.avatarmaker.activitys.ChooseTextFontActivity;
import com.lordavia.avatarmaker.activitys.HistoryActivity;
import com.lordavia.avatarmaker.activitys.MainActivity;
import com.lordavia.avatarmaker.activitys.PreviewActivity;
import com.lordavia.avatarmaker.adapter.ReferenceAdapter;
import com.lordavia.avatarmaker.adapter.SquarePicAdapter;
import com.lordavia.avatarmaker.sticker.Caption;
import com.lordavia.avatarmaker.utils.AppFileUtils;
import com.lordavia.avatarmaker.utils.CameraStateHelper;
import com.lordavia.avatarmaker.utils.TempListStore;
import com.lordavia.avatarmaker.utils.TextLengthFilter;
import com.lordavia.avatarmaker.utils.PermissionUtils2;
import com.lordavia.avatarmaker.utils.DisplayUtils;
import com.lordavia.avatarmaker.view.MessageDialog;
import com.lordavia.core.channel.ChannelChecker;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 头像制作页面：底图、脸、表情、贴图、文字与画笔
 */

public class MakerFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, StickerView.Callback {

    /**
     * Asset folder names, indexed 0 to 3. loadAssetList compares against index 1 to decide when
     * the local face folder is listed first, and the radio handlers pick a folder by index.
     */
    private String[] categories = {"template", "face", "emotion", "sticker"};
    private TempListStore templateStore;//最近使用的底图保存
    /**
     * Template asset paths ordered oldest first and capped at 10 entries by applyAsset. The
     * "often" popup entry shows them newest first by copying and reversing the list.
     */
    private List<String> recentTemplates;
    private InputMethodManager inputMethodManager;
    /**
     * Shared grid for templates, faces, expressions and stickers. Its content is whatever
     * imagePaths holds at the moment.
     */
    private RecyclerView gridView;
    private RecyclerView referenceList;
    private RelativeLayout noOftenLayout;
    private FloatingActionButton categoryButton;
    private ImageView addFaceButton;
    private LinearLayout addTextLayout;
    /**
     * Running rotation of the category button in degrees. animateRotate starts each animation from
     * this value, so the button never jumps between turns.
     */
    private int rotationAngle = 0;
    /**
     * Degrees turned per call to animateRotate.
     */
    private int rotationStep = 135;
    /**
     * Direction of the next turn. It flips after every call, so the button alternates between
     * turning back and turning forward.
     */
    private boolean rotationClockwise = true;
    private PopupWindow popupWindow;
    private RelativeLayout drawLayout;
    /**
     * Measured size of the popup content, computed once in initPopup and used by showPopup to
     * place the window beside the button.
     */
    private int popupWidth;
    private int popupHeight;
    private StickerView stickerView;
    private RadioButton faceRadio;
    private RadioButton templateRadio;
    private RadioButton expressionRadio;
    private RadioButton stickerRadio;
    private RadioButton textRadio;
    private RadioButton brushRadio;

    private SquarePicAdapter imageAdapter;
    private ReferenceAdapter referenceAdapter;
    /**
     * Backing list of imageAdapter, cleared and refilled in place so the adapter keeps the same
     * list reference. It can mix asset-relative paths such as "face/…" with absolute paths to
     * local face files.
     */
    private List<String> imagePaths;
    /**
     * Caption list shown by referenceAdapter; it is filled by loadReferenceTexts before the
     * adapter is created.
     */
    private List<Caption> referenceItems = new ArrayList<>();
    private SeekBar brushWidthBar;
    /**
     * Initial stroke width for the StickerView. It is changed only when the user lifts a finger
     * off the seek bar.
     */
    private int brushWidth = 5;
    private EditText textInput;
    private ImageView textColorIcon;
    /**
     * Color applied to new or selected text stickers. It is kept in step with the color swatch,
     * and with a text sticker when one is selected.
     */
    private int textColor;
    /**
     * Typeface used for new text stickers. setTypeface replaces it, and findTypefaceIndex looks it
     * up in typefaces.
     */
    private Typeface currentTypeface = Typeface.DEFAULT;
    /**
     * Index 0 is Typeface.DEFAULT and the bundled fonts follow, so an index coming back from the
     * font chooser addresses this list directly.
     */
    private List<Typeface> typefaces;

    private ImageView brushColorIcon;
    private int brushColor;

    /**
     * 保存后的图片路径
     */
    private String filePath;
    /**
     * Saves and restores camera-related state across instance-state cycles and supplies the camera
     * picture path read for request code 1.
     */
    private CameraStateHelper stateHelper;


    /**
     * Writes the rendered board to a file off the UI thread and then opens the preview. It holds
     * the fragment only weakly, so a save still running does not keep a finished fragment
     * reachable.
     */
    private static class SaveImageTask extends AsyncTask<Bitmap, Void, String> {

        /**
         * Cleared once the fragment is collected. Both saveBitmap and onSaved check it before
         * touching the fragment.
         */
        private WeakReference<MakerFragment> fragmentRef;
        String savePath; //保存的路径
        /**
         * Created in the constructor from the fragment's activity and shown in onPreExecute, so it
         * appears before any background work starts.
         */
        private ProgressDialog progressDialog;

        //对应传进来的Bitmap，第一个泛型
        @Override
        protected String doInBackground(Bitmap... params) {
            // Runs on a worker thread; only the first bitmap is used.
            return saveBitmap(params);
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread with the path that saveBitmap returned.
            onSaved(s);
        }

        //保存的路径
        private SaveImageTask(MakerFragment fragment, String savePath) {
            this.savePath = savePath;
            fragmentRef = new WeakReference<>(fragment);
            // The dialog must be built here, while the fragment is known to be alive, because
            // onPreExecute has no fragment to build it from.
            progressDialog = fragment.createProgressDialog(fragment.getString(R.string.saving));
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        protected String saveBitmap(Bitmap[] bitmaps) {
            // A new file name with the jpg extension is created in the app directory for every
            // save, so earlier saves are never overwritten.
            File savePath = new File(AppFileUtils.getAppDirectory(), AppFileUtils.generateFileName(SAVE_FORMAT));
            AppFileUtils.saveBitmap(bitmaps[0], savePath.getPath());
            // A fragment that has left its activity keeps only the saved file.
            if (fragmentRef.get() == null || fragmentRef.get().getContext() == null) {
                return savePath.getPath();
            }
            // The fragment's filePath is what onSaved later hands to the preview, so it has to be
            // set before the task finishes.
            fragmentRef.get().setFilePath(savePath.getPath());
            // The rendered bitmap is kept in the static cache under its saved path, the same
            // string that is passed to the preview.
            bitmapCache.put(fragmentRef.get().getFilePath(), bitmaps[0]);
            // Asks the media scanner to index the new file so it can appear in gallery apps.
            AppFileUtils.scanMediaFile(fragmentRef.get().getContext(), savePath.getPath());
            return savePath.getPath();
        }

        protected void onSaved(String path) {
            MakerFragment fragment = fragmentRef.get();
            // The dialog went with the activity, and no preview opens for a screen that is gone.
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            // Dismissed only after the fragment and activity checks pass, because the dialog
            // belongs to that activity.
            progressDialog.dismiss();
            Intent intent = new Intent(fragment.getActivity(), PreviewActivity.class);
            // The extra carries the saved file path, not bitmap data.
            intent.putExtra("BITMAP", fragment.getFilePath());
            fragment.getContext().startActivity(intent);
        }
    }

    private static final String SAVE_FORMAT = "jpg";//保存格式
    /**
     * Static map from saved file path to rendered bitmap. Entries are added on each save, and
     * nothing here removes them.
     */
    public static HashMap<String, Bitmap> bitmapCache = new HashMap<>();

    /**
     * The current face sticker. setFaceBitmap either swaps its drawable in place or replaces it
     * with a new one when it is no longer on the board.
     */
    private DrawableSticker sticker;
    /**
     * Initial template asset, used for both the visible template and the alpha-1 board built in
     * onCreateView.
     */
    private String templatePath = "template/template_00.png";
    private String facePath = "face/face_01.png";
    /**
     * Grid position of the last tapped or long-pressed cell. deleteCurrentFile reads it later,
     * after the confirm dialog.
     */
    private int selectedIndex;
    private SaveImageTask saveTask;
    private TextView undoText;
    private TextView redoText;
    private TextView penText;
    private TextView eraserText;
    private LinearLayout clearLayout;
    private ImageView undoIcon;
    private ImageView redoIcon;
    private ImageView penIcon;
    private ImageView eraserIcon;
    /**
     * Index passed to the font chooser as the current position. It is updated from the chooser
     * result and when a text sticker is selected.
     */
    private int typefaceIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This call must come before the reference adapter is built, because the adapter is given
        // referenceItems when it is created.
        loadReferenceTexts();
        View rootView = inflater.inflate(R.layout.fragment_maker, container, false);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        stickerView = (StickerView) rootView.findViewById(R.id.stickerView);
        gridView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        referenceList = (RecyclerView) rootView.findViewById(R.id.reference_list);
        // The same key string is used to create the store and to load and save the list. A null
        // load means nothing has been stored yet, so an empty list stands in.
        templateStore = new TempListStore(getContext(), "templist");
        recentTemplates = templateStore.loadList("templist");
        if (recentTemplates == null) recentTemplates = new ArrayList<>();

        categoryButton = (FloatingActionButton) rootView.findViewById(R.id.iv_category);
        categoryButton.setOnClickListener(this);
        addTextLayout = (LinearLayout) rootView.findViewById(R.id.add_text_layout);
        textInput = (EditText) rootView.findViewById(R.id.edittxt);
        // Limits how much text can be typed into the caption field, using the limit 142 and the
        // context passed to TextLengthFilter.
        textInput.setFilters(new InputFilter[]{new TextLengthFilter(142, getContext())});
        addFaceButton = (ImageView) rootView.findViewById(R.id.iv_add_face);
        faceRadio = (RadioButton) rootView.findViewById(R.id.rb_face);
        templateRadio = (RadioButton) rootView.findViewById(R.id.rb_template);
        expressionRadio = (RadioButton) rootView.findViewById(R.id.rb_expression);
        stickerRadio = (RadioButton) rootView.findViewById(R.id.rb_sticker);
        textRadio = (RadioButton) rootView.findViewById(R.id.rb_text);
        brushRadio = (RadioButton) rootView.findViewById(R.id.rb_brush);
        brushWidthBar = (SeekBar) rootView.findViewById(R.id.sb_brush_width);

        imagePaths = new ArrayList<>();
        typefaces = new ArrayList<>();
        stateHelper = new CameraStateHelper(getContext());
        // Four columns. This must match spanCount below, which sizes each cell.
        GridLayoutManager layoutManager = new GridLayoutManager(this.getContext(), 4);
        gridView.setLayoutManager(layoutManager);

        imageAdapter = new SquarePicAdapter(this.getContext(), imagePaths);
        int spanCount = 4;
        int margin = 10;
        // Cell size is the screen width split into four columns minus a 10 dp margin. For example,
        // a 1080 px wide screen gives 270 px per column, and if 10 dp is 30 px each picture is 240
        // px.
        int imageSize = ScreenUtil.getScreenWidth(getActivity()) / spanCount;
        int spadding = DisplayUtils.dpToPx(getContext(), margin);
        int size = imageSize - spadding;
        imageAdapter.setSize(size);
        gridView.setAdapter(imageAdapter);

        drawLayout = (RelativeLayout) rootView.findViewById(R.id.add_draw_layout);
        noOftenLayout = (RelativeLayout) rootView.findViewById(R.id.no_often);
        // The "no recent templates" message starts hidden and is shown only by the often popup
        // entry when the list is empty.
        noOftenLayout.setVisibility(View.GONE);

        //设置文字参考
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        referenceList.setLayoutManager(layoutManager2);
        referenceAdapter = new ReferenceAdapter(referenceItems);
        referenceList.setAdapter(referenceAdapter);

        textColorIcon = (ImageView) rootView.findViewById(R.id.iv_text_color);
        brushColorIcon = (ImageView) rootView.findViewById(R.id.iv_brush_color);

        rootView.findViewById(R.id.iv_finish).setOnClickListener(this);
        rootView.findViewById(R.id.iv_camara).setOnClickListener(this);
        rootView.findViewById(R.id.iv_history).setOnClickListener(this);
        rootView.findViewById(R.id.iv_text_color).setOnClickListener(this);
        rootView.findViewById(R.id.iv_finish_text).setOnClickListener(this);
        rootView.findViewById(R.id.iv_add_new).setOnClickListener(this);
        rootView.findViewById(R.id.iv_add_face).setOnClickListener(this);
        rootView.findViewById(R.id.iv_checkFont).setOnClickListener(this);

        faceRadio.setOnCheckedChangeListener(this);
        templateRadio.setOnCheckedChangeListener(this);
        expressionRadio.setOnCheckedChangeListener(this);
        stickerRadio.setOnCheckedChangeListener(this);
        textRadio.setOnCheckedChangeListener(this);
        brushRadio.setOnCheckedChangeListener(this);

        undoIcon = (ImageView) rootView.findViewById(R.id.undo);
        redoIcon = (ImageView) rootView.findViewById(R.id.redo);
        penIcon = (ImageView) rootView.findViewById(R.id.pen);
        // Pen is preselected so the brush panel opens in draw mode, which matches the mode set in
        // the brush radio handler.
        penIcon.setSelected(true);
        eraserIcon = (ImageView) rootView.findViewById(R.id.eraser);
        clearLayout = (LinearLayout) rootView.findViewById(R.id.clear);
        undoText = (TextView) rootView.findViewById(R.id.tv_undo);
        redoText = (TextView) rootView.findViewById(R.id.tv_redo);
        penText = (TextView) rootView.findViewById(R.id.tv_pen);
        eraserText = (TextView) rootView.findViewById(R.id.tv_eraser);

        undoText.setOnClickListener(this);
        redoText.setOnClickListener(this);
        penText.setOnClickListener(this);
        eraserText.setOnClickListener(this);

        undoIcon.setOnClickListener(this);
        redoIcon.setOnClickListener(this);
        // Undo and redo start disabled and are switched on only by onHistoryChanged, which the
        // StickerView calls through the callback registered below.
        undoIcon.setEnabled(false);
        redoIcon.setEnabled(false);
        stickerView.setmCallback(this);

        penIcon.setOnClickListener(this);
        eraserIcon.setOnClickListener(this);
        clearLayout.setOnClickListener(this);

        brushColorIcon.setOnClickListener(this);

        //加载默认颜色
        textColor = ContextCompat.getColor(this.getContext(), R.color.main_text_color);
        ((GradientDrawable) textColorIcon.getDrawable()).setColor(textColor);

        brushColor = ContextCompat.getColor(this.getContext(), R.color.main_text_color);
        ((GradientDrawable) brushColorIcon.getDrawable()).setColor(brushColor);
        //列表滚动时关闭窗口
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling the grid dismisses the category popup. popupWindow is assigned by
                // initPopup later in this method, before the grid can scroll.
                popupWindow.dismiss();
            }
        });

        //设置画笔的默认宽度
        brushWidthBar.setProgress(brushWidth);
        brushWidthBar.setMax(30);
        brushWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The width reaches the StickerView only when tracking stops, so the stroke does
                // not change while the thumb is being dragged.
                brushWidth = seekBar.getProgress();
                stickerView.setPaintwidth(brushWidth);
            }
        });

        imageAdapter.setListener(new SquarePicAdapter.PicActionListener() {
            @Override
            public void onPicClick(int position) {
                selectedIndex = position;
                String assetPath = imagePaths.get(position);
                // In face mode, a path that exists on disk is a user-saved face. It is decoded
                // directly and never goes through the asset manager. Every other path is treated
                // as an asset path.
                if (faceRadio.isChecked()) {
                    File imageFile = new File(assetPath);
                    if (imageFile.exists()) {
                        Bitmap directFace = BitmapFactory.decodeFile(assetPath);
                        // A file that fails to decode is ignored without changing the board.
                        if (directFace != null) setFaceBitmap(directFace);
                        return;
                    }
                }
                applyAsset(assetPath);
            }

            @Override
            public void onPicDelete(int position) {
                selectedIndex = position;
                String picPath = imagePaths.get(position);
                // Only local face files can be deleted. Asset entries and the other modes ignore
                // the delete action.
                if (faceRadio.isChecked()) {
                    File imageFile = new File(picPath);
                    if (imageFile.exists()) {
                        showDeleteDialog();
                    }
                }
            }
        });

        referenceAdapter.setListener(new ReferenceAdapter.ReferenceClickListener() {
            @Override
            public void onReferenceClick(int position) {
                Caption caption = referenceItems.get(position);
                String text = caption.getText();
                // Filling the field also runs the text watcher, which updates a selected text
                // sticker with the caption.
                textInput.setText(text);
            }
        });

        // The grid starts on the template folder; categories[0] is the template entry.
        loadAssetList(categories[0]);

        loadFonts();

        // Must run before the dismiss listener is set, since initPopup creates popupWindow.
        initPopup();

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Each dismiss turns the button back, mirroring the turn made when the popup
                // opened.
                animateRotate(categoryButton);
            }
        });

        //设置Sticker
        stickerView.setmPaintColor(brushColor);
        stickerView.setPaintwidth(brushWidth);
        // Keeps stickers inside the board bounds, as the StickerView applies it.
        stickerView.setConstrained(true);
        // The default face is scaled to 300 by 300 px, the same size setFaceBitmap uses for later
        // faces.
        Bitmap scaledSticker = Bitmap.createScaledBitmap(decodeAsset(facePath), 300, 300, false);
        sticker = new DrawableSticker(new BitmapDrawable(getResources(), scaledSticker));
        // Marks this sticker as the face layer, as distinct from ordinary picture stickers.
        sticker.setFace(true);
        int boardPadding = 20;
        // The board is square: the screen width minus 20 dp on each side. For example, 1080 px
        // minus 2 × 60 px gives a 960 px square if 20 dp is 60 px.
        int size1 = ScreenUtil.getScreenWidth(getActivity()) - DisplayUtils.dpToPx(getContext(), boardPadding) * 2;
        Bitmap t = decodeAsset(templatePath);
        Bitmap scaledTemplate = Bitmap.createScaledBitmap(t, size1, size1, false);
        stickerView.setTemplate(scaledTemplate);
        int size2 = ScreenUtil.getScreenWidth(getActivity()) - DisplayUtils.dpToPx(getContext(), boardPadding) * 2;
        // The board is the same template redrawn with every pixel's alpha set to 1 out of 255, so
        // it keeps the template's colors but is almost fully transparent.
        Bitmap scaledBoard = applyAlpha(Bitmap.createScaledBitmap(decodeAsset(templatePath), size2, size2, false), 1);
        stickerView.setBoard(scaledBoard);
        // The default face is added after the template and board are in place.
        stickerView.addSticker(sticker);
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence c, int start, int before, int count) {
                String newString = c.toString();
                // An empty field is skipped, so clearing the text leaves the last non-empty text
                // on the sticker.
                if (!newString.isEmpty()) {
                    updateStickerText(newString);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        textInput.setOnKeyListener(new View.OnKeyListener() {
                                       @Override
                                       public boolean onKey(View v, int keyCode, KeyEvent event) {
                                           // Enter only closes the keyboard. The event is
                                           // consumed, so no newline reaches the field.
                                           if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                               hideKeyboard();
                                               return true;
                                           }
                                           return false;
                                       }
                                   }
        );

        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker stickerItem) {

            }

            @Override
            public void onStickerClicked(@NonNull Sticker stickerItem) {
                // Every selection-like event (click, drag end, touch down, zoom end, double tap)
                // pulls the sticker's text and color back into the editor.
                onStickerSelected(stickerItem);
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker stickerItem) {

            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker stickerItem) {
                onStickerSelected(stickerItem);
            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker stickerItem) {
                onStickerSelected(stickerItem);
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker stickerItem) {
                onStickerSelected(stickerItem);
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker stickerItem) {

            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                onStickerSelected(sticker);
            }

        });
        View videoButton = rootView.findViewById(R.id.iv_video);
        // The video shortcut is shown and wired only when ChannelChecker enables video; otherwise
        // it is removed from the layout.
        if (ChannelChecker.getInstance().isVideoEnabled()) {
            videoButton.setVisibility(View.VISIBLE);
            videoButton.setOnClickListener(this);
        } else videoButton.setVisibility(View.GONE);
        return rootView;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void hideKeyboard() {
        // Runs only when a view holds focus and the input method reports active, since hiding
        // needs the focused view's window token.
        if (getActivity() != null && getActivity().getCurrentFocus() != null && isKeyboardActive())
            //隐藏键盘
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void showDeleteDialog() {
        MessageDialog messageDialog = new MessageDialog(getContext());
        messageDialog.setCancelable(true);
        messageDialog.setCanceledOnTouchOutside(true);
        messageDialog.setTitle(getString(R.string.delete));
        messageDialog.setMessage(getString(R.string.dialog_text_delete));
        messageDialog.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //执行删除
                        if (PermissionUtils2.checkStoragePermission(MakerFragment.this, 100)) {
                            deleteCurrentFile();
                        }
                    }
                }
        );
        messageDialog.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }
        );
        messageDialog.show();
    }

    //删除当前文件
    private void deleteCurrentFile() {
        // selectedIndex was set by onPicDelete before the dialog opened. The grid list must not be
        // reloaded in between, or the index would point at another entry.
        String shouldDeletePath = imagePaths.get(selectedIndex);
        File file = new File(shouldDeletePath);
        // Directories and missing paths are skipped. After a delete, the face list is reloaded so
        // the grid drops the removed file.
        if (file.isFile()) {
            file.delete();
            loadAssetList(categories[1]);
        }
    }


    public boolean isKeyboardActive() {
        // Reports whether the input method is active, not whether the soft keyboard is on screen.
        return inputMethodManager.isActive();
    }

    private void updateStickerText(String s) {
        // Only a selected text sticker is edited; other stickers and an empty selection are
        // ignored. replace redraws it after resizeText fits the sticker to the new text.
        Sticker current = stickerView.getCurrentSticker();
        if (current != null && current instanceof TextSticker) {
            TextSticker stickerText = (TextSticker) current;
            stickerText.setText(s);
            stickerText.resizeText();
            stickerView.replace(current);
        }
    }


    private void onStickerSelected(Sticker current) {
        if (current instanceof TextSticker) {
            TextSticker textSticker = (TextSticker) current;
            // Setting the text also runs the text watcher, which writes the same text back into
            // this sticker. The cursor is then moved to the end.
            textInput.setText(textSticker.getText());
            textInput.setSelection(textInput.getText().length());
            int color = textSticker.getTextColor();
            // The swatch is redrawn only when the color changes.
            if (textColor != color) {
                textColor = color;
                ((GradientDrawable) textColorIcon.getDrawable()).setColor(color);
            }
            // This looks up the fragment's currentTypeface, not a typeface read from the sticker.
            typefaceIndex = findTypefaceIndex();
        }
    }

    private int findTypefaceIndex() {
        // Returns -1 if the typeface is not in the list. It finds index 0 while currentTypeface is
        // still Typeface.DEFAULT.
        return typefaces.indexOf(currentTypeface);
    }

    public void refreshFaces() {
        loadAssetList(categories[1]);
    }

    public void setFaceBitmap(final Bitmap bitmap) {
        // If the face sticker is still on the board, only its drawable is swapped, so its
        // position, scale and rotation stay as they are. If it was deleted, a new face sticker is
        // created and added.
        if (stickerView.getStickers().contains(sticker)) {
            // Every face is scaled to 300 by 300 px, whatever its source size or aspect ratio.
            Bitmap scaledStiker2 = Bitmap.createScaledBitmap(bitmap, 300, 300, false);
            BitmapDrawable drawable = new BitmapDrawable(getResources(), scaledStiker2);
            sticker.setDrawable(drawable);
            stickerView.replace(sticker, true);
        } else {
            Bitmap scaledStiker1 = Bitmap.createScaledBitmap(bitmap, 300, 300, false);
            sticker = new DrawableSticker(new BitmapDrawable(getResources(), scaledStiker1));
            BitmapDrawable drawable = new BitmapDrawable(getResources(), scaledStiker1);
            sticker.setDrawable(drawable);
            sticker.setFace(true);
            stickerView.addSticker(sticker);
        }
        stickerView.invalidate();
    }

    // 未保存之前调用
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Camera state is written before the superclass saves the fragment's own state.
        stateHelper.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        stateHelper.restoreState(savedInstanceState);
        super.onViewStateRestored(savedInstanceState);
    }

    private void loadFonts() {
        // The default face goes first so that index 0 always means the system default.
        typefaces.add(Typeface.DEFAULT);
        AssetManager mgr = getContext().getAssets();
        String[] fontFiles;
        try {
            // Fonts follow the asset listing order of the "font" folder, and the font chooser's
            // index depends on that same order. If listing fails, only the default remains.
            fontFiles = mgr.list("font");
            for (String fontFileName : fontFiles) {
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "font/" + fontFileName);
                typefaces.add(typeface);
            }
        } catch (IOException e) {
            Log.e("MakerFragment", "读取字体失败");
        }
    }

    private void loadReferenceTexts() {
        // Adds the 22 reference captions from reference_0 to reference_21, in that order, which is
        // also their order in the list.
        referenceItems.add(new Caption(getContext().getString(R.string.reference_0)));
        referenceItems.add(new Caption(getContext().getString(R.string.reference_1)));
        referenceItems.add(new Caption(getContext().getString(R.string.reference_2)));
        referenceItems.add(new Caption(getContext().getString(R.string.reference_3)));
        referenceItems.add(new Caption(getContext().getString(R.string.reference_4)));
        referenceItems.add(new Caption(getContext().getString(R.string.reference_5)));
        referenceItems.add(new Caption(getContext().getString(R.string.reference_6)));
        referenceItems.add(new Caption(getContext().getString(R.string.reference_7)));
        referenceItems.add(new Caption(getContext().getString(R.string.reference_8)));
        referenceItems.add(new Caption(getContext().getString(R.string.reference_9)));
        referenceItems.add(new Caption(getContext().getString(R.string.reference_10)));
        referenceItems.add(new Caption(getContext().getString(R.string.reference_11)));
        referenceItems.add(new Caption(getContext().getString(R.string.reference_12)));
        referenceItems.add(new Caption(getContext().getString(R.string.reference_13)));
        referenceItems.add(new Caption(getContext().getString(R.string.reference_14)));
        referenceItems.add(new Caption(getContext().getString(R.string.reference_15)));
        referenceItems.add(new Caption(getContext().getString(R.string.reference_16)));
        referenceItems.add(new Caption(getContext().getString(R.string.reference_17)));
        referenceItems.add(new Caption(getContext().getString(R.string.reference_18)));
        referenceItems.add(new Caption(getContext().getString(R.string.reference_19)));
        referenceItems.add(new Caption(getContext().getString(R.string.reference_20)));
        referenceItems.add(new Caption(getContext().getString(R.string.reference_21)));
    }

    /**
     * 载入资源文件
     *
     * @param category 包括 底图（模版），脸，表情，贴图
     */
    private void loadAssetList(String category) {
        AssetManager am = getResources().getAssets();
        try {
            // The list is cleared first, and it is refilled before a single notifyDataSetChanged.
            imagePaths.clear();
            // For faces, files from the local face folder come first, in reverse of their listed
            // order, followed by the bundled face assets.
            if (category.equals(categories[1])) { //face
                //首先来到自定义文件夹
                final File root = AppFileUtils.getFaceDirectory(getContext());
                List<String> directFaces = new ArrayList<>();

                // A missing or null folder contributes no entries.
                if (root != null && root.exists()) {
                    File[] files = root.listFiles();
                    for (File file : files) {
                        directFaces.add(file.getPath());
                    }
                }

                Collections.reverse(directFaces);
                imagePaths.addAll(directFaces);
            }
            // Asset names are joined with the folder name, so each entry is a path such as
            // "face/name.png" that decodeAsset can open.
            String[] files = am.list(category);
            for (String file : files) {
                String path = category + "/" + file;
                imagePaths.add(path);
            }
            imageAdapter.notifyDataSetChanged();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 应用所选素材
     */
    private void applyAsset(String assetPath) {
        Bitmap bitmap = decodeAsset(assetPath);
        // A failed decode leaves the board unchanged.
        if (bitmap == null) return;
        if (templateRadio.isChecked()) {
            // The template is scaled to the StickerView's measured size, not to the board size
            // computed in onCreateView.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, stickerView.getMeasuredWidth(), stickerView.getMeasuredHeight(), false);
            stickerView.setTemplate(scaledBitmap);
            // The recent list holds at most 10 entries with the oldest first. When it is full, the
            // oldest is dropped before a new path is added. If the path was already in the list it
            // is moved to the end.
            if (recentTemplates.size() == 10 && !recentTemplates.contains(assetPath)) recentTemplates.remove(0);
            if (recentTemplates.contains(assetPath)) {
                recentTemplates.remove(assetPath);
                recentTemplates.add(assetPath);
            } else recentTemplates.add(assetPath);
            // The updated list is written back under the same key on every template choice.
            templateStore.saveList("templist", recentTemplates);
        } else if (faceRadio.isChecked()) {
            setFaceBitmap(bitmap);
        } else if (expressionRadio.isChecked()) {
            // Expressions replace the face sticker rather than adding a new sticker.
            setFaceBitmap(bitmap);
        } else if (stickerRadio.isChecked()) {
            // Picture stickers are added at their decoded size, and each tap adds another one.
            DrawableSticker stickerx = new DrawableSticker(new BitmapDrawable(getResources(), bitmap));
            stickerView.addSticker(stickerx);
        }
    }

    private Bitmap decodeAsset(String assetPath) {
        AssetManager am = getResources().getAssets();
        InputStream stream;
        Bitmap bitmap = null;
        try {
            stream = am.open(assetPath);
            // Returns null when the asset cannot be opened or decoded. Callers must check for null
            // before scaling.
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 分类单选按钮的选择事件
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each case acts only on the button that became checked, so the matching uncheck event for
        // the previous button does nothing.
        switch (buttonView.getId()) {
            case R.id.rb_face:
                if (isChecked) {
                    stickerView.clearFocus();
                    hideKeyboard();
                    addFaceButton.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.VISIBLE);
                    addTextLayout.setVisibility(View.GONE);
                    // The category button is visible only in template mode, because its popup only
                    // drives the template list.
                    categoryButton.setVisibility(View.GONE);
                    loadAssetList(categories[1]);
                    // Turns off drawing so that touches move stickers again.
                    stickerView.setDraw(false);
                    drawLayout.setVisibility(View.GONE);
                    noOftenLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.rb_brush:
                if (isChecked) {
                    stickerView.clearFocus();
                    hideKeyboard();
                    addFaceButton.setVisibility(View.GONE);
                    gridView.setVisibility(View.GONE);
                    addTextLayout.setVisibility(View.GONE);
                    //设置画笔模式
                    stickerView.setMode(StickerView.Mode.DRAW);
                    categoryButton.setVisibility(View.GONE);
                    penIcon.setSelected(true);
                    eraserIcon.setSelected(false);
                    stickerView.setDraw(true);
                    drawLayout.setVisibility(View.VISIBLE);
                    noOftenLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.rb_expression:
                if (isChecked) {
                    stickerView.clearFocus();
                    hideKeyboard();
                    addFaceButton.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    addTextLayout.setVisibility(View.GONE);
                    categoryButton.setVisibility(View.GONE);
                    loadAssetList(categories[2]);
                    stickerView.setDraw(false);
                    drawLayout.setVisibility(View.GONE);
                    noOftenLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.rb_sticker:
                if (isChecked) {
                    stickerView.clearFocus();
                    hideKeyboard();
                    addFaceButton.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    addTextLayout.setVisibility(View.GONE);
                    categoryButton.setVisibility(View.GONE);
                    loadAssetList(categories[3]);
                    stickerView.setDraw(false);
                    drawLayout.setVisibility(View.GONE);
                    noOftenLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.rb_template:
                if (isChecked) {
                    stickerView.clearFocus();
                    hideKeyboard();
                    addFaceButton.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    addTextLayout.setVisibility(View.GONE);
                    categoryButton.setVisibility(View.VISIBLE);
                    loadAssetList(categories[0]);
                    stickerView.setDraw(false);
                    drawLayout.setVisibility(View.GONE);
                    noOftenLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.rb_text:
                // Text mode keeps focus and the keyboard as they are, so typing can continue, and
                // it reloads no grid content.
                if (isChecked) {
                    addFaceButton.setVisibility(View.GONE);
                    gridView.setVisibility(View.GONE);
                    addTextLayout.setVisibility(View.VISIBLE);
                    categoryButton.setVisibility(View.GONE);
                    stickerView.setDraw(false);
                    drawLayout.setVisibility(View.GONE);
                    noOftenLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * 打开图片
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 101 is the gallery case that onActivityResult reads the image path from.
        startActivityForResult(intent, 101);//打开相册
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear:
                // Clears the freehand drawing; stickers are left as they are.
                stickerView.clearDrawing();
                break;
            case R.id.eraser:
                view.setSelected(true);
                penIcon.setSelected(false);
                //设置橡皮模式
                stickerView.setMode(StickerView.Mode.ERASER);
                break;
            case R.id.iv_add_face:
                // If the permission check fails, the gallery is not opened here; the grant path
                // for request code 2 opens it later.
                if (PermissionUtils2.checkGalleryPermission(this))
                    pickImage();
                break;
            case R.id.iv_add_new:

                String text = textInput.getText().toString();
                if (!text.isEmpty()) {
                    // If a text sticker is selected it is restyled in place with the current text,
                    // typeface and color; otherwise a new centered text sticker is added.
                    Sticker current = stickerView.getCurrentSticker();
                    if (current != null && current instanceof TextSticker) {
                        TextSticker stickerText = (TextSticker) current;
                        stickerText.setTypeface(currentTypeface);
                        stickerText.setText(text);
                        stickerText.setTextColor(textColor);
                        stickerText.resizeText();
                        stickerView.replace(current);
                    } else {
                        TextSticker stickerText = new TextSticker(getContext());
                        // The transparent background drawable gives the text sticker a drawable
                        // for its bounds without drawing anything visible behind the text.
                        stickerText.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sticker_transparent_background));
                        stickerText.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                        stickerText.setTypeface(currentTypeface);
                        stickerText.setText(text);
                        stickerText.setTextColor(textColor);
                        stickerText.resizeText();
                        stickerView.addSticker(stickerText, Sticker.Position.BOTTOM);
                    }
                }
                break;
            case R.id.iv_brush_color:
                showBrushColorPicker();
                break;
            case R.id.iv_camara:
                // Both camera and write-storage permission are needed, and a missing one ends the
                // click handling here.
                if (!PermissionUtils2.checkCameraPermission(this)) return;
                if (!PermissionUtils2.checkWriteStoragePermission(this)) return;
                openCamera();
                break;
            case R.id.iv_category:
                // The button turns at the same moment the popup opens; the dismiss listener turns
                // it back.
                animateRotate(view);
                showPopup();
                break;
            case R.id.iv_checkFont:
                //选择字体
                Intent intent = new Intent(getContext(), ChooseTextFontActivity.class);
                // The chooser is given the current index and returns its choice under request code
                // 10.
                intent.putExtra("currentposition", typefaceIndex);
                startActivityForResult(intent, 10);
                break;
            case R.id.iv_crop:
                loadAssetList(categories[0]);
                // These popup entries reload the template folder and scroll the grid to a fixed
                // index. The indices depend on the folder's asset listing order.
                gridView.scrollToPosition(26);
                noOftenLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
                break;
            case R.id.iv_finish:
                // Saving starts only when the permission check passes; request code 3 repeats the
                // save after a grant.
                if (PermissionUtils2.checkPermission(this)) {
                    saveImage();
                }
                break;
            case R.id.iv_history:
                startActivity(new Intent(getContext(), HistoryActivity.class));
                break;
            case R.id.iv_mushroom:
                loadAssetList(categories[0]);
                gridView.scrollToPosition(16);
                noOftenLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
                break;
            case R.id.iv_often:
                // Recent templates are shown newest first. They are copied into imagePaths and
                // reversed there, so recentTemplates keeps its oldest-first order.
                if (recentTemplates != null && recentTemplates.size() > 0) {
                    gridView.setVisibility(View.VISIBLE);
                    noOftenLayout.setVisibility(View.GONE);
                    imagePaths.clear();
                    imagePaths.addAll(recentTemplates);
                    Collections.reverse(imagePaths);
                    imageAdapter.notifyDataSetChanged();
                } else {
                    // With no recent templates, the grid is hidden and the empty message is shown
                    // in its place.
                    noOftenLayout.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                }
                // Each popup entry dismisses the window, which also triggers the back rotation.
                popupWindow.dismiss();
                break;
            case R.id.iv_other:
                loadAssetList(categories[0]);
                gridView.scrollToPosition(46);
                noOftenLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
                break;
            case R.id.iv_rabbit:
                loadAssetList(categories[0]);
                gridView.scrollToPosition(0);
                noOftenLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
                break;
            case R.id.iv_text_color:
                showTextColorPicker();
                break;
            case R.id.iv_video:
                openVideo();
                break;
            case R.id.iv_woman:
                loadAssetList(categories[0]);
                gridView.scrollToPosition(33);
                noOftenLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
                break;
            case R.id.pen:
                view.setSelected(true);
                eraserIcon.setSelected(false);
                //设置手绘模式
                stickerView.setMode(StickerView.Mode.DRAW);
                break;
            case R.id.redo:
                stickerView.redo();
                break;
            case R.id.tv_eraser:
                eraserIcon.setSelected(true);
                penIcon.setSelected(false);
                //设置橡皮模式
                stickerView.setMode(StickerView.Mode.ERASER);
                break;
            case R.id.tv_pen:
                penIcon.setSelected(true);
                eraserIcon.setSelected(false);
                //设置手绘模式
                stickerView.setMode(StickerView.Mode.DRAW);
                break;
            case R.id.tv_redo:
                stickerView.redo();
                break;
            case R.id.tv_undo:
                stickerView.undo();
                break;
            case R.id.undo:
                stickerView.undo();
                break;
        }
    }

    private void showPopup() {
        int[] location = new int[2];
        categoryButton.getLocationOnScreen(location);
        int y = location[1];
        // The x offset puts the popup's right edge a quarter of the button's width past the
        // button's left edge. For example, left 900, popup width 600 and button width 160 give 900
        // − 600 + 40 = 340.
        int xoff = categoryButton.getLeft() - popupWidth + categoryButton.getWidth() / 4;
        // Centers the popup vertically on the button using its screen y. For example, y 1500,
        // button height 160 and popup height 400 give 80 + 1500 − 200 = 1380.
        int yoff = categoryButton.getHeight() / 2 + y - popupHeight / 2;
        popupWindow.showAtLocation(categoryButton, Gravity.NO_GRAVITY, xoff, yoff);
    }

    private void animateRotate(View view) {
        ObjectAnimator rotationAnimator;
        if (rotationClockwise) {
            // The direction alternates on each call, and rotationAngle follows the turn by ±135
            // each time. It is called both when the popup opens and when it is dismissed, so each
            // open and close pair gives one forward turn and one back turn.
            rotationAnimator = ObjectAnimator.ofFloat(view, "rotation", rotationAngle, rotationAngle - rotationStep);
            rotationAngle -= rotationStep;
        } else {
            rotationAnimator = ObjectAnimator.ofFloat(view, "rotation", rotationAngle, rotationAngle + rotationStep);
            rotationAngle += rotationStep;
        }
        // Each turn lasts 150 ms.
        rotationAnimator.setDuration(150);
        rotationAnimator.start();
        rotationClockwise = !rotationClockwise;
    }

    private void initPopup() {
        View contentView = View.inflate(getContext(), R.layout.item_pop_levitate_menu, null);
        // The popup is measured with unspecified specs before it is shown, so its natural size is
        // known to showPopup.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        popupWidth = contentView.getMeasuredWidth();
        popupHeight = contentView.getMeasuredHeight();
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        // The last argument makes the popup focusable, so a touch outside or the back key can
        // dismiss it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so the focusable popup dismisses on an outside touch.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        ImageView iv_rabbit = (ImageView) contentView.findViewById(R.id.iv_rabbit);
        ImageView iv_mushroom = (ImageView) contentView.findViewById(R.id.iv_mushroom);
        ImageView iv_crop = (ImageView) contentView.findViewById(R.id.iv_crop);
        ImageView iv_woman = (ImageView) contentView.findViewById(R.id.iv_woman);
        ImageView iv_other = (ImageView) contentView.findViewById(R.id.iv_other);
        ImageView iv_often = (ImageView) contentView.findViewById(R.id.iv_often);
        // All popup entries report to this fragment's onClick, which handles them by id.
        iv_rabbit.setOnClickListener(this);
        iv_mushroom.setOnClickListener(this);
        iv_crop.setOnClickListener(this);
        iv_woman.setOnClickListener(this);
        iv_other.setOnClickListener(this);
        iv_often.setOnClickListener(this);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * 画笔颜色选择
     */
    private void showBrushColorPicker() {
        ColorPickerDialogBuilder
                .with(getContext())
                .initialColor(brushColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(android.R.string.ok, new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int selectedColor, Integer[] allColors) {
                        // The new color goes into the field, the swatch and the StickerView paint,
                        // and applies to strokes drawn from then on.
                        setBrushColor(selectedColor);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .build()
                .show();
    }

    /**
     * 打开视频
     */
    private void openVideo() {
        // Tries an app that handles the video URI scheme first. If no activity can handle it, the
        // same video opens in a browser.
        Intent intentApp = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:uR_7bAJFYMY"));
        Intent intentBrowser = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=uR_7bAJFYMY"));
        try {
            startActivity(intentApp);
        } catch (ActivityNotFoundException ex) {
            startActivity(intentBrowser);
        }
    }

    private void setTextColor(int selectedColor) {
        // The field always changes, while the selected sticker changes only if it is a text
        // sticker. New text stickers take the color too.
        textColor = selectedColor;
        Sticker current = stickerView.getCurrentSticker();
        if (current != null && current instanceof TextSticker) {
            ((TextSticker) current).setTextColor(textColor);
            stickerView.replace(current);
        }
        ((GradientDrawable) textColorIcon.getDrawable()).setColor(selectedColor);
    }

    /**
     * 设置画笔颜色
     */
    private void setBrushColor(int selectedColor) {
        // The color is stored, then shown on the swatch, then passed to the StickerView paint.
        brushColor = selectedColor;
        ((GradientDrawable) brushColorIcon.getDrawable()).setColor(selectedColor);
        stickerView.setmPaintColor(brushColor);
    }

    public void setTypeface(Typeface typeface) {
        // Applies to the selected text sticker right away and to any text sticker created later.
        currentTypeface = typeface;
        Sticker current = stickerView.getCurrentSticker();
        if (current != null && current instanceof TextSticker) {
            ((TextSticker) current).setTypeface(typeface);
            stickerView.replace(current);
        }
    }

    private void showTextColorPicker() {
        ColorPickerDialogBuilder
                .with(getContext())
                .initialColor(textColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(android.R.string.ok, new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int selectedColor, Integer[] allColors) {
                        setTextColor(selectedColor);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .build()
                .show();
    }

    /**
     * 保存图片
     */
    private void saveImage() {
        // The board is rendered on the UI thread before the task starts; the task receives only
        // the finished bitmap.
        final Bitmap bitmap = stickerView.createBitmap();
        // The second argument is the previous filePath. It is stored in the task, while saveBitmap
        // always builds a new file path of its own.
        saveTask = new SaveImageTask(this, filePath);
        // On Honeycomb and later, the task runs on the thread pool executor rather than the
        // default executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
        } else {
            saveTask.execute(bitmap);
        }
    }

    public ProgressDialog createProgressDialog(String msg) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.circle_progressbar));
        // Cannot be cancelled, so the user cannot dismiss it while the file is being written.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(msg);
        return progressDialog;
    }

    /**
     * CallBack stickerView
     */
    @Override
    public void onHistoryChanged() {
        // Called by the StickerView after its history changes. Only the icons are enabled or
        // disabled; the text labels stay clickable.
        undoIcon.setEnabled(stickerView.canUndo());
        redoIcon.setEnabled(stickerView.canRedo());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A font result sets the index and applies that typeface. It then falls into the block
        // below, where request code 10 has no case, imagePath stays null and nothing more happens.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            typefaceIndex = data.getIntExtra("ChoosedTypeface", 0);
            Log.d("qlm", "重置字体");
            setTypeface(typefaces.get(typefaceIndex));
        }
        if (resultCode == Activity.RESULT_OK) {
            String imagePath = null;
            switch (requestCode) {
                case 101:
                    Uri selectedImage = data.getData();
                    // Looks up the file-system path of the picked image through the media store's
                    // data column, reading the first row of the cursor.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    if (selectedImage != null) {
                        Cursor cursor = this.getContext().getContentResolver().query(
                                selectedImage, filePathColumn, null, null, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            imagePath = cursor.getString(columnIndex);
                            cursor.close();
                            Log.v("qlm", "打开");
                        }
                    }
                    break;
                case 1:
                    // Request code 1 takes its path from the camera state helper, not from the
                    // result intent.
                    imagePath = stateHelper.getCameraPicturePath();
                    break;
            }
            if (imagePath != null) {
                // The editing step opens only when the host is MainActivity; any other host
                // ignores the picked image.
                if (getActivity() instanceof MainActivity) {
                    Log.v("qlm", "返回");
                    FaceFragment faceFragment = FaceFragment.newInstance(imagePath);
                    ((MainActivity) getActivity()).showFaceFragment(faceFragment);
                }
            }
        }
    }

    public void openCamera() {
        // The camera screen is started as a plain activity, not for a result.
        getContext().startActivity(new Intent(getActivity(), CamaraActivity.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked. An empty array, as when a request is
        // interrupted, leaves every action unrun.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 1:
                    // The camera path checks both permissions again, because this grant covers
                    // only one of the two needed.
                    if (PermissionUtils2.checkWriteStoragePermission(this) && PermissionUtils2.checkCameraPermission(this)) {
                        openCamera();
                    }
                    break;
                case 2:
                    pickImage();
                    break;
                case 3:
                    saveImage();
                    break;
                case 100:
                    // Deletes the file at selectedIndex, which was set before the dialog asked for
                    // storage permission under code 100.
                    deleteCurrentFile();
                    break;
            }
        }
    }

    /**
     * 生成保留原颜色、透明度统一为 a 的新位图
     */
    private Bitmap applyAlpha(Bitmap src, int a) {
        Bitmap bmOut = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        int R, G, B;
        int pixel;
        // The source and output buffers each hold width × height pixels, so a 960 px square needs
        // 921,600 ints per buffer.
        int[] src_pixel_buffer = new int[src.getWidth() * src.getHeight()];
        int[] dest_pixel_buffer = new int[src.getWidth() * src.getHeight()];
        src.getPixels(src_pixel_buffer, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        // Every pixel copies its red, green and blue but takes alpha a, which clamps to 0..255.
        for (int i = 0; i < src_pixel_buffer.length; i++) {
            pixel = src_pixel_buffer[i];

            R = Color.red(pixel);
            G = Color.green(pixel);
            B = Color.blue(pixel);

            // Example: with a = 1, the pixel 0xFF336699 becomes 0x01336699, with the same color
            // and alpha 1.
            dest_pixel_buffer[i] = Color.argb(a, R, G, B);
        }
        // The output has the source's size and uses ARGB_8888, so the new alpha is stored whatever
        // the source's configuration.
        bmOut.setPixels(dest_pixel_buffer, 0, bmOut.getWidth(), 0, 0, bmOut.getWidth(), bmOut.getHeight());
        return bmOut;
    }
}
