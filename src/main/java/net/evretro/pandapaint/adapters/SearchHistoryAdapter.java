/*
 * Shows past search texts, each row with a text that reuses the search and a button that deletes
 * it. Either tap is reported on the default EventBus as a NameSize event. Binding tags both views
 * with the row's SearchHistoryItem under R.id.tagsview. The adapter itself is the click listener,
 * set on both views when a holder is created, and it tells them apart by view id. The list is the
 * one passed to the constructor, held by reference.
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

import java.util.ArrayList;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.event.NameSize;
import net.evretro.pandapaint.model.SearchHistoryItem;

import org.greenrobot.eventbus.EventBus;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.ViewHolder> implements View.OnClickListener {
    Context context ;
    ArrayList<SearchHistoryItem> items ;
    public SearchHistoryAdapter(Context context , ArrayList<SearchHistoryItem> items){
        this.context = context ;
        this.items = items;
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        SearchHistoryItem item = items.get(i);
        viewHolder.historyText.setText(item.getSearchText());
        // Both child views carry the item, so onClick finds it from whichever view was tapped
        // without a position lookup.
        viewHolder.historyText.setTag(R.id.tagsview, item);
        viewHolder.deleteButton.setTag(R.id.tagsview, item);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.search_item_layout,null);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items ==null?0:items.size();
    }

    public  class ViewHolder extends RecyclerView.ViewHolder{
       TextView historyText ;
       ImageView deleteButton ;

        public ViewHolder(@NonNull View view) {
            super(view);
            historyText = view.findViewById(R.id.history_text);
            deleteButton = view.findViewById(R.id.delete_history);
            // Listeners are set once per holder, while the item they act on changes with the tags
            // on each bind.
            historyText.setOnClickListener(SearchHistoryAdapter.this);
            deleteButton.setOnClickListener(SearchHistoryAdapter.this);
        }
    }

    @Override
    public void onClick(View view) {

        // The tag is read before the switch, so any view routed here must have been bound with a
        // tag.
        SearchHistoryItem item = (SearchHistoryItem) view.getTag(R.id.tagsview);

        switch (view.getId()){
            case R.id.delete_history:
                // The delete button posts the text with flag 2, and a tap on the text posts it
                // with flag 1.
                EventBus.getDefault().post(new NameSize(item.getSearchText(), 2));
                break;
            case R.id.history_text:
                EventBus.getDefault().post(new NameSize(item.getSearchText(), 1));
            default:
                break;
        }
    }
}
