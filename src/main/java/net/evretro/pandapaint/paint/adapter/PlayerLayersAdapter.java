/*
 * Binds room members to rows that show each member's layer-visibility toggle, avatar, nickname and
 * status markers. Visibility is looked up in the layers SparseArray by the member's layer id. A
 * control flag appears only when the logged-in user equals myMemberId, and it is shown for every
 * other member as on or off according to controlChecker. The row, the visibility toggle and the
 * control flag share one click listener and are all tagged with the same Member. Because
 * setClickListener is read in onCreateViewHolder, it has to be called before any rows are created.
 */
package net.evretro.pandapaint.paint.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.scwang.smart.refresh.layout.util.SmartUtil;

import java.util.ArrayList;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.paint.layer.Layer;
import net.evretro.pandapaint.paint.model.WebSocketDataEntity;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.view.MemberControlChecker;
import net.evretro.pandapaint.view.transform.CircleCropTransformation;

public class PlayerLayersAdapter extends RecyclerView.Adapter<PlayerLayersAdapter.PlayerLayersViewHolder> {

    /**
     * Held by reference; null yields zero rows.
     */
    private ArrayList<WebSocketDataEntity.Member> members;
    /**
     * Keyed by layer id. When a member's layer is absent, the toggle's selected state is left
     * unchanged.
     */
    private SparseArray<Layer> layers;
    private Context context;
    private int accentColor;
    private int itemTextColor;
    private int timeTextColor;
    private int myMemberId;
    private View.OnClickListener clickListener;
    private Drawable controlFlagOn;
    private Drawable controlFlagOff;
    private MemberControlChecker controlChecker;
    private RequestOptions avatarOptions;
    /**
     * Fixed at construction, since there is no setter; the member on this layer gets the accent
     * nickname colour.
     */
    private int selectedLayerId;

    /**
     * Only affects holders created after this call, because the listener is attached in
     * onCreateViewHolder rather than on bind.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public PlayerLayersAdapter(Context context, ArrayList<WebSocketDataEntity.Member> members, SparseArray<Layer> layers, int selectedLayerId, int myMemberId, MemberControlChecker controlChecker) {
        this.context = context;
        this.members = members;
        this.layers = layers;
        this.selectedLayerId = selectedLayerId;
        this.accentColor = ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data;
        this.itemTextColor = ThemeUtils.resolveAttrFromContext(context, R.attr.item_text_color).data;
        this.timeTextColor = ThemeUtils.resolveAttrFromContext(context, R.attr.time_text_color).data;
        this.myMemberId = myMemberId;
        this.controlChecker = controlChecker;
        // The on icon is tinted with the accent colour and the off icon with the time-text colour;
        // both are built once and reused on every row.
        this.controlFlagOn = ThemeUtils.createTintedDrawable(context, R.mipmap.control_flag1, ThemeUtils.resolveAttrFromContext(this.context, R.attr.colorAccent).data);
        this.controlFlagOff = ThemeUtils.createTintedDrawable(context, R.mipmap.control_flag, ThemeUtils.resolveAttrFromContext(this.context, R.attr.time_text_color).data);
        this.avatarOptions = new RequestOptions()
                .placeholder(R.drawable.small_default_head)
                .error(R.drawable.small_default_head)
                .fitCenter()
                .transform(new CircleCropTransformation(0.15f));
    }

    @Override
    public void onBindViewHolder(@NonNull PlayerLayersViewHolder holder, int position) {
        WebSocketDataEntity.Member item = members.get(position);
        if (layers != null) {
            Layer layer = layers.get(item.getLayerId());
            if (layer != null) {
                holder.hideShowView.setSelected(layer.isVisible());
            }
        }
        boolean offlineStyle;
        // A tcpStatus of 1 counts as online. Online members other than myMemberId get no flag,
        // offline members get the offline marker, and myMemberId while online gets the owner
        // marker. Only offline rows use the placeholder avatar options and grey text.
        if (item.getTcpStatus() == 1 && item.getMemberId() != myMemberId) {
            offlineStyle = false;
            holder.flagView.setVisibility(View.GONE);
        } else {
            holder.flagView.setVisibility(View.VISIBLE);
            if (item.getTcpStatus() != 1) {
                offlineStyle = true;
                holder.offlineFlagView.setVisibility(View.VISIBLE);
                holder.ownerFlagView.setVisibility(View.GONE);
            } else {
                offlineStyle = false;
                holder.offlineFlagView.setVisibility(View.GONE);
                holder.ownerFlagView.setVisibility(View.VISIBLE);
            }
        }
        try {
            GlideUtil.getGlideFromContext(context).load(item.getAvatar()).apply(offlineStyle ? avatarOptions : DrawApplication.defaultImageOptions).into(holder.headView);
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }
        // An empty or null nick falls back to the layer-number string formatted with the layer id,
        // so a member on layer 2 shows that string filled with 2.
        holder.nickView.setText(TextUtils.isEmpty(item.getNick()) ? String.format(ResourceHelper.getString(R.string.mp_layer_no_player), item.getLayerId()) : item.getNick());
        // The selected layer's colour takes precedence over the offline grey.
        if (selectedLayerId == item.getLayerId()) {
            holder.nickView.setTextColor(accentColor);
        } else {
            holder.nickView.setTextColor(offlineStyle ? timeTextColor : itemTextColor);
        }
        // All three clickable views carry the same Member, so the shared listener gets the member
        // whichever view was tapped.
        holder.hideShowView.setTag(item);
        holder.itemView.setTag(item);
        holder.controlFlagView.setTag(item);
        // Only when the viewer is myMemberId does anyone's control flag appear; the viewer's own
        // row always hides it.
        if (AppState.loginUser.getId() == myMemberId) {
            if (item.getMemberId() == AppState.loginUser.getId()) {
                holder.controlFlagView.setVisibility(View.GONE);
            } else {
                holder.controlFlagView.setVisibility(View.VISIBLE);
                holder.controlFlagView.setImageDrawable(controlChecker.isInMyControl(item) ? controlFlagOn : controlFlagOff);
            }
        } else {
            holder.controlFlagView.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public PlayerLayersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root layout parameters from the XML are not resolved
        // against the RecyclerView.
        View itemView = LayoutInflater.from(context).inflate(R.layout.player_layers_item, null);
        PlayerLayersViewHolder holder = new PlayerLayersViewHolder(itemView);
        holder.itemView.setOnClickListener(clickListener);
        holder.hideShowView.setOnClickListener(clickListener);
        holder.controlFlagView.setOnClickListener(clickListener);
        return holder;
    }

    @Override
    public int getItemCount() {
        return members == null ? 0 : members.size();
    }

    public class PlayerLayersViewHolder extends RecyclerView.ViewHolder {
        public PlayerLayersViewHolder(View itemView) {
            super(itemView);
            hideShowView = itemView.findViewById(R.id.hide_show);
            headView = itemView.findViewById(R.id.head);
            nickView = itemView.findViewById(R.id.nick);
            flagView = itemView.findViewById(R.id.flag);
            ownerFlagView = itemView.findViewById(R.id.owner_flag);
            offlineFlagView = itemView.findViewById(R.id.offline_flag);
            controlFlagView = itemView.findViewById(R.id.control_flag);
            flagView.setBackground(
                    ThemeDrawables.createSolidRoundedDrawable(
                            SmartUtil.dp2px(3.0f),
                            ThemeUtils.resolveAttrFromContext(
                                    PlayerLayersAdapter.this.context,
                                    R.attr.item_clor
                            ).data
                    )
            );

        }

        public ImageView controlFlagView;
        public View offlineFlagView;
        /**
         * Private, but still readable from the enclosing adapter because the holder is an inner
         * class.
         */
        private ImageView headView;
        private TextView nickView;
        public View flagView;
        public View ownerFlagView;
        private ImageView hideShowView;

    }
}
