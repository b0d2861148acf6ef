/*
 * Lists the saved avatars with one native ad row at the top and a banner footer at the bottom, all
 * through one MixedAdapter. A native list ad is created from the "item_list" config entry, asked
 * for one ad, and refreshes row 0 through its count listener when that changes. Clicking a row
 * opens PreviewActivity with that row's path, and onDestroy resets the ad.
 */
package com.lordavia.avatarmaker.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.base.BaseNativeListAd;
import com.lordavia.ad.base.NativeCallbacks;
import com.lordavia.ad.util.ScreenUtil;
import com.lordavia.avatarmaker.R;
import com.lordavia.avatarmaker.adapter.MixedAdapter;
import com.lordavia.avatarmaker.sticker.TitledOption;
import com.lordavia.avatarmaker.utils.HistoryLoader;
import com.lordavia.core.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录：保存过的头像，一行原生广告，底部横幅
 */
public class HistoryActivity extends BaseActivity {
    private BaseNativeListAd nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // Rows: the native ad first, the saved pictures, then the banner footer (null).
        final List<TitledOption> rows = new ArrayList<>();
        // Fills rows with the stored pictures before the ad and footer rows are inserted around
        // them.
        new HistoryLoader().loadHistory(this, rows);
        TitledOption adRow = new TitledOption(null);
        adRow.setEnabled(true);
        // Inserting at 0 shifts every picture down by one. With 3 pictures, rows becomes ad at 0,
        // pictures at 1 to 3, and the null footer at 4.
        rows.add(0, adRow);
        rows.add(null);

        final MixedAdapter adapter = new MixedAdapter(this, rows);
        adapter.setItems(rows);
        adapter.setSize(ScreenUtil.getScreenWidth(this));
        adapter.setListener(new MixedAdapter.MixedClickListener() {
            @Override
            public void onMixedClick(View v, int position) {
                Intent intent = new Intent(HistoryActivity.this, PreviewActivity.class);
                // The position counts the ad row, so it indexes rows directly and not the picture
                // list alone.
                intent.putExtra("BITMAP", rows.get(position).getTitle());
                startActivity(intent);
            }
        });
        nativeAd = AdManager.getInstance().createNativeListAd(this, AdManager.getInstance().getConfig().getExtra("item_list"));
        // The ad row is bound again once the ad has loaded.
        nativeAd.setListener(new NativeCallbacks.NativeCountListener() {
            @Override
            public void onCountChanged(int newCount) {
                adapter.notifyItemChanged(0);
            }
        });
        // Asks for one ad with no container; the adapter receives the ad object and shows it in
        // row 0.
        nativeAd.loadAd(null, 1);
        adapter.setAd(nativeAd);

        RecyclerView list = (RecyclerView) findViewById(R.id.recyclerview);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Resets the ad before the activity's own teardown runs.
        nativeAd.reset();
        super.onDestroy();
    }
}
