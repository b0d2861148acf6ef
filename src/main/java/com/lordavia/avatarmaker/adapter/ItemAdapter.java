/*
 * Base for RecyclerView adapters whose rows come from a shared items list, with layouts and
 * holders supplied by subclasses. RecyclerView asks for a view type, and getLayoutType answers.
 * createItemHolder turns that type into an index into getLayoutIds, inflates the layout and hands
 * it to createHolder. Binding runs the subclass's bindHolder and then attaches the shared click
 * and long-click listeners with the bound position.
 */
package com.lordavia.avatarmaker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemAdapter extends RecyclerView.Adapter {
    private int selectedPosition = -1;
    // the items.
    protected ArrayList items = new ArrayList();
    /**
     * Neither listener is assigned in this class; they are passed to each holder on every bind,
     * and a null one clears the holder's listener.
     */
    protected ItemViewHolder.ClickListener clickListener;
    protected ItemViewHolder.LongClickListener longClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * The cast is unchecked: the caller's target type decides T, and a mismatch fails with
     * ClassCastException where the result is assigned.
     */
    public <T> T getItem(int position) {
        return (T) items.get(position);
    }

    /**
     * Replaces the items with the given list; a null list leaves it empty.
     */
    public void setItems(List list) {
        // setItems does not notify RecyclerView, so callers must refresh the view themselves.
        items.clear();
        if (list == null) {
            return;
        }
        items.addAll(list);
    }

    @Override
    public int getItemViewType(int position) {
        return getLayoutType(position);
    }

    /**
     * Creates the ItemViewHolder for the given view type, which also picks the layout.
     */
    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // A negative type, a null layout array or an empty one all return null instead of a
        // holder.
        if (viewType < 0) {
            return null;
        }

        if (getLayoutIds() == null) {
            return null;
        }

        int[] layoutIds = getLayoutIds();

        if (layoutIds.length < 1) {
            return null;
        }

        // With a single layout every type shares it. Otherwise the type is the index, so type 2
        // with three ids inflates ids[2], and a type at or past the array length throws.
        int layoutId = layoutIds.length == 1 ? layoutIds[0] : layoutIds[viewType];

        final View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return createHolder(view, viewType);
    }

    /**
     * bind the ItemViewHolder and the position.
     */
    public void bindItem(ItemViewHolder holder, int position) {
        // Any exception while binding is printed and swallowed. If bindHolder throws, the
        // listeners below are not reattached for that row.
        try {
            bindHolder(holder, position);

            holder.setClickListener(clickListener, position);
            holder.setLongClickListener(longClickListener, position);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract ItemViewHolder createHolder(View v, int viewType);

    public abstract void bindHolder(ItemViewHolder holder, int position);

    public abstract int getLayoutType(int position);

    public abstract int[] getLayoutIds();

    @Override
    public int getItemCount() {
        return items.size();
    }
}
