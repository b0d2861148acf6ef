/*
 * Lists captions as single text rows and reports a tapped row's position to an optional
 * ReferenceClickListener. The adapter keeps the caller's list object and builds one holder type
 * from one layout. Each bind sets the text, stores the position on the row and attaches a click
 * handler that reads that position back.
 */
package com.lordavia.avatarmaker.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.avatarmaker.R;
import com.lordavia.avatarmaker.sticker.Caption;

import java.util.List;

public class ReferenceAdapter extends RecyclerView.Adapter {
    private List<Caption> items;
    private ReferenceClickListener listener;



    public ReferenceAdapter(List<Caption> captions) {
        // Only the reference is stored, so later changes to the caller's list show here after a
        // notify.
        items = captions;

        // This reads the list's size, so a null captions list throws right here.
        Log.d("devtag888",""+items.size());

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ReferenceViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ReferenceViewHolder createHolder(ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_reference_list, parent, false);
        return new ReferenceViewHolder(view);
    }

    public void bindHolder(final ReferenceViewHolder holder, int position) {
        Caption caption = items.get(position);

        // The click handler reads this tag, so a recycled row reports the position of its latest
        // bind.
        holder.itemView.setTag(position);

        holder.title.setText(caption.getText());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onReferenceClick((int) holder.itemView.getTag());
            }
        });
    }

    public void setListener(ReferenceClickListener listener) {
        this.listener = listener;
    }



    @Override
    public int getItemCount() {
        // There is no null check, and the constructor has already dereferenced the list.
        return items.size();
    }

    static  class ReferenceViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public ReferenceViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_reference);

        }
    }

    public interface ReferenceClickListener {
        void onReferenceClick(int position);
    }
}
