/*
 * Shows a row of medal icons, one per entry in a list that callers fill through getMedals. Each
 * bind loads the entry's picture URL with Glide. The context must be supplied through setContext
 * before views are created or bound.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.net.bean.MedalBean;
import net.evretro.pandapaint.utils.GlideUtil;

public class MedalItemAdapter extends RecyclerView.Adapter<MedalItemAdapter.ViewHolder> {

    /**
     * There is no constructor argument for this, so it stays null until setContext is called, and
     * inflation depends on it.
     */
    private Context context;
    /**
     * This live list is returned by getMedals. Callers change it directly and must notify the
     * adapter themselves.
     */
    private List<MedalBean> medals = new ArrayList<>();

    public void setContext(Context context) {
        this.context = context;
    }

    public List<MedalBean> getMedals() {
        return medals;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        try {
            // Null entries load nothing.
            if (medals.get(i) != null)
                GlideUtil.getGlideFromContext(context).load(medals.get(i).getPicUrl()).into(viewHolder.icon);
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }

    }

    @NonNull
    @Override
    public MedalItemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // Uses the gift item layout, inflated against the parent without attaching so that its
        // layout params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.item_gift, viewGroup, false);
        MedalItemAdapter.ViewHolder viewHolder = new MedalItemAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if(medals == null){
            return 0;
        }else{
            return medals.size();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }

}
