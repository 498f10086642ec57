// Stands in for the one-key share panel's item row (cn.sharesdk.onekeyshare.themes.classic, not served): a
// RecyclerView adapter showing share platforms (Platform) and custom items (CustomerLogo) as logo over label. Each
// item view carries its item as tag and reports clicks to the given listener.
package cn.sharesdk.onekeyshare.themes.classic;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.CustomerLogo;

import com.mob.tools.utils.ResHelper;

import java.util.ArrayList;
import java.util.Locale;

public class CustomPlatformPageAdapter extends RecyclerView.Adapter<CustomPlatformPageAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<Object> items;
    private final View.OnClickListener onClick;
    private final int labelLines;

    public CustomPlatformPageAdapter(Context context, ArrayList<Object> items, View.OnClickListener onClick,
                                     int labelLines) {
        this.context = context;
        this.items = items;
        this.onClick = onClick;
        this.labelLines = Math.max(1, labelLines);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (8 * density);
        item.setPadding(pad, pad, pad, pad);
        item.setLayoutParams(new RecyclerView.LayoutParams((int) (72 * density), ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView logo = new ImageView(context);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        item.addView(logo, new LinearLayout.LayoutParams((int) (48 * density), (int) (48 * density)));
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setMaxLines(labelLines);
        label.setEllipsize(TextUtils.TruncateAt.END);
        item.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(item, logo, label);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Object item = items.get(position);
        holder.logo.setImageDrawable(null);
        holder.logo.clearColorFilter();
        if (item instanceof CustomerLogo) {
            CustomerLogo custom = (CustomerLogo) item;
            holder.logo.setImageBitmap(custom.logo);
            if (custom.tint != 0) {
                holder.logo.setColorFilter(custom.tint, PorterDuff.Mode.SRC_IN);
            }
            holder.label.setText(custom.label);
        } else if (item instanceof Platform) {
            String name = ((Platform) item).getName();
            String lower = name.toLowerCase(Locale.ROOT);
            int logoRes = ResHelper.getBitmapRes(context, "ssdk_oks_classic_" + lower);
            if (logoRes != 0) {
                holder.logo.setImageResource(logoRes);
            }
            int labelRes = ResHelper.getStringRes(context, "ssdk_" + lower);
            holder.label.setText(labelRes != 0 ? context.getString(labelRes) : name);
        }
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(onClick);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView logo;
        final TextView label;

        ViewHolder(View itemView, ImageView logo, TextView label) {
            super(itemView);
            this.logo = logo;
            this.label = label;
        }
    }
}
