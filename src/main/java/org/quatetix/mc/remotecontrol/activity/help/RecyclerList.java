/*
 * Sets up a RecyclerView to show a list of items in a linear layout, each row inflated from one
 * layout resource. Callers supply a ViewBinding that fills each row and an optional
 * OnItemClickListener. One shared click listener maps a tapped row back to its adapter position
 * and data item. Nothing is shown until init attaches the adapter and the layout manager.
 */
package org.quatetix.mc.remotecontrol.activity.help;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.quatetix.mc.remotecontrol.widget.support.SpacingItemDecoration;

public class RecyclerList<DATA> {

    private final OnItemClickListener<DATA> mOnDataItemClickListener;
    private final ViewBinding<DATA> mViewBinding;

    private final View.OnClickListener mOnItemClickListener;
    private final RecyclerView mRecycler;

    private final LayoutInflater mInflater;
    private final int mItemLayoutResId;

    public RecyclerList(RecyclerView recycler, int itemLayoutResId, ViewBinding<DATA> viewBinding, OnItemClickListener<DATA> onDataItemClickListener) {
        this.mRecycler = recycler;
        this.mItemLayoutResId = itemLayoutResId;
        this.mViewBinding = viewBinding;
        this.mInflater = LayoutInflater.from(this.mRecycler.getContext());
        this.mOnDataItemClickListener = onDataItemClickListener;
        // Example: a tap on a row whose adapter position is unknown gives -1, getItem returns
        // null, and the listener receives position -1 with null data.
        this.mOnItemClickListener = view -> {
            if (this.mOnDataItemClickListener == null) return;
            int position = this.mRecycler.getChildAdapterPosition(view);
            // The adapter is read at tap time; with no adapter attached yet, the tap is ignored.
            ViewAdapter adapter = (ViewAdapter)this.mRecycler.getAdapter();
            if (adapter == null) return;
            DATA item = adapter.getItem(position);
            this.mOnDataItemClickListener.onItemClick(view, position, item);
        };
    }

    public RecyclerList<DATA> init(List<DATA> dataList, boolean vertical) {
        // Each init call adds another spacing decoration, so calling it twice on one RecyclerView
        // stacks them.
        this.mRecycler.addItemDecoration(new SpacingItemDecoration(0, 2));
        this.mRecycler.setAdapter(new ViewAdapter(dataList));
        this.mRecycler.setLayoutManager(new LinearLayoutManager(this.mRecycler.getContext(), vertical ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL, false));
        return this;
    }

    private class ViewAdapter extends RecyclerView.Adapter<ViewHolder> {

        private final List<DATA> mDataList;

        public ViewAdapter(List<DATA> dataList) {
            // The adapter reads the caller's list directly rather than a copy.
            this.mDataList = dataList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = mInflater.inflate(mItemLayoutResId, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The listener is set on every bind because holders are recycled between positions;
            // the position is looked up at tap time, not taken from this bind.
            holder.itemView.setOnClickListener(mOnItemClickListener);
            mViewBinding.bindingValue(holder, getItem(position), position);
        }

        @Override
        public int getItemCount() {
            // A null list shows as empty.
            return null == this.mDataList ? 0 : this.mDataList.size();
        }

        private DATA getItem(int position) {
            // Lookups that are out of range or on a null list give null instead of throwing, so
            // the ViewBinding and the click listener must accept null data.
            if (null == this.mDataList || position < 0 || position >= this.mDataList.size()) {
                return null;
            }
            return this.mDataList.get(position);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface ViewBinding<DATA> {
        void bindingValue(ViewHolder holder, DATA data, int position);
    }

    public interface OnItemClickListener<DATA> {
        void onItemClick(View view, int position, DATA data);
    }

}
