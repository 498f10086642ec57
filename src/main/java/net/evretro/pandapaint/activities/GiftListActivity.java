/*
 * Shows a paged list of gifts for one target, fetched twenty at a time through GiftApi and shown
 * by GiftCommentItemAdapter. initData reads the target id from the launching intent and starts an
 * automatic refresh. The refresh and load-more listeners set the page and the loading flag, then
 * call loadGifts, whose callback replaces the list for page one or appends for later pages. The
 * page counter and loading flag are shared between the listeners and the network callbacks, and
 * every callback path clears the flag and stops both spinners so the next gesture can start a
 * request.
 */
package net.evretro.pandapaint.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.api.GiftApi;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.GiftCommentItemAdapter;
import net.evretro.pandapaint.model.result.GiftResult;
import net.evretro.pandapaint.view.TopBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GiftListActivity extends BaseActivity {

    private TopBar topBar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private GiftCommentItemAdapter adapter;

    /**
     * Page number of the latest request, starting at 1; load-more raises it before the request,
     * and the callbacks lower it again when a later page fails.
     */
    private int page = 1;
    /**
     * True while a request is in flight; both listeners ignore gestures while it is set, so only
     * one page is fetched at a time.
     */
    private boolean loading = false;
    private int targetId = 1;

    /**
     * Intent extra key under which callers pass the target id; initData closes the activity when
     * it is absent.
     */
    public static String EXTRA_TARGET_ID = StringDecoder.decode("");

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_gift_list);
    }

    @Override
    protected void initView() {
        topBar = (TopBar) findViewById(R.id.rl_top_content);
        refreshLayout = (SmartRefreshLayout)findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recylerview);

        //设置layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);



        // Resolves the themed divider color attribute so the line between rows follows the current
        // theme.
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.all_line_gray, typedValue , true);
        RecyclerView.ItemDecoration itemDecoration = (new HorizontalDividerItemDecoration.Builder(this))
                .color(typedValue.data)
                .sizeResId(R.dimen.divider)
                .build();
        recyclerView.addItemDecoration(itemDecoration);


        adapter = new GiftCommentItemAdapter();
        adapter.setContext(this);
        recyclerView.setAdapter(adapter);




    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Without a target id there is nothing to query, so the screen closes before any request
        // is made.
        if (!intent.hasExtra(EXTRA_TARGET_ID)) {
            finish();
            return;
        }
        targetId = intent.getIntExtra(EXTRA_TARGET_ID, 0);
        // autoRefresh fires the refresh listener below, which makes the first page-one request.
        refreshLayout.autoRefresh();
    }

    @Override
    protected void bindListener() {
        topBar.setNavigationClickListener(null);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                if(loading) return;

                // The page is raised before the request, so a failed load-more has to undo it in
                // the callback.
                page++;
                loading = true;

                loadGifts();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if(loading) return;//禁止重复刷新
                // Refresh always restarts from the first page, which makes the callback replace
                // the list rather than append to it.
                page = 1;

                loading = true;

                loadGifts();
            }

        });
    }


    private void loadGifts () {
        RetrofitManager.getInstance()
                .createPrimaryService(GiftApi.class)
                .getGifts(targetId, page, 20)
                .enqueue(new Callback<GiftResult>() {
                    @Override
                    public void onResponse(Call<GiftResult> call, Response<GiftResult> response) {
                        GiftResult result = response.body();
                        if(result != null) {
                            // Page one replaces the whole result, so gifts appended by earlier
                            // load-mores are dropped after a refresh.
                            if(page == 1) {
                                adapter.setGiftResult(result);
                                adapter.notifyDataSetChanged();
                            }else {
                                if(result.getGifts() != null && result.getGifts().size() > 0) {
                                    adapter.addGifts(result.getGifts());
                                    adapter.notifyDataSetChanged();
                                }else {
                                    // An empty or null later page means there is no more data, so
                                    // load-more is switched off; page is not lowered in this case.
                                    refreshLayout.setLoadmoreFinished(true);
                                }
                            }
                        } else if (page > 1) {
                            // A null body on a later page rolls the counter back, e.g. page 3
                            // returns to 2, so the next load-more asks for page 3 again.
                            page--;
                        }

                        loading = false;
                        refreshLayout.finishLoadmore();
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onFailure(Call<GiftResult> call, Throwable t) {
                        // Same rollback as for a null body; page one is left alone because refresh
                        // resets it anyway.
                        if (page > 1) {
                            page--;
                        }
                        loading = false;
                        refreshLayout.finishLoadmore();
                        refreshLayout.finishRefresh();
                    }
                });
    }
}
