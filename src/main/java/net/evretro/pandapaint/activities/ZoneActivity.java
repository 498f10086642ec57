/*
 * Screen that shows a searchable list of zones parsed from JSON with Gson and returns the chosen
 * zone to its caller. initData builds the full list and a filtered copy for the adapter. Typing in
 * the search box posts a message to a Handler, and the Handler runs filterZones, which rebuilds
 * the filtered list and refreshes the adapter. Tapping a row puts its ZoneBean in the result
 * intent and finishes. The back button finishes without setting a result. initView must run before
 * initData and bindListener because both use the adapter it creates, and initData must run before
 * any typing because it creates the handler.
 */
package net.evretro.pandapaint.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.adapters.ZoneAdapter;
import net.evretro.pandapaint.model.ZoneBean;

public class ZoneActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private ZoneAdapter adapter; 
    /**
     * filterZones clears and refills this same instance, which is the one handed to
     * adapter.setItems, and never replaces it.
     */
    private List<ZoneBean> filteredZones = new ArrayList<>();
    /**
     * Replaced in initData by the Gson result and only read after that.
     */
    private List<ZoneBean> allZones = new ArrayList<>();
    private ZoneHandler handler;
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Debounce filtering while the user is typing
            handler.removeMessages(0);
            // The previous pending message has already been cancelled. Non-empty text then waits
            // 300 ms, while an emptied box restores the full list at once.
            if(s.length() > 0) {
                handler.sendEmptyMessageDelayed(0, 300);
            }else {
                handler.sendEmptyMessage(0);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Parsed in initData with the TypeToken below, so it has to hold a JSON array of zone objects.
     */
    private String zonesJson = StringDecoder.decode("");

    @Override
    protected void initView() {
        adapter = new ZoneAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        handler = new ZoneHandler(this);
        // The anonymous TypeToken subclass keeps the generic List<ZoneBean> type, so Gson builds
        // ZoneBean elements instead of generic maps.
        Type type = new TypeToken<List<ZoneBean>>(){}.getType();
        allZones = new Gson().fromJson(zonesJson, type );
        filteredZones.addAll(allZones);
        adapter.setItems(filteredZones);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setActiContentView() {

        setContentView(R.layout.activity_zone);
    }

    @Override
    protected void bindListener() {
        ivBack.setOnClickListener(this);
        adapter.setClickListener(this);
        etSearch.addTextChangedListener(searchWatcher);
    }

    /**
     * The caller has to use this same key to read the selected zone from the result intent.
     */
    public static final String ZONE_EXTRA = StringDecoder.decode("");
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Row clicks arrive here through adapter.setClickListener, with the row's ZoneBean as
            // the view tag; a row with a null tag is ignored and the screen stays open.
            case R.id.root:
                ZoneBean bean = (ZoneBean) v.getTag();
                if(bean != null) {
                    Intent intent = new Intent();
                    // putExtra only accepts a ZoneBean because the type is Serializable or
                    // Parcelable.
                    intent.putExtra(ZONE_EXTRA, bean);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    private void filterZones() {
        filteredZones.clear();
        String searchTerm = etSearch.getText().toString();
        // Empty text restores every zone, so clearing the box undoes any filter.
        if (TextUtils.isEmpty(searchTerm)) {
            filteredZones.addAll(allZones);
        } else {
            for (ZoneBean zone : allZones) {
                // A name matches on a case-sensitive substring, but a group must equal the
                // lowercased term in full, e.g. typing "AB" matches group "ab" but not "abc".
                if (zone.getName().contains(searchTerm) || zone.getGroup().equals(searchTerm.toLowerCase())) {
                    filteredZones.add(zone); 
                }
            }
        }
        // A full refresh is used because the whole list was cleared and rebuilt.
        adapter.notifyDataSetChanged();
    }
    /**
     * A static nested class with only a weak reference, so delayed filter messages do not keep a
     * closed activity reachable.
     */
    private static class ZoneHandler extends Handler{
        private WeakReference<ZoneActivity> activityRef;
        public ZoneHandler(ZoneActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity is gone are dropped. Filtering reads the
            // search text at delivery time, not the text from when the message was posted.
            if(activityRef.get() != null) {
                activityRef.get().filterZones();
            }
        }
    }
}
