/*
 * Lets the user paint white strokes on a StickerView over the source image that MainActivity
 * supplies, with undo, redo and clear. The drawing board is a fixed template asset, scaled to a
 * square that fits the screen and made almost fully transparent. The view reports history changes
 * through onHistoryChanged, which enables or disables the undo and redo buttons. Finishing saves
 * the view's rendered bitmap as a JPEG in the face directory and passes it to
 * MainActivity.showResult.
 */
package com.lordavia.avatarmaker.fragment;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordavia.ad.util.ScreenUtil;
import com.lordavia.avatarmaker.R;
import com.lordavia.avatarmaker.activitys.MainActivity;
import com.lordavia.avatarmaker.utils.AppFileUtils;
import com.lordavia.avatarmaker.utils.DisplayUtils;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CutEraserFragment extends Fragment implements View.OnClickListener, StickerView.Callback {
    private ImageView picView;
    private ImageView backButton;
    private ImageView finishButton;
    private StickerView drawView;

    private LinearLayout undoButton;
    private LinearLayout redoButton;
    private LinearLayout clearButton;
    private Bitmap sourceBitmap;
    private String templatePath;

    public CutEraserFragment() {
        // The template asset path is fixed at construction, and onCreateView loads it as the
        // drawing board.
        templatePath = "template/" + "template_00.png";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_cut_eraser, container, false);
        this.picView = (ImageView) root.findViewById(R.id.iv_pic);
        this.finishButton = (ImageView) root.findViewById(R.id.iv_finish);
        //清除
        this.clearButton = (LinearLayout) root.findViewById(R.id.clear);
        this.undoButton = (LinearLayout) root.findViewById(R.id.undo);
        this.redoButton = (LinearLayout) root.findViewById(R.id.redo);
        this.backButton = (ImageView) root.findViewById(R.id.back);
        // Called after picView is assigned, because loadSourceImage sets the image on it.
        loadSourceImage();
        drawView = (StickerView) root.findViewById(R.id.stickerView);
        //加载模板
        int maxWidth = ScreenUtil.getScreenWidth(getActivity()) - DisplayUtils.dpToPx(getContext(), 20.0F) * 2;
        Bitmap mMaskBitmap = Bitmap.createScaledBitmap(loadAssetBitmap(templatePath), maxWidth, maxWidth, false);
        // Alpha 1 out of 255 keeps the template's pixels and size but leaves it nearly invisible
        // over the photo.
        mMaskBitmap = withAlpha(mMaskBitmap, 1);

        finishButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        drawView.setBoard(mMaskBitmap);
        drawView.setmCallback(this);
        // Draw mode with a 50px white brush; undo and redo start disabled until
        // onHistoryChanged() reports history.
        drawView.setPaintwidth(50);
        drawView.setmPaintColor(Color.WHITE);
        drawView.setMode(StickerView.Mode.DRAW);
        drawView.setDraw(true);

        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        return root;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setPickerVisible(true);
                }
                break;
            case R.id.redo:
                //重做
                drawView.redo();
                break;
            case R.id.undo:
                //撤销
                drawView.undo();
                break;
            case R.id.clear:
                //清除
                drawView.clearDrawing();
                break;
            case R.id.iv_finish:
                //保存
                if (getActivity() instanceof MainActivity) {
                    // The file is written on the UI thread before showResult runs. If createBitmap
                    // returns null, nothing is saved or shown.
                    final String fileName = AppFileUtils.generateFileName("jpg");
                    File saveFile = new File(AppFileUtils.getFaceDirectory(getContext()), fileName);
                    Bitmap newResultBitmap = drawView.createBitmap();
                    if (newResultBitmap != null) {
                        AppFileUtils.saveBitmap(newResultBitmap, saveFile.getAbsolutePath());
                        ((MainActivity) getActivity()).showResult(newResultBitmap);
                    }
                }
                break;
        }
    }

    private void loadSourceImage() {
        if (getActivity() instanceof MainActivity) {
            // The source image comes only from a MainActivity host; under any other host, or when
            // no bitmap is available, picView stays empty.
            sourceBitmap = ((MainActivity) getActivity()).getResultBitmap();
        }
        if (sourceBitmap != null) {
            picView.setImageBitmap(sourceBitmap);
        }
    }

    private Bitmap loadAssetBitmap(String fileName) {
        AssetManager assets = getResources().getAssets();
        Bitmap bitmap = null;
        try {
            InputStream inputStream = assets.open(fileName);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Returns a new ARGB_8888 copy with every pixel's alpha replaced by the given value and RGB
     * kept.
     */
    private Bitmap withAlpha(Bitmap original, int alpha) {
        Bitmap transBg = Bitmap.createBitmap(
                original.getWidth(),
                original.getHeight(),
                Bitmap.Config.ARGB_8888
        );

        // The pixels before image saved
        int[] originalPixels = new int[original.getWidth() * original.getHeight()];
        // The pixels as image after saved
        int[] transPixels = new int[original.getWidth() * original.getHeight()];
        original.getPixels(originalPixels, 0, original.getWidth(), 0, 0, original
                .getWidth(), original.getHeight());

        int pixel = 0;

        // Each index is handled on its own; the arrays share row-major layout with stride equal to
        // the width, so index i maps to the same pixel in both bitmaps.
        for (int i = 0; i < transPixels.length; i++) {
            pixel = originalPixels[i];

            transPixels[i] = Color.argb(alpha, Color.red(pixel), Color.green(pixel), Color
                    .blue(pixel));
        }

        transBg.setPixels(transPixels, 0, transBg.getWidth(), 0, 0, transBg
                .getWidth(), transBg.getHeight());

        return transBg;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Called by the draw view when its history changes; refreshes the undo and redo buttons from
     * canUndo() and canRedo().
     */
    @Override
    public void onHistoryChanged() {
        // Both buttons are refreshed on every call, so after an undo the redo button becomes
        // available and after a clear both can change.
        undoButton.setEnabled(drawView.canUndo());
        redoButton.setEnabled(drawView.canRedo());
    }
}
