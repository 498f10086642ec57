/*
 * Shows invited users in a dialog as round avatars, with no other text or controls. The user list
 * comes in through the constructor and is kept by reference, with no setter afterwards. Each
 * holder registers its avatar on one shared ThemeBuilder, which the first holder creates from the
 * context cast to Activity.
 */
package net.evretro.pandapaint.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.theme.ThemeApplier;
import net.evretro.pandapaint.utils.GlideUtil;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import net.evretro.pandapaint.view.MaskImageView;

public class InviteToGroupDialogAdapter extends RecyclerView.Adapter<InviteToGroupDialogAdapter.MyViewHolder> {

    /**
     * The empty default is replaced by the constructor argument; if that is null, getItemCount
     * gives zero.
     */
    private List<BaseUser> users = new ArrayList<>();
    private Context context;
    private ThemeApplier.ThemeBuilder themeManager;

    public InviteToGroupDialogAdapter(Context context, List<BaseUser> users) {
        this.context = context;
        this.users = users;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_invite_to_group_dialog, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int i) {
        BaseUser user = users.get(i);
        // The default head image is both placeholder and error image, cropped to a circle, and a
        // Glide setup failure is only printed.
        try {
            RequestOptions requestOptions = new RequestOptions()
                    .fitCenter()
                    .placeholder(R.mipmap.default_head_image)
                    .error(R.mipmap.default_head_image)
                    .transform(new CircleCrop());
            GlideUtil.getGlideFromContext(context)
                    .load(user.getAvatar())
                    .apply(requestOptions)
                    .into(viewHolder.maskImage);
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return users != null ? users.size() : 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        MaskImageView maskImage;

        public MyViewHolder(@NonNull View view) {
            super(view);
            maskImage = view.findViewById(R.id.maskIV);
            // The lazy creation means one builder serves every holder, and it needs an Activity
            // context or the cast throws.
            if (themeManager == null) {
                themeManager = new ThemeApplier.ThemeBuilder((Activity) context);
            }
            themeManager.addMaskImage(maskImage);
        }
    }
}
