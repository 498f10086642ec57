/*
 * Shows pay items from a PayItemsResult as rows of target value, description and creation time.
 * setContext must be called before rows are created, because inflation uses the stored context.
 * setResult supplies the list that every other method reads.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.model.PayItem;
import net.evretro.pandapaint.model.result.PayItemsResult;

public class PayItemAdapter extends RecyclerView.Adapter<PayItemAdapter.ViewHolder> {
    private Context context;
    private PayItemsResult result;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Appends to the result's own list and does not notify RecyclerView, so the caller must
     * refresh.
     */
    public void addItems(List<PayItem> items) {
        result.getItems().addAll(items);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        PayItem item = result.getItems().get(i);
        // Concatenating with an empty string turns the value into a String, so the CharSequence
        // overload of setText is used.
        viewHolder.countText.setText(item.getTargetValue() + "");
        viewHolder.descriptionText.setText(item.getDescription());
        viewHolder.timeText.setText(item.getCreateTime());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_pay_detail, viewGroup, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    public void setResult(PayItemsResult result) {
        this.result = result;
    }

    @Override
    public int getItemCount() {
        // Reports zero until a result with a non-null item list is set.
        if (result != null && result.getItems() != null) {
            return result.getItems().size();
        }
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView countText;
        private TextView descriptionText;
        private TextView timeText;

        public ViewHolder(View itemView) {
            super(itemView);
            countText = itemView.findViewById(R.id.textView_count);
            descriptionText = itemView.findViewById(R.id.textView_des);
            timeText = itemView.findViewById(R.id.textView_time);
        }
    }
}
