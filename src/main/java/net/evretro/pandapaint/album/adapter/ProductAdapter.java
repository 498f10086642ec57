/*
 * Lists products with a cover, title and price line, and opens the product's web page when a cell
 * is tapped. Each bound view carries its ProductBean as tag, which the shared click handler reads
 * back to build the page address from the product id and user id. setData, addData and remove only
 * change the list and send no notify call, so the view redraws once one runs.
 */
package net.evretro.pandapaint.album.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.WebViewActivity;
import net.evretro.pandapaint.common.RoundedCornersTransformation;
import net.evretro.pandapaint.common.StringConstants;
import net.evretro.pandapaint.net.bean.ProductBean;
import net.evretro.pandapaint.utils.GlideUtil;

/**
 * 作者的商品：封面、名称、价格（有价格区间时显示区间），点击打开商品页
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> implements View.OnClickListener {

    private final Context context;
    private final List<ProductBean> data = new ArrayList<>();
    /**
     * One set of options is reused for every cover: cropped, corners rounded by 4, with the album
     * placeholder both while loading and on error.
     */
    private final RequestOptions coverOptions = new RequestOptions()
            .centerCrop()
            .transform(new RoundedCornersTransformation(4))
            .placeholder(R.mipmap.album_placeholder)
            .error(R.mipmap.album_placeholder);

    public ProductAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ProductBean> products) {
        data.clear();
        if (products != null) {
            data.addAll(products);
        }
    }

    public void addData(List<ProductBean> products) {
        if (products != null) {
            data.addAll(products);
        }
    }

    public List<ProductBean> getData() {
        return data;
    }

    public void remove(ProductBean product) {
        // Removes the first entry equal to the given product.
        data.remove(product);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        // The item id is the product's own id.
        return data.get(position).getId();
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false);
        view.setOnClickListener(this);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        ProductBean product = data.get(position);
        // The product itself is stored as the tag, and onClick reads it back.
        holder.itemView.setTag(product);
        holder.nameText.setText(product.getTitle());
        holder.priceText.setText(formatPrice(product));
        try {
            GlideUtil.getGlideFromContext(context).load(product.getCoverUrl()).apply(coverOptions).into(holder.coverView);
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }
    }

    /**
     * Worked cases: min "10" with max "20" gives the range string; equal prices, an empty max, or
     * a price that fails to parse give the single min price; an empty min falls back to max alone,
     * and both empty give an empty string.
     */
    private String formatPrice(ProductBean product) {
        String min = product.getMinPrice();
        String max = product.getMaxPrice();
        if (TextUtils.isEmpty(min)) {
            return TextUtils.isEmpty(max) ? "" : context.getString(R.string.product_price, max);
        }
        try {
            if (!TextUtils.isEmpty(max) && Float.parseFloat(max) > Float.parseFloat(min)) {
                return context.getString(R.string.product_price_range, min, max);
            }
        } catch (NumberFormatException ignored) {
        }
        return context.getString(R.string.product_price, min);
    }

    @Override
    public void onClick(View v) {
        ProductBean product = (ProductBean) v.getTag();
        if (product != null) {
            // A null title becomes an empty string; the page address is filled with the product id
            // and then its user id.
            WebViewActivity.launch(context, product.getTitle() == null ? "" : product.getTitle(),
                    String.format(StringConstants.PRODUCT_PAGE_URL, String.valueOf(product.getId()),
                            String.valueOf(product.getUserId())));
        }
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        TextView nameText;
        TextView priceText;

        ProductViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_product_cover);
            nameText = itemView.findViewById(R.id.tv_product_name);
            priceText = itemView.findViewById(R.id.tv_product_price);
        }
    }
}
