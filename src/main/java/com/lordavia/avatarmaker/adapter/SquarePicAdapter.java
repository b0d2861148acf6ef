/*
 * Shows a grid of square picture thumbnails. A path that exists on disk is loaded as a file and
 * gets a visible delete button; any other path is treated as a bundled asset, with the delete
 * button hidden. Taps on the picture and on the delete button go to the same PicActionListener,
 * and both report the position stored on the row. Long presses go to a separate
 * PicLongClickListener.
 */
package com.lordavia.avatarmaker.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lordavia.avatarmaker.R;
import com.lordavia.avatarmaker.utils.DisplayUtils;

import java.io.File;
import java.util.List;

public class SquarePicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<String> paths;
    private Context context;
    private PicActionListener clickListener;
    private PicLongClickListener longClickListener;
    /**
     * This value is used for both the thumbnail's layout size and Glide's decode size.
     */
    private int size;

    public SquarePicAdapter(Context context, List<String> paths) {
        this.paths = paths;
        this.context = context;
        // Defaults to 80dp in pixels; setSize replaces it, and rows bound afterwards use the new
        // value.
        this.size = DisplayUtils.dpToPx(context, 80.0F);
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_square_pic, parent, false);
        return new SquarePicAdapter.SquarePicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SquarePicAdapter.SquarePicViewHolder viewHolder = (SquarePicAdapter.SquarePicViewHolder) holder;
        // The position is stored on the row, and all three handlers below read it back at event
        // time.
        viewHolder.itemView.setTag(position);

        final String path = paths.get(position);
        // The params are rewritten on every bind, so a size change applies as rows rebind.
        ViewGroup.LayoutParams params = viewHolder.pic.getLayoutParams();
        params.width = size;
        params.height = size;
        viewHolder.pic.setLayoutParams(params);

        // pictures on disk can be deleted, the bundled asset pictures cannot
        if(new File(path).exists()) {
            viewHolder.delete.setVisibility(View.VISIBLE);
            Glide.with(context).load("file:///" + path).override(size, size).centerCrop().into(viewHolder.pic);
        } else {
            viewHolder.delete.setVisibility(View.GONE);
            Glide.with(context).load(Uri.parse("file:///android_asset/" + path))
                    .override(size, size).placeholder(R.drawable.placeholder_img).centerCrop().into(viewHolder.pic);
        }

        // With no listener set, taps do nothing.
        viewHolder.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onPicClick((Integer) viewHolder.itemView.getTag());
            }
        });
        viewHolder.pic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onPicLongClick((Integer) viewHolder.itemView.getTag());
                }
                // Returning false leaves the long press unconsumed, so the view may also deliver a
                // normal click when the press ends.
                return false;
            }
        });
        // The delete button shares clickListener with picture taps but calls onPicDelete instead.
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onPicDelete((Integer) viewHolder.itemView.getTag());
                }
            }
        });
    }

    /**
     * This sets only the click and delete listener; longClickListener is left unchanged.
     */
    public void setListener(PicActionListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return paths == null ? 0 : paths.size();
    }

    public static class SquarePicViewHolder extends RecyclerView.ViewHolder {
        private ImageView pic;
        private ImageView delete;

        SquarePicViewHolder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.pic);
            delete = (ImageView) itemView.findViewById(R.id.delete);
        }
    }

    public interface PicActionListener {
        void onPicClick(int position);
        void onPicDelete(int position);
    }

    public interface PicLongClickListener {
        void onPicLongClick(int position);
    }
}
