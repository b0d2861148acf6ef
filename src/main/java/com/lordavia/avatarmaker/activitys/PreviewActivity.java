/*
 * Shows one saved avatar, named by its path in the "BITMAP" extra, and moves that path to the end
 * of the history.
 */
package com.lordavia.avatarmaker.activitys;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.lordavia.avatarmaker.R;
import com.lordavia.avatarmaker.fragment.MakerFragment;
import com.lordavia.avatarmaker.utils.HistoryLoader;
import com.lordavia.core.base.BaseActivity;

/**
 * 预览保存的头像，并记入历史
 */
public class PreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        String path = getIntent().getStringExtra("BITMAP");
        // A picture still held in MakerFragment's cache is shown without decoding the file again.
        Bitmap bitmap = MakerFragment.bitmapCache.get(path);
        if (bitmap == null) {
            // decodeFile returns null for an unreadable file, which leaves the image view empty.
            bitmap = BitmapFactory.decodeFile(path);
        }
        ((ImageView) findViewById(R.id.iv_preview)).setImageBitmap(bitmap);
        // Only on first creation, so a rotation does not rewrite the history.
        if (savedInstanceState == null) {
            // Viewed again from the history, the picture moves to its end instead of being listed
            // twice.
            HistoryLoader history = new HistoryLoader();
            history.deleteHistory(this, path);
            history.insertHistory(this, path);
        }
    }
}
