/*
 * Shows mask thumbnails in a grid or list at a fixed square size, with an overlay tint marking one
 * selected index. setSelected moves the tint by notifying the old and new rows. Taps on the
 * picture report the row position to an optional MaskClickListener.
 */
package com.lordavia.avatarmaker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lordavia.avatarmaker.R;
import com.lordavia.avatarmaker.sticker.MaskItem;
import com.lordavia.avatarmaker.utils.DisplayUtils;

import java.util.List;

public class MaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts at 0, so the first mask is tinted until setSelected is called.
     */
    private int selected;
    private List<MaskItem> masks;
    private Context context;
    private MaskClickListener listener;
    private int size;

    public MaskAdapter(Context context, List<MaskItem> masks) {
        this.masks = masks;
        this.context = context;
        // 80dp converted to pixels for the current screen density; every thumbnail is forced to
        // this width and height.
        size = DisplayUtils.dpToPx(context, 80.0F);
    }

    /**
     * An equal value is ignored. Otherwise both rows are notified so the old one loses the tint
     * and the new one gains it.
     */
    public void setSelected(int selected) {
        if (this.selected != selected) {
            notifyItemChanged(this.selected);
            this.selected = selected;
            notifyItemChanged(selected);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mask_list, parent, false);
        return new MaskViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MaskViewHolder viewHolder = (MaskViewHolder) holder;
        // The position is stored on the row and read at click time, so a recycled holder reports
        // the position of its latest bind.
        viewHolder.itemView.setTag(position);

        // The layout params are rewritten on every bind, so the inflated layout's own size never
        // applies to the picture.
        ViewGroup.LayoutParams params = viewHolder.pic.getLayoutParams();
        params.width = size;
        params.height = size;
        viewHolder.pic.setLayoutParams(params);

        MaskItem item = masks.get(position);
        viewHolder.pic.setImageResource(item.getResId());

        if (position == selected) {
            viewHolder.mask.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent_custom));
        } else {
            // A transparent background clears the overlay on recycled views.
            viewHolder.mask.setBackgroundColor(Color.TRANSPARENT);
        }


        // Only the picture is clickable, not the whole row or the overlay.
        viewHolder.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onMaskClick((Integer) viewHolder.itemView.getTag());
            }
        });
    }

    public void setListener(MaskClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return masks == null ? 0 : masks.size();
    }

    public static class MaskViewHolder extends RecyclerView.ViewHolder {
        private ImageView pic;
        private View mask;


        MaskViewHolder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.pic);
            mask = itemView.findViewById(R.id.mask);
        }
    }

    public interface MaskClickListener {
        void onMaskClick(int position);
    }
}
