/*
 * Shows a grid that mixes picture rows, native ad rows and a footer, using ItemAdapter's layout
 * and holder pipeline. The view type comes from the Option items in the base list, while picture
 * URLs come from the separate pics list, matched by the same position. Ad rows pass their
 * container and position to the ad from AdAdapter, and picture rows load through Glide at a square
 * size.
 */
package com.lordavia.avatarmaker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lordavia.avatarmaker.R;
import com.lordavia.avatarmaker.sticker.Option;
import com.lordavia.avatarmaker.sticker.TitledOption;
import com.lordavia.core.channel.ChannelChecker;

import java.util.List;

public class MixedAdapter extends AdAdapter {
    /**
     * Separate from the base items list: the types come from items and the pictures from pics,
     * so both must line up by position.
     */
    private List<TitledOption> pics;
    private Context context;
    /**
     * Pixel size for both the picture's layout and Glide's decode, 200 unless setSize is called
     * before binding.
     */
    private int size = 200;
    private MixedClickListener listener;
    /**
     * Nothing in this class assigns margin, so ad rows get zero side margins.
     */
    private int margin;

    public MixedAdapter(Context context, List<TitledOption> pics) {
        this.context = context;
        this.pics = pics;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public int[] getLayoutIds() {
        // The order fixes the view types: index 0 is the picture row, 1 is the native ad and 2 is
        // the banner footer.
        return new int[]{R.layout.item_pic_list, R.layout.item_native_ad, R.layout.layout_banner_footer};
    }

    @Override
    public ItemViewHolder createHolder(View v, int viewType) {
        ItemViewHolder viewHolder;
        if (viewType == 1) {
            viewHolder = new NativeAdViewHolder(v);
        } else if (viewType == 0) {
            viewHolder = new PicViewHolder(v);
        } else {
            // Type 2 and any other type get a plain holder that has nothing to bind.
            viewHolder = new ItemViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void bindHolder(final ItemViewHolder holder, int position) {
        int type = getItemViewType(position);
        // An ad row with no ad set is left as the bare inflated layout.
        if (type == 1 && getAd() != null) {
            if(!ChannelChecker.getInstance().isSpecialChannel()) {
                // The row's current params are copied into margin params so that only the side
                // margins change.
                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(holder.itemView.getLayoutParams());
                layoutParams.setMargins(margin, 0, margin, 0);
                holder.itemView.setLayoutParams(layoutParams);
                getAd().showAtPosition((ViewGroup) holder.itemView, position);
            } else {
                // Special channels show the ad in the inner container, not the whole row.
                ViewGroup group = (ViewGroup) holder.itemView.findViewById(R.id.ad_container);
                getAd().showAtPosition(group, position);
            }
        } else if (type == 0) {
            // The cast holds because createHolder makes a PicViewHolder for type 0.
            final PicViewHolder viewHolder = (PicViewHolder) holder;
            // This overwrites the holder reference set in PicViewHolder's constructor; the click
            // handler reads this position back.
            viewHolder.itemView.setTag(position);

            ViewGroup.LayoutParams params = viewHolder.pic.getLayoutParams();
            params.width = size;
            params.height = size;
            viewHolder.pic.setLayoutParams(params);

            // Index from the adapter position, so pics must be at least as long as items.
            TitledOption item = pics.get(position);
            // The title is used as the image source. The image is centre-cropped and decoded at
            // size by size, with a placeholder shown until it loads.
            Glide.with(context).load(item.getTitle()).centerCrop().override(size, size).placeholder(R.drawable.placeholder_img).into(viewHolder.pic);

            viewHolder.pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onMixedClick(v, (int) viewHolder.itemView.getTag());
                }
            });
        }
    }

    public void setListener(MixedClickListener listener) {
        this.listener = listener;
    }

    // view types index getLayoutIds(): 0 picture, 1 native ad, 2 banner footer
    @Override
    public int getLayoutType(int position) {
        // For example, a null item gives the footer (2), an enabled option gives an ad row (1),
        // and any other option gives a picture row (0).
        Option op = getItem(position);
        if (op == null) {
            return 2;
        }
        if (op.isEnabled()) {
            return 1;
        }

        return 0;
    }

    private class PicViewHolder extends ItemViewHolder {
        private ImageView pic;

        PicViewHolder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.pic);
            // The tag is replaced by the position on every bind.
            itemView.setTag(this);
        }
    }

    public interface MixedClickListener {
        void onMixedClick(View v, int position);
    }
}
