/*
 * Shows a list of typefaces, one row per font, with each row's name drawn in its own typeface. One
 * index is tracked as the selection and painted in the accent colour; all other rows use the main
 * text colour. A tap reports the row's position to an optional FontSelectListener. The listener
 * decides what to do with that position, and the list only changes its highlight when setSelected
 * is called.
 */
package com.lordavia.avatarmaker.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.avatarmaker.R;

import java.util.List;

public class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Typeface> fonts;
    private Context context;
    private FontSelectListener listener;
    /**
     * Starts at 0, so the first font is highlighted until setSelected is called.
     */
    private int selected;

    public FontAdapter(Context context, List<Typeface> fonts) {
        this.fonts = fonts;
        this.context = context;
    }

    /**
     * Passing the current value does nothing. Otherwise both the old and the new position are
     * notified, so each row rebinds and recolours in onBindViewHolder.
     */
    public void setSelected(int selected) {
        if (this.selected != selected) {
            notifyItemChanged(this.selected);
            notifyItemChanged(selected);
            this.selected = selected;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_font_list, parent, false);
        return new FontAdapter.FontViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FontAdapter.FontViewHolder viewHolder = (FontAdapter.FontViewHolder) holder;
        // The position is stored on the row and read back at click time, so a recycled holder
        // reports the position it was last bound to.
        viewHolder.itemView.setTag(position);

        Typeface font = fonts.get(position);
        viewHolder.name.setTypeface(font);

        // Both branches set a colour because holders are reused, and a recycled row would
        // otherwise keep its accent colour.
        if (selected == position) {
            viewHolder.name.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        } else {
            viewHolder.name.setTextColor(ContextCompat.getColor(context, R.color.main_text_color));
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (listener != null)
                    listener.onFontSelected((Integer) viewHolder.itemView.getTag());
            }
        });
    }

    public void setListener(FontSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty. A non-null list is indexed directly, so it must not shrink
        // without a notify call.
        return fonts == null ? 0 : fonts.size();
    }

    public static class FontViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private ImageView check;

        FontViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_font);
            check = (ImageView) itemView.findViewById(R.id.choice);
        }
    }

    public interface FontSelectListener {
        void onFontSelected(int position);
    }
}
