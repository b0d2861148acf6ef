package com.lordavia.avatarmaker.activitys;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lordavia.ad.AdManager;
import com.lordavia.avatarmaker.R;
import com.lordavia.avatarmaker.fragment.CutEraserFragment;
import com.lordavia.avatarmaker.fragment.FaceFragment;
import com.lordavia.avatarmaker.fragment.MakerFragment;
import com.lordavia.avatarmaker.fragment.PickerFragment;
import com.lordavia.core.base.BaseActivity;
import com.lordavia.core.base.dialog.ExitDialogFragment;

/**
 * 主界面：头像制作，以及脸部抠图、选图、擦除的流程
 */
public class MainActivity extends BaseActivity {
    private MakerFragment makerFragment;
    private FaceFragment faceFragment;
    private PickerFragment pickerFragment;
    private CutEraserFragment eraserFragment;
    /**
     * 抠出的脸，交给选图页面
     */
    private Bitmap bitmap;
    /**
     * 选中的图片，交给擦除页面
     */
    private Bitmap resultBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            makerFragment = new MakerFragment();
            // Tagged with its class name, the same tag switchTo gives to added screens, so the
            // lookup after recreation finds it.
            getSupportFragmentManager().beginTransaction().add(R.id.container, makerFragment, "MakerFragment").commit();
        } else {
            // Recreated: the fragment manager has restored the screens under their class names.
            makerFragment = (MakerFragment) getSupportFragmentManager().findFragmentByTag("MakerFragment");
            faceFragment = (FaceFragment) getSupportFragmentManager().findFragmentByTag("FaceFragment");
            pickerFragment = (PickerFragment) getSupportFragmentManager().findFragmentByTag("PickerFragment");
            eraserFragment = (CutEraserFragment) getSupportFragmentManager().findFragmentByTag("CutEraserFragment");
        }
    }

    /**
     * Hides the shown screen, removes the given ones and shows the next one, adding it if new.
     */
    private void switchTo(Fragment next, Fragment... removed) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every known screen except next is hidden, even one that is also removed, so only next
        // stays visible.
        for (Fragment fragment : new Fragment[]{makerFragment, faceFragment, pickerFragment, eraserFragment}) {
            if (fragment != null && fragment != next) {
                transaction.hide(fragment);
            }
        }
        // Null entries are skipped, so callers can pass screens that were never opened.
        for (Fragment fragment : removed) {
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        // A screen that is already added is only shown again and keeps its state, as when going
        // back from the eraser to the picker.
        if (next.isAdded()) {
            transaction.show(next);
        } else {
            // The simple class name is the tag onCreate looks up after recreation; renaming a
            // fragment class breaks that lookup.
            transaction.add(R.id.container, next, next.getClass().getSimpleName());
        }
        transaction.commit();
    }

    public void showFaceFragment(FaceFragment fragment) {
        // The fields are updated only after this call, because switchTo reads them to hide the
        // current screens and the old ones are passed for removal.
        switchTo(fragment, faceFragment, pickerFragment, eraserFragment);
        faceFragment = fragment;
        pickerFragment = null;
        eraserFragment = null;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * @param back true when coming back from the eraser to the picker already shown before;
     *             false to open a new picker for the face just cut out
     */
    public void setPickerVisible(boolean back) {
        if (back) {
            switchTo(pickerFragment, eraserFragment);
        } else {
            // The old picker is kept here so that it is removed rather than only hidden.
            PickerFragment old = pickerFragment;
            pickerFragment = new PickerFragment();
            switchTo(pickerFragment, old, eraserFragment);
        }
        // The eraser is removed in both branches.
        eraserFragment = null;
    }

    /**
     * false does nothing.
     */
    public void setFaceVisible(boolean visible) {
        if (visible) {
            switchTo(faceFragment, pickerFragment, eraserFragment);
            pickerFragment = null;
            eraserFragment = null;
        }
    }

    public void setResultBitmap(Bitmap resultBitmap) {
        this.resultBitmap = resultBitmap;
    }

    public Bitmap getResultBitmap() {
        return resultBitmap;
    }

    /**
     * @param visible false hides the picker and opens the eraser on the result bitmap
     */
    public void setMaterialVisible(boolean visible) {
        if (visible) {
            setPickerVisible(true);
        } else {
            // Each opening builds a new eraser that reads getResultBitmap; a previous eraser is
            // removed.
            CutEraserFragment old = eraserFragment;
            eraserFragment = new CutEraserFragment();
            switchTo(eraserFragment, old);
        }
    }

    /**
     * Ends the face flow on the maker screen, with the new face on the board and in the list.
     */
    public void showResult(Bitmap bitmap) {
        switchTo(makerFragment, faceFragment, pickerFragment, eraserFragment);
        faceFragment = null;
        pickerFragment = null;
        eraserFragment = null;
        makerFragment.setFaceBitmap(bitmap);
        makerFragment.refreshFaces();
    }

    /**
     * The face screen's picture view names this as its click handler.
     */
    public void picViewClick(View view) {
        if (faceFragment != null) {
            faceFragment.picViewClick(view);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes one screen at a time in reverse: eraser to picker, picker to face, face to
        // maker, then the exit dialog.
        if (eraserFragment != null) {
            setPickerVisible(true);
        } else if (pickerFragment != null) {
            setFaceVisible(true);
        } else if (faceFragment != null) {
            switchTo(makerFragment, faceFragment);
            faceFragment = null;
        } else {
            ExitDialogFragment.newInstance(AdManager.getInstance().getConfig().getExtra("exit_menu"))
                    .show(getSupportFragmentManager(), "exit");
        }
    }
}
