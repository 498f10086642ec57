/*
 * Shows a room's members as rows with a round avatar and a nickname, and opens a member's user
 * center when that row is tapped. The owner calls setMembers and must then refresh the adapter
 * itself, because setMembers does not notify it. getItemCount reports zero until a list is set.
 * Binding reads the member at the position, loads its avatar through GlideUtil, sets the nick and
 * attaches a click listener, while MyViewHolder finds the row's views once per inflated row.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.paint.model.WebSocketDataEntity;
import net.evretro.pandapaint.utils.GlideUtil;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

public class RoomInfoDetailMemberAdapter extends RecyclerView.Adapter<RoomInfoDetailMemberAdapter.MyViewHolder> {

    private Context context;
    /**
     * Held by reference and not copied; stays null until setMembers is called.
     */
    private ArrayList<WebSocketDataEntity.Member> members;

    public RoomInfoDetailMemberAdapter(Context context) {
        this.context = context;
    }

    /**
     * There is no notify call here, so the caller must refresh the RecyclerView after replacing
     * the list.
     */
    public void setMembers(ArrayList<WebSocketDataEntity.Member> members) {
        this.members = members;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // A null entry skips all binding, so the recycled row keeps its previous contents and
        // click listener.
        final WebSocketDataEntity.Member member = members.get(position);
        if (member != null){
            try {
                // The same default head drawable is shown while the avatar loads and if it fails,
                // and CircleCrop makes the avatar round.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.small_default_head)
                        .error(R.drawable.small_default_head)
                        .fitCenter()
                        .transform(new CircleCrop());
                GlideUtil.getGlideFromContext(context)
                        .load(member.getAvatar())
                        .apply(options)
                        .into(holder.avatar);
            } catch (GlideUtil.GlideException ex) {
                // A failure to obtain Glide only prints the trace; the nickname and click handler
                // below are still bound.
                ex.printStackTrace();
            }
            holder.nickName.setText(member.getNick());

            // The listener captures this member, so it is replaced on each bind to match the
            // recycled row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FansHelper.openUserCenter(context,member.getId());
                }
            });
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false gives the row its layout params from the
        // parent without adding it to the parent here.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_topic_detail_member, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return members == null ? 0 : members.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nickName;
        ImageView avatar;
        public View root;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
            nickName = (TextView) itemView.findViewById(R.id.tv_name);
            avatar = (ImageView) itemView.findViewById(R.id.iv_head);
        }

    }
}
