/*
 * ViewHolder used by ItemAdapter. It looks up child views with a typed cast and wires the row's
 * click and long-click callbacks to a position that is fixed when the row is bound.
 */
package com.lordavia.avatarmaker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Use the input view id to find the view.
     */
    protected <V extends View> V findView(int viewId) {
        // The cast is unchecked, so the caller's assignment type must match the view's real class.
        return (V) itemView.findViewById(viewId);
    }

    public interface ClickListener {
        void onItemClick(View v, int position);
    }

    public interface LongClickListener {
        boolean onItemLongClick(View v, int position);
    }

    public void setClickListener(final ClickListener clickListener, final int pos) {
        // A null listener clears any earlier one, so a recycled row does not fire the callback
        // from its previous bind.
        if (clickListener == null) {
            itemView.setOnClickListener(null);
        } else {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured at bind time, and it stays stale if items
                    // move without a rebind.
                    clickListener.onItemClick(v, pos);
                }
            });
        }
    }

    public void setLongClickListener(final LongClickListener longClickListener, final int pos) {
        if (longClickListener == null) {
            itemView.setOnLongClickListener(null);
        } else {
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The callback's return value decides whether the long press counts as
                    // consumed.
                    return longClickListener.onItemLongClick(v, pos);
                }
            });
        }
    }
}
