/*
 * Lists rooms as square tiles whose side is derived from the shared canvas width, and reports a
 * tapped room on the default EventBus. Each bound tile stores its Room as the view tag, and the
 * single adapter-wide onClick reads that tag back to post a RoomTag. The rooms list starts empty
 * and nothing in this class fills it, so getItemCount stays zero until it is changed.
 */
package net.evretro.pandapaint.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.event.RoomTag;
import net.evretro.pandapaint.model.socket.Room;

import org.greenrobot.eventbus.EventBus;

public class RoomListAdapter extends RecyclerView.Adapter<RoomListAdapter.RoomViewHolder> implements View.OnClickListener {
    private ArrayList<Room> rooms = new ArrayList<>();

    @Override
    public void onBindViewHolder(@NonNull RoomViewHolder holder, int position) {
        Room item = rooms.get(position);
        // onClick reads this tag, so it must be set on every bind to follow recycling.
        holder.root.setTag(item);
        holder.nameText.setText(item.getName());
    }

    @NonNull
    @Override
    public RoomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room, parent, false);
        int marginOffset = 20;
        // Leaves 20px at both sides and between two columns: with canvasWidth 1080, (1080 - 60) /
        // 2 gives 510px per side.
        int imageWidth = (AppState.canvasWidth - (marginOffset * 3)) / 2;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageWidth, imageWidth);
        view.setLayoutParams(layoutParams);
        // One listener serves all tiles, and a tile is known only by its tag.
        view.setOnClickListener(this);
        return new RoomViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    @Override
    public void onClick(View v) {
        Room room = (Room) v.getTag();
        if (room != null) {
            // Views without a Room tag are ignored; the room is posted with the value 2.
            EventBus.getDefault().post(new RoomTag(room, 2));
        }
    }


    class RoomViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView nameText;

        public RoomViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            nameText = (TextView) itemView.findViewById(R.id.txt_room_name);
        }
    }
}
