/*
 * RecyclerView that swaps places with an attached EmptyStateView. When the adapter has no items,
 * the list is GONE and the empty view is told a state; otherwise the empty view is told HIDDEN and
 * the list is VISIBLE. An AdapterDataObserver, moved to each new adapter in setAdapter, reruns
 * this check on data changes. Nothing happens until both an empty view and an adapter are set.
 */
package net.evretro.pandapaint.view.emptyview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import net.evretro.pandapaint.view.ContextMenuRecyclerView;

public class EmptyRecyclerView extends ContextMenuRecyclerView {

    private EmptyStateView emptyView;

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only changes that can alter the item count are handled; range changes and moves keep the
     * count and are not overridden.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {

        public void onChanged() {
            checkIfEmpty();
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    private void checkIfEmpty() {
        // Data changes always request NO_DATA, so an empty adapter that reports a change asks the
        // empty view for NO_DATA even after setError or setLoading.
        setEmptyState(NO_DATA_TYPE.NO_DATA);
    }

    private void setEmptyState(NO_DATA_TYPE type) {
        if (emptyView != null && getAdapter() != null) {
            int itemCount = getAdapter().getItemCount();
            boolean noData = itemCount == 0;
            if (noData) {
                emptyView.showType(type);
            } else {
                emptyView.showType(NO_DATA_TYPE.HIDDEN);
            }
            setVisibility(noData ? GONE : VISIBLE);
        }
    }

    public void reset() {
        setEmptyState(NO_DATA_TYPE.HIDDEN);
    }


    @Override
    public void setAdapter(Adapter adapter) {
        final Adapter oldAdapter = getAdapter();
        // The old adapter must stop notifying this view once it is replaced.
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        // A new adapter may already be empty without firing any event, so the state is checked at
        // once.
        checkIfEmpty();
    }

    public void setEmpty() {
        setEmptyState(NO_DATA_TYPE.NO_DATA);
    }

    public void setEmptyView(EmptyStateView ev) {
        emptyView = ev;
    }

    public void setError() {
        setEmptyState(NO_DATA_TYPE.ERROR);
    }

    public void setLoading() {
        setEmptyState(NO_DATA_TYPE.LOADING);
    }

}
