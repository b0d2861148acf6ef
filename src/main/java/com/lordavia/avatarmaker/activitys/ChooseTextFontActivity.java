/*
 * Lists the default typeface followed by every font file in assets/font, with the incoming index
 * marked as selected. Tapping a row returns that row's index as the result and closes the screen,
 * so asset number i comes back as index i + 1.
 */
package com.lordavia.avatarmaker.activitys;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lordavia.avatarmaker.R;
import com.lordavia.avatarmaker.adapter.FontAdapter;
import com.lordavia.core.base.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择文字字体：默认字体，然后是assets/font下的字体
 */
public class ChooseTextFontActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_font);
        // Same order as MakerFragment's typefaces, so an index means the same font in both.
        List<Typeface> fonts = new ArrayList<>();
        fonts.add(Typeface.DEFAULT);
        try {
            // If listing the assets fails, the list keeps only what was added so far, at least the
            // default font at index 0.
            for (String name : getAssets().list("font")) {
                fonts.add(Typeface.createFromAsset(getAssets(), "font/" + name));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With no extra the default font, index 0, is marked.
        int current = getIntent().getIntExtra("currentposition", 0);
        FontAdapter adapter = new FontAdapter(this, fonts);
        adapter.setSelected(current);
        adapter.setListener(new FontAdapter.FontSelectListener() {
            @Override
            public void onFontSelected(int position) {
                // Only the index is returned, so the caller must build the same font list in the
                // same order.
                setResult(RESULT_OK, new Intent().putExtra("ChoosedTypeface", position));
                finish();
            }
        });
        RecyclerView list = (RecyclerView) findViewById(R.id.recyclerview);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // Scrolls so the marked font is on screen even when it is far down the list.
        list.scrollToPosition(current);
    }
}
