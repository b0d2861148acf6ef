/*
 * Hosts the photo flow in a single container. PhotoFragment is shown first, and showPreview
 * replaces it with CamaraPreviewFragment on the back stack, which popPhotoFragment undoes. The
 * photo field is the hand-off between them: setPhoto stores the captured bitmap and getBitmap
 * returns it to the preview.
 */
package com.lordavia.avatarmaker.activitys;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.lordavia.avatarmaker.R;
import com.lordavia.avatarmaker.fragment.CamaraPreviewFragment;
import com.lordavia.avatarmaker.fragment.PhotoFragment;
import com.lordavia.core.base.BaseActivity;

/**
 * 拍照：相机页面，拍照后进入预览页面
 */
public class CamaraActivity extends BaseActivity {
    /**
     * 拍好的照片，交给预览页面
     */
    private Bitmap photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camara);
        // On recreation the fragment manager restores the shown fragment itself, so adding another
        // would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new PhotoFragment()).commit();
        }
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public Bitmap getBitmap() {
        return photo;
    }

    /**
     * The preview replaces the camera, which is released until the preview is popped.
     */
    public void showPreview() {
        // Without addToBackStack, neither popPhotoFragment nor the back key could return to the
        // camera.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new CamaraPreviewFragment())
                .addToBackStack(null).commit();
    }

    /**
     * Goes back from the preview to the camera.
     */
    public void popPhotoFragment(boolean immediate) {
        // popBackStackImmediate runs the pop before returning; popBackStack only queues it.
        if (immediate) {
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }
}
