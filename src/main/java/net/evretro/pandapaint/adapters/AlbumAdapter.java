/*
 * Lists image folders one per row, showing the folder name followed by its image count, placed
 * between two decoded strings, whenever the folder's data list is non-null. Tapping a row posts a
 * FolderHolder wrapping that folder on the default EventBus, and the click does nothing else here.
 * setFolders stores the list without notifying, so the caller must refresh the adapter after
 * replacing it.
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
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.event.FolderHolder;
import net.evretro.pandapaint.model.ImageFolder;
import org.greenrobot.eventbus.EventBus;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {

    private List<ImageFolder> folders = null;

    public void setFolders(List<ImageFolder> folders) {
        this.folders = folders;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // getItemCount returns 0 while folders is null, so binding only happens once a list has
        // been set.
        ImageFolder folder = this.folders.get(i);
        List images = folder.getDatas();
        String name = folder.getName();
        // A folder with a null data list shows its bare name without a count.
        if (images != null) {
            name = name + StringDecoder.decode("WA==") + images.size() + StringDecoder.decode("WQ==");
        }
        viewHolder.nameText.setText(name);
        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new FolderHolder(folder));
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_albumfolder, viewGroup, false);
        return new ViewHolder(v);
    }


    @Override
    public int getItemCount() {
        // A null folder list shows zero rows rather than failing.
        if (this.folders == null) return 0;
        return this.folders.size();
    }


    public void onAttachContext(Context context) {
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        final View root;

        public ViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.textview);
            root = itemView;

        }
    }
}
