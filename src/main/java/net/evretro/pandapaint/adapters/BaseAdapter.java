/*
 * Generic RecyclerView adapter that holds a caller-supplied list by reference and a layout
 * resource id. onCreateViewHolder inflates that layout and hands the view to the subclass's
 * createViewHolder. None of the list methods notify the adapter, so callers must refresh it after
 * changes. getItemCount, isEmpty and clearItems handle a null list, but addAllItems and removeItem
 * need setItems to have supplied one.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context context;
    protected List<T> items;
    private int layoutRes;
    protected View.OnClickListener clickListener;

    public BaseAdapter(@LayoutRes int i) {
        this.layoutRes = i;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Forces the view to be clickable and attaches the listener held at this moment, so
     * setClickListener must be called before views are bound.
     */
    protected void bindClick(@NonNull View view) {
        if (!view.isClickable()) {
            view.setClickable(true);
        }
        view.setOnClickListener(this.clickListener);
    }

    public void addAllItems(List<T> list) {
        // Appends to the caller's list object itself, because setItems stores the reference it is
        // given.
        this.items.addAll(list);
    }

    public void clearItems() {
        if (this.items != null) {
            this.items.clear();
        }
    }

    public boolean isEmpty() {
        if (this.items == null || this.items.isEmpty()) {
            return true;
        }
        return false;
    }

    public void removeItem(T m) {
        this.items.remove(m);
    }

    public void setItems(List<T> list) {
        this.items = list;
    }

    public void setClickListener(View.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    @Override
    public int getItemCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    @Override
    @NonNull
    public VH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(this.layoutRes, viewGroup, false));
    }

    protected abstract VH createViewHolder(View view);

    public BaseAdapter(Context context) {
        this.context = context;
    }

    public BaseAdapter(Context context, @LayoutRes int i) {
        this.context = context;
        this.layoutRes = i;
    }
}
