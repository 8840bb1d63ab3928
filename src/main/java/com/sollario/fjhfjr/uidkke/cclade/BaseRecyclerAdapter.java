/*
 * Gives RecyclerView a list-backed adapter where subclasses only build a holder in
 * createViewHolder and fill it in bindItem. onCreateViewHolder first stores the parent's context,
 * so inflateView works inside createViewHolder, then wires the click listeners onto the new
 * holder's item view. Listeners are read when a holder is created, so they must be set before rows
 * are created to reach every row.
 */
package com.sollario.fjhfjr.uidkke.cclade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class BaseRecyclerAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public OnItemLongClickListener onItemLongClickListener;
    public OnItemClickListener onItemClickListener;
    public Context context;
    /**
     * May be null, in which case getItemCount reports 0; onBindViewHolder indexes it directly.
     */
    public List<T> items;

    public BaseRecyclerAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Forces the row to full parent width and content height, replacing what the inflated root
     * had, then attaches only the listeners set at this moment. Clicks report
     * holder.getLayoutPosition() read at click time, so a row that has moved reports its current
     * position.
     */
    public final void setItemListeners(final K holder) {
        if (holder == null) {
            return;
        }
        final View itemView = holder.itemView;
        if (itemView == null) {
            return;
        }
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        if (getOnItemClickListener() != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getOnItemClickListener().onItemClick(BaseRecyclerAdapter.this, view, holder.getLayoutPosition());
                }
            });
        }

        if (getOnItemLongClickListener() != null) {
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return getOnItemLongClickListener().onItemLongClick(BaseRecyclerAdapter.this, view, holder.getLayoutPosition());
                }
            });
        }
    }

    public BaseRecyclerAdapter.OnItemLongClickListener getOnItemLongClickListener() {
        return onItemLongClickListener;
    }

    public BaseRecyclerAdapter.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        K holder = createViewHolder();
        setItemListeners(holder);
        return holder;
    }

    /**
     * Inflates with no parent, so the XML root's layout parameters are dropped and
     * setItemListeners supplies the row's own. Needs context, which is null before the first
     * onCreateViewHolder.
     */
    public View inflateView(int resId) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        return layoutInflater.inflate(resId, null);
    }


    @Override
    public void onBindViewHolder(K holder, int position) {
        bindItem(holder, items.get(position), position);
    }

    public abstract K createViewHolder();

    public abstract void bindItem(K holder, T item, int position);

    /**
     * Interface definition for a callback to be invoked when an item in the
     * RecyclerView has been clicked.
     */
    public interface OnItemClickListener {
        /**
         * Called when a view has been clicked.
         *
         * @param parent   The adapter where the click happened.
         * @param view     The view that was clicked.
         * @param position The position of the view in the adapter.
         */
        void onItemClick(BaseRecyclerAdapter parent, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseRecyclerAdapter parent, View view, int position);
    }


}
