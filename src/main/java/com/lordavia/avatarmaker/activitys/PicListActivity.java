/*
 * Shows every file in the app directory as a swipeable page, newest name first, with a depth
 * transition. The delete button removes the page in view, together with its file, its media entry
 * and its history entry.
 */
package com.lordavia.avatarmaker.activitys;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lordavia.avatarmaker.R;
import com.lordavia.avatarmaker.adapter.PicPagerAdapter;
import com.lordavia.avatarmaker.utils.AppFileUtils;
import com.lordavia.avatarmaker.utils.HistoryLoader;
import com.lordavia.avatarmaker.view.DepthPageTransformer;
import com.lordavia.core.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 浏览保存的图片，可删除当前图片
 */
public class PicListActivity extends BaseActivity implements View.OnClickListener {
    private final List<String> paths = new ArrayList<>();
    private ViewPager pager;
    private PicPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_list);
        File directory = AppFileUtils.getAppDirectory();
        // A missing directory or a failed listing leaves paths empty, and the pager then has no
        // pages.
        File[] files = directory == null ? null : directory.listFiles();
        if (files != null) {
            for (File file : files) {
                paths.add(file.getPath());
            }
        }
        // File names are save times, so the newest picture comes first.
        Collections.sort(paths, Collections.<String>reverseOrder());
        pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setPageTransformer(true, new DepthPageTransformer());
        adapter = new PicPagerAdapter(this, paths);
        pager.setAdapter(adapter);
        findViewById(R.id.btn_delete).setOnClickListener(this);
    }

    /**
     * Deletes the shown picture: its file, its media entry, its history entry and its page.
     */
    @Override
    public void onClick(View v) {
        int position = pager.getCurrentItem();
        // When paths is empty the current item is 0, which fails this test, so a tap does nothing.
        if (position < paths.size()) {
            String path = paths.get(position);
            // The result of delete is ignored; the media and history entries are removed whether
            // or not the file went.
            new File(path).delete();
            AppFileUtils.deleteMediaFile(this, path);
            new HistoryLoader().deleteHistory(this, path);
            // Removes the page at the same position from the adapter.
            adapter.removeItem(position);
        }
    }
}
