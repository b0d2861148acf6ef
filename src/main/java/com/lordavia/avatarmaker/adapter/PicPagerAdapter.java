/*
 * Supplies ViewPager pages that each show one image file from a list of paths in a zoomable
 * PhotoView, loaded through Glide. Pages are created in instantiateItem and removed in
 * destroyItem. removeItem drops a path and notifies, and getItemPosition returns POSITION_NONE, so
 * every page is rebuilt and the pages stay in line with the shortened list.
 */
package com.lordavia.avatarmaker.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lordavia.avatarmaker.R;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class PicPagerAdapter extends PagerAdapter {

    private List<String> paths;
    /**
     * Stored but never read.
     */
    private int currentPosition;
    private RequestManager glide;

    public PicPagerAdapter(Context context, List<String> paths) {
        // The Glide request manager is created once, from the constructor's context, and reused
        // for every page.
        glide = Glide.with(context);
        this.paths = paths;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPage(container, position);
    }

    public void setPosition(int position) {
        currentPosition = position;
    }

    @Override
    public int getCount() {
        return paths != null ? paths.size() : 0;
    }

    public View createPage(ViewGroup parent, int position) {
        String path = paths.get(position);
        // When the file is missing, no view is added and the container itself is returned as the
        // page object.
        if (new File(path).exists()) {
            PhotoView photoView = new PhotoView(parent.getContext());
            // The path is made into a file URI. A blank placeholder shows while the image loads,
            // and the image is scaled to fit the page.
            glide.load(Uri.parse("file://" + paths.get(position)))
                    .placeholder(R.drawable.blank_img).fitCenter().into(photoView);
            parent.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        } else {
            return parent;    // 不加载不存在的图片
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This removes the view returned by createPage, since isViewFromObject treats the page
        // object as its view.
        container.removeView((View) object);
    }

    /**
     * Returns true only when the path was removed. With a null list or a bad index, it logs and
     * returns false, and no refresh happens.
     */
    public boolean removeItem(int imagePosition) {
        boolean refresh = false;
        try {
            if (paths != null) {
                paths.remove(imagePosition);
                refresh = true;
            } else {
                Log.w("PicPagerAdapter", "remove image failed, no collection to handle removing operation.");
            }
        } catch (Exception e) {
            Log.w("PicPagerAdapter", "remove image failed, image position: " + imagePosition
                    + ", image count: " + getCount());
            Log.w("PicPagerAdapter", "detail: " + e.getMessage());
        } finally {
            if (refresh) {
                // This runs in finally but only after a successful remove, so ViewPager never
                // refreshes for a failed one.
                notifyDataSetChanged();
            }
        }
        return refresh;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager destroy and recreate every page after
        // notifyDataSetChanged, so the pages after a removed image show the paths that moved into
        // their positions.
        return POSITION_NONE;
    }
}
