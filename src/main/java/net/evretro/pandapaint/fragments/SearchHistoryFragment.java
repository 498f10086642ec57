/*
 * Shows the locally stored search history in a vertical list and keeps it in step with the local
 * store. Each add or remove writes through PaintLocalDao and then reloads the whole list with
 * refreshHistory. onCreateView must run before any public method, because refreshHistory writes to
 * hintText and historyRecyclerView, which are only assigned there.
 */
package net.evretro.pandapaint.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.database.PaintLocalDao;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.SearchHistoryAdapter;
import net.evretro.pandapaint.model.SearchHistoryItem;

public class SearchHistoryFragment extends Fragment {

    ArrayList<SearchHistoryItem> historyItems;
    SearchHistoryAdapter historyAdapter;
    RecyclerView historyRecyclerView;
    TextView hintText;

    public void removeSearchHistory(String keyword){
        PaintLocalDao.getInstance().deleteSearchHistory(keyword);
        refreshHistory();
    }

    public void addSearchHistory(String keyword){
        SearchHistoryItem item = new SearchHistoryItem();
        item.setSearchText(keyword);
        // The date is stored as the epoch-millisecond count written out as decimal digits, not as
        // a formatted date.
        item.setSearchDate(System.currentTimeMillis()+"");
        PaintLocalDao.getInstance().saveSearchHistory(item);
        refreshHistory();
    }

    public void refreshHistory(){
        // The whole list is read back from the store, so its contents and order always come from
        // the store rather than from the in-memory list.
        historyItems = PaintLocalDao.getInstance().loadSearchHistory();

        // the header is hidden when no history could be loaded
        if(historyItems==null) {
            hintText.setVisibility(View.INVISIBLE);
        }else {
            hintText.setVisibility(View.VISIBLE);
        }

        // A new adapter is installed on every call, so earlier adapter instances are replaced
        // rather than notified of changes.
        historyAdapter = new SearchHistoryAdapter(getContext(),historyItems);
        historyRecyclerView.setAdapter(historyAdapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_history_layout,null);
        hintText = view.findViewById(R.id.search_history);


        historyRecyclerView = view.findViewById(R.id.recyclerview);
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The first load runs only after both views are found, because refreshHistory writes to
        // them.
        refreshHistory();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DrawApplication.getUpdateManager().watch(this);
    }
}
