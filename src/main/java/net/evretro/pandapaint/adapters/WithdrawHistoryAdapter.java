/*
 * Lists withdrawal records with amount, destination text, normalized time and status. The amount
 * format and description depend on toType (1, 2 or 3), and the status text depends on status (1, 2
 * or 3), with all of these strings coming from StringDecoder. It uses the BaseAdapter constructor
 * that takes only a layout.
 */
package net.evretro.pandapaint.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.net.bean.WithdrawHistoryBean;
import net.evretro.pandapaint.utils.DateTimeUtils;

public class WithdrawHistoryAdapter extends BaseAdapter<WithdrawHistoryBean.DataBean, WithdrawHistoryAdapter.ViewHolder> {

    public WithdrawHistoryAdapter() {
        super(R.layout.item_withdraw_history);
    }

    @Override
    protected ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        WithdrawHistoryBean.DataBean dataBean = items.get(position);

        // Only toType 2 casts the amount to int, dropping any fractional part, e.g. 12.5 becomes
        // 12; types 1 and 3 keep the full value. Any other toType leaves both views unchanged.
        if (dataBean.getToType() == 1) {
            holder.countText.setText(StringDecoder.decode("") + dataBean.getAmount() + StringDecoder.decode(""));
            holder.descriptionText.setText(StringDecoder.decode(""));
        } else if (dataBean.getToType() == 2) {
            holder.countText.setText(StringDecoder.decode("") + (int) dataBean.getAmount() + StringDecoder.decode(""));
            holder.descriptionText.setText(StringDecoder.decode(""));
        } else if (dataBean.getToType() == 3) {
            holder.countText.setText(StringDecoder.decode("") + dataBean.getAmount() + StringDecoder.decode(""));
            holder.descriptionText.setText(StringDecoder.decode(""));
        }

        holder.timeText.setText(DateTimeUtils.normalizeDate(dataBean.getCreateTime()));

        // status starts as a blank literal, so a status outside 1 to 3 still sets the view and
        // clears text left by a recycled row.
        String status = "";
        if (dataBean.getStatus() == 1) {
            status = StringDecoder.decode("");
        } else if (dataBean.getStatus() == 2) {
            status = StringDecoder.decode("");
        } else if (dataBean.getStatus() == 3) {
            status = StringDecoder.decode("");
        }

        holder.statusText.setText(status);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView countText, descriptionText, timeText, statusText;

        public ViewHolder(View view) {
            super(view);
            countText = (TextView) view.findViewById(R.id.textView_count);
            descriptionText = (TextView) view.findViewById(R.id.textView_des);
            timeText = (TextView) view.findViewById(R.id.textView_time);
            statusText = (TextView) view.findViewById(R.id.textView_status);
        }

    }
}
