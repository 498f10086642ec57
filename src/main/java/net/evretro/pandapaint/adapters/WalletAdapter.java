/*
 * Lists payment methods as selectable rows and reports the chosen method's type code. Each
 * PayTypeItem maps a type code to an icon and a label. Tapping a row clears every item's selected
 * flag, selects that row's item and redraws the list, so exactly one item is selected after a tap.
 * Selection shows as a check icon and as a bordered background whose stroke colour follows the
 * view's selected state.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.DensityUtils2;

public class WalletAdapter extends BaseAdapter<WalletAdapter.PayTypeItem, WalletAdapter.ViewHolder> {

    public WalletAdapter(Context context) {
        super(context, R.layout.item_pay_type);
    }

    /**
     * Builds a state list with a 1dp stroke and 4dp corners: colorAccent when the view is
     * selected, all_line_gray otherwise. The empty state set is added last because
     * StateListDrawable uses the first matching entry, and an empty set matches every state.
     */
    private StateListDrawable createSelectorBackground() {
        StateListDrawable drawable = new StateListDrawable();
        GradientDrawable gradientDrawable1 = new GradientDrawable();
        gradientDrawable1.setStroke(DensityUtils2.dpToPx(1.0F), ThemeUtils.resolveAttrFromContext(context, R.attr.all_line_gray).data);
        gradientDrawable1.setCornerRadius(DensityUtils2.dpToPx(4.0F));
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setStroke(DensityUtils2.dpToPx(1.0F), ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data);
        gradientDrawable2.setCornerRadius(DensityUtils2.dpToPx(4.0F));
        drawable.addState(new int[]{android.R.attr.state_selected}, gradientDrawable2);
        drawable.addState(new int[]{}, gradientDrawable1);

        return drawable;
    }

    private void clearSelection() {

        for (int i = 0; i < items.size(); i++) {
            items.get(i).selected = false;
        }
    }

    @Override
    protected ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    /**
     * Returns the type of the first selected item in list order, or 1 when no item is selected.
     * items must be set before this is called.
     */
    public int getSelectedPayType() {

        for (int i = 0; i < items.size(); i++) {

            if (items.get(i).selected) {

                return items.get(i).type;
            }
        }

        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PayTypeItem item = items.get(position);
        holder.iconView.setImageResource(item.iconResId);
        holder.typeText.setText(item.label);

        // The listener captures this row's item. notifyDataSetChanged rebinds every row, so the
        // previously selected row loses its check icon and accent border.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clearSelection();
                item.selected = true;
                notifyDataSetChanged();
            }
        });

        if (item.selected) {
            holder.selectedIconView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIconView.setVisibility(View.GONE);
        }

        // A fresh selector is built on each bind, so every row owns its drawable and setSelected
        // alone switches the stroke colour.
        holder.itemView.setBackground(createSelectorBackground());
        holder.itemView.setSelected(item.selected);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public ImageView iconView, selectedIconView;
        public TextView typeText;

        public ViewHolder(View view) {
            super(view);
            rootView = view;
            iconView = (ImageView) view.findViewById(R.id.iv_head);
            selectedIconView = (ImageView) rootView.findViewById(R.id.iv_selected);
            typeText = (TextView) rootView.findViewById(R.id.tv_type);
        }
    }

    /**
     * A non-static inner class, because its constructor reads the adapter's context to load the
     * label string.
     */
    public class PayTypeItem {

        private String label;
        private int iconResId;
        private boolean selected = false; // default not selected.
        private int type;

        public PayTypeItem(int type) {
            this.type = type;
            // Type 1 sets selected and then falls through into default, so it gets the default
            // icon and label. Any code other than 2 or 3 also gets that pair but stays unselected.
            // For example, new PayTypeItem(1) starts selected while new PayTypeItem(5) does not.
            switch (type) {
                case 1:
                    selected = true;
                default:
                    iconResId = R.drawable.wallet_wechat; //default wechat.
                    label = context.getString(R.string.pay_type_wechat);
                    break;
                case 2:
                    iconResId = R.drawable.wallet_alipay;
                    label = context.getString(R.string.pay_type_alipay);
                    break;
                case 3:
                    iconResId = R.drawable.wallet_qq;
                    label = context.getString(R.string.pay_type_qq);
                    break;
            }
        }
    }
}
