/*
 * Shows multiplayer rooms in a three-column grid and lets the user join one. A refresh first
 * fetches the rooms the user has joined, which the adapter shows as a tagged head section, and
 * then chains to page 1 of the general room query. Load-more asks for further pages. A search
 * overlay is built from a ViewStub on first use and has its own adapter, page counter and loading
 * flag. Tapping a room opens a confirm or password dialog that calls the static joinRoom: it makes
 * sure the IM login is done, joins the IM group, then calls enterRoom, which asks the server to
 * join and starts PaintActivity. The static joining and joiningRoomId fields block repeat taps and
 * drop stale replies, and the public needRefresh flag makes onResume reload the list.
 */
package net.evretro.pandapaint.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.tencent.imsdk.TIMCallBack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.api.RoomApi;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.Dictionary;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.fans.DictionaryLoader;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.fans.ListenerHost;
import net.evretro.pandapaint.imhelper.GroupManager;
import net.evretro.pandapaint.imhelper.IMManager;
import net.evretro.pandapaint.model.result.CreateRoomResult;
import net.evretro.pandapaint.model.result.QueryRoomResult;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.paint.model.PaintVariables;
import net.evretro.pandapaint.utils.DateUtils;
import net.evretro.pandapaint.utils.DialogUtils;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import net.evretro.pandapaint.view.ClearEditText;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.decoration.ThreeLineItemSpaceDecoration;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MPRoomListActivity extends BaseActivity implements View.OnClickListener {

    private View searchView;
    private ClearEditText searchInput;
    /**
     * Set only when the keyboard's search action fires; while it is null or empty, refreshSearch
     * and loadMoreSearch do nothing.
     */
    private String searchKeyword;
    private SmartRefreshLayout refreshLayout;
    private NoDataAndErrorDataView noDataView;
    private EmptyRecyclerView roomRecyclerView;
    private RoomAdapter roomAdapter;
    private View createRoomButton;
    /**
     * Next page of the main list to request. 1 means the next load starts again from the
     * joined-rooms request. It goes up by one after each non-null response, including an empty
     * one.
     */
    private int page = 1;
    /**
     * True from the start of a main-list request until queryRooms finishes. Refresh and load-more
     * are ignored meanwhile, so the page counter is never advanced by two overlapping requests.
     */
    private boolean loading = false;
    /**
     * Static, so another screen can set it. onResume clears it and starts a refresh.
     */
    public static boolean needRefresh = false;
    /**
     * Built in initView and used by both adapters when binding, so binding must not happen before
     * initView.
     */
    private RequestOptions avatarOptions;

    private SmartRefreshLayout searchRefreshLayout;
    private RecyclerView searchRecyclerView;
    private RoomAdapter searchAdapter;
    /**
     * Next page of the search results. refreshSearch resets it to 1, which makes the next response
     * replace the search list instead of appending to it.
     */
    private int searchPage = 1;
    private boolean searchLoading = false;

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_mproom_list);
    }

    @Override
    protected void initData(Bundle data) {
        // autoRefresh reaches refreshRooms through the OnRefreshListener set in bindListener.
        refreshLayout.autoRefresh();
    }

    /**
     * Starts over from page 1: it turns load-more back on after an earlier end-of-data and resets
     * the empty view's state. It is skipped while a load is running, so two page-1 chains cannot
     * interleave.
     */
    private void refreshRooms() {
        if (loading)
            return;
        page = 1;
        refreshLayout.setLoadmoreFinished(false);
        roomRecyclerView.reset();
        loadRooms();
    }

    private void loadRooms() {
        // Page 1 goes through loadTopRooms, which chains into queryRooms. Later pages query with
        // an empty keyword, so the main list gets the unfiltered results.
        if (page == 1) {
            loadTopRooms();
        } else {
            queryRooms("", false);
        }
    }

    /**
     * The Search flag picks which loading flag, page counter, adapter and refresh layout are used.
     * Main-list and search requests can therefore run at the same time without touching each
     * other's state.
     */
    private void queryRooms(String query, boolean Search) {
        if (Search){
            searchLoading = true;
        }else{
            loading = true;
        }
        // The page is read before the request is queued, so the response handler knows which page
        // it asked for even if the counter changes while the request is in flight.
        int queryPage;
        if (Search) {
            queryPage = searchPage;
        } else {
            queryPage = page;
        }

        RetrofitManager.getInstance().createSecondaryService(RoomApi.class)
                .searchRooms(query, queryPage, 20).enqueue(new Callback<QueryRoomResult>() {
            @Override
            public void onFailure(Call<QueryRoomResult> call, Throwable t) {
                // On failure the page counter stays the same, so the next load-more asks for the
                // same page again. Only the main list switches its empty view to the error state.
                SmartRefreshLayout layout;
                if (Search) {
                    layout = searchRefreshLayout;
                } else {
                    layout = refreshLayout;
                }
                layout.finishRefresh();
                layout.finishLoadmore();
                if (!Search) {
                    roomRecyclerView.setError();
                }
                if (Search) {
                    searchLoading = false;
                } else {
                    loading = false;
                }
            }

            @Override
            public void onResponse(Call<QueryRoomResult> call, Response<QueryRoomResult> response) {
                // Page 1 replaces the adapter's list. A later page appends its rooms, or turns
                // load-more off when it comes back empty. For example, a page-3 reply with no
                // rooms sets load-more finished and still moves the counter to 4.
                final int requestPage = queryPage;
                QueryRoomResult queryRoomResult = response.body();
                RoomAdapter adapter;
                if (Search) {
                    adapter = searchAdapter;
                } else {
                    adapter = roomAdapter;
                }
                SmartRefreshLayout layout;
                if (Search) {
                    layout = searchRefreshLayout;
                } else {
                    layout = refreshLayout;
                }
                // A null body, such as a non-2xx reply, leaves the lists and page counter as they
                // were. Only the refresh and load-more indicators are stopped, and the loading
                // flag is cleared.
                if (queryRoomResult != null) {
                    if (requestPage == 1) {
                        // setRooms accepts null. In that case only the joined-rooms head section
                        // stays visible.
                        adapter.setRooms(queryRoomResult.getData());
                        adapter.notifyDataSetChanged();
                        if (Search) {
                            searchPage++;
                        } else {
                            page++;
                        }
                    } else {
                        if (queryRoomResult.getData() == null || queryRoomResult.getData().size() == 0) {
                            layout.setLoadmoreFinished(true);
                        } else {
                            adapter.appendRooms(queryRoomResult.getData());
                            adapter.notifyDataSetChanged();
                        }
                        if (Search) {
                            searchPage++;
                        } else {
                            page++;
                        }
                    }
                }
                layout.finishRefresh();
                layout.finishLoadmore();
                if (Search) {
                    searchLoading = false;
                } else {
                    loading = false;
                }
            }
        });
    }
    /**
     * Static state shared by every join attempt, whichever activity starts it. joiningRoomId is
     * the room whose flow currently owns the loading dialog and the joining flag.
     */
    private static int joiningRoomId = -1;
    private static boolean joining = false;

    /**
     * Joins in stages: check the input, show the loading dialog, log in to IM if needed (loading
     * the dictionary first when it is stale), join the IM group, then call enterRoom. Every
     * failure path shows a toast built from the join_room_fail format string and runs
     * dismissRunnable.
     */
    public static void joinRoom(int paintVersion, final int roomId, final String groupId,
                                final WeakReference<Activity> activityWeakReference, final String password) {

        final String joinRoomFailedMsg = ResourceHelper.getString(R.string.join_room_fail);
        // A missing group id ends the call before any shared state or dialog is touched.
        if (TextUtils.isEmpty(groupId)) {
            ToastHelper.showToast(
                    String.format(joinRoomFailedMsg, StringDecoder.decode("")), ToastHelper.ToastType.ERROR);
            return;
        }
        // A second tap on the room already being joined is refused. Picking a different room takes
        // over joiningRoomId, so the earlier flow's dismiss and server reply stop acting.
        if (joining && roomId == joiningRoomId) {
            ToastHelper.showToast(R.string.joining_room_please_wait, ToastHelper.ToastType.WARNING);
            return;
        }

        // Rooms with a paint version above 3 are refused with the version-too-low message.
        // enterRoom also sends 3 to the join API.
        if (paintVersion > 3) {
            ToastHelper.showToast(R.string.multi_paint_ver_low, ToastHelper.ToastType.ERROR);
            return;
        }

        // The activity is read from the weak reference once, here. The runnables below keep using
        // this reference for the UI-thread hops and the loading dialog.
        final Activity hostActivity = activityWeakReference.get();
        if (hostActivity instanceof BaseActivity) {
            ((BaseActivity) hostActivity).showBaseLoadingDialog();
        }
        joiningRoomId = roomId;
        joining = true;
        // Only acts while this room is still joiningRoomId. A newer join's loading dialog and
        // joining flag are therefore not cleared by an older flow that ends later.
        final Runnable dismissRunnable = new Runnable() {
            @Override
            public void run() {
                if (roomId == joiningRoomId) {
                    if (hostActivity instanceof BaseActivity) {
                        ((BaseActivity) hostActivity).dismissBaseLoadingDialog();
                    }
                    joining = false;
                }
            }
        };
        // Joins the IM group with an empty message. Both callbacks move to the UI thread through
        // hostActivity before showing toasts or calling enterRoom.
        final Runnable joinGroupRunnable = new Runnable() {
            @Override
            public void run() {
                GroupManager.joinGroup(groupId, "", new TIMCallBack() {
                    @Override
                    public void onError(int errCode, String errMsg) {
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 10013 goes on to enter the room like a successful join
                                if (errCode == 10013) {
                                    enterRoom(roomId, groupId, activityWeakReference, joinRoomFailedMsg,
                                            dismissRunnable, password);
                                } else {
                                    // 10010 is reported with the room-closed text. Any other code
                                    // shows the SDK's own message, or an empty string when there
                                    // is none.
                                    if (errCode == 10010) {
                                        ToastHelper.showToast(
                                                String.format(joinRoomFailedMsg, ResourceHelper.getString(R.string.room_closed)),
                                                ToastHelper.ToastType.ERROR);
                                    } else {
                                        ToastHelper.showToast(
                                                String.format(joinRoomFailedMsg,
                                                        TextUtils.isEmpty(errMsg) ? "" : errMsg),
                                                ToastHelper.ToastType.ERROR);
                                    }
                                    dismissRunnable.run();
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                enterRoom(roomId, groupId, activityWeakReference, joinRoomFailedMsg,
                                        dismissRunnable, password);
                            }
                        });
                    }
                });
            }
        };
        // When not logged in, the dictionary is loaded first if it needs it, then IM login runs,
        // then the group is joined. If the dictionary is already loaded, the listener's onSuccess
        // is called directly with null.
        if (!IMManager.getInstance().isLoggedIn()) {
            ListenerHost.Listener imLoginListener = new ListenerHost.Listener() {
                @Override
                public void onError(String msg) {
                    dismissRunnable.run();
                    ToastHelper.showToast(String.format(joinRoomFailedMsg, ResourceHelper.getString(R.string.im_login_fail)),
                            ToastHelper.ToastType.ERROR);
                }

                @Override
                public void onSuccess(Object obj) {
                    IMManager.getInstance().login(new IMManager.LoginCallback() {
                        @Override
                        public void onLoginStart() {

                        }

                        @Override
                        public void onLoginSuccess() {
                            joinGroupRunnable.run();
                        }

                        @Override
                        public void onLoginFailed(String message) {
                            dismissRunnable.run();
                            ToastHelper.showToast(String.format(joinRoomFailedMsg, TextUtils.isEmpty(message) ? "" : message),
                                    ToastHelper.ToastType.ERROR);
                        }
                    });
                }
            };
            if (Dictionary.DictionaryStore.needsLoad()) {
                DictionaryLoader.getInstance().load(imLoginListener);
            } else {
                imLoginListener.onSuccess(null);
            }
        } else {
            joinGroupRunnable.run();
        }
    }

    /**
     * Calls the room join API with the user id, 3 and the password. On success it starts
     * PaintActivity in multiplayer mode; on any failure it leaves the IM group joined earlier.
     * dismissRunnable runs on every path except a stale reply.
     */
    static void enterRoom(final int roomId, final String groupId, final WeakReference<Activity> activityWeakReference,
                          final String joinRoomFailedMsg, final Runnable dismissRunnable, final String roomPassword) {
        RetrofitManager.getInstance().createSecondaryService(RoomApi.class)
                .joinRoom(roomId, AppState.loginUser.getId(), 3, roomPassword).enqueue(new Callback<CreateRoomResult>() {
            @Override
            public void onFailure(Call<CreateRoomResult> call, Throwable t) {
                // A network failure undoes the group join and clears the loading state.
                quitGroup(groupId);
                ToastHelper.showToast(String.format(joinRoomFailedMsg, ""),
                        ToastHelper.ToastType.ERROR);
                dismissRunnable.run();
            }

            @Override
            public void onResponse(Call<CreateRoomResult> call, Response<CreateRoomResult> response) {
                // A reply for a room that is no longer joiningRoomId only leaves the group. It
                // returns before dismissRunnable, because the newer flow owns the dialog.
                if (roomId != MPRoomListActivity.joiningRoomId) {
                    quitGroup(groupId);
                    return;
                }

                CreateRoomResult result = response.body();
                if (result != null) {
                    // Status 0 and status 51 with data both lead into the room. With 51,
                    // setFirstJoinRoom is false.
                    if (result.getStatus() == 0
                            || (result.getStatus() == 51 && result.getData() != null)) {
                        final String wsAddr = result.getData().getServerAddress();
                        if (TextUtils.isEmpty(wsAddr)) {
                            ToastHelper.showToast(String.format(joinRoomFailedMsg, ""), ToastHelper.ToastType.ERROR);
                        } else {
                            if (activityWeakReference.get() != null) {
                                Activity hostActivity = activityWeakReference.get();
                                if (hostActivity != null && !hostActivity.isFinishing()) {
                                    PaintVariables var = new PaintVariables();
                                    // Load mode 1, no active event (id -1, empty name),
                                    // multiplayer on. The room number, group id, server address
                                    // and password go to PaintActivity.
                                    var.setLoadMode(1).setFixDraft(false)
                                            .setActiveId(-1).setActiveName("").setRoomNum(roomId).setGroupId(groupId)
                                            .setMultiPlayer(true).setFirstJoinRoom(result.getStatus() != 51).setWsAddr(wsAddr).setRoomPwd(roomPassword);
                                    PaintActivity.startPaintActivity(hostActivity, null, var);

                                    // Remember the password per room id, keeping at most nine entries
                                    try {
                                        ArrayList<String> idList = new ArrayList<>();
                                        ArrayList<String> pwdsList = new ArrayList<>();
                                        String cacheRoom = PrefsHelper.getString4(StringDecoder.decode(""), "");
                                        if (!TextUtils.isEmpty(cacheRoom)) {
                                            // The cache is one preferences string of id/password
                                            // pairs. It is split into two parallel lists in which
                                            // index i of each list belongs to the same room,
                                            // oldest first.
                                            String[] cacheRooms = cacheRoom.split(StringDecoder.decode(""));
                                            for (String room : cacheRooms) {
                                                String[] roomData = room.split(StringDecoder.decode(""));
                                                idList.add(roomData[0]);
                                                pwdsList.add(roomData[1]);
                                            }

                                        }

                                        // Only an id that is not yet stored is appended at the
                                        // end. An id already present keeps the password stored
                                        // with it earlier.
                                        if (!idList.contains(String.valueOf(roomId))) {
                                            idList.add(String.valueOf(roomId));
                                            pwdsList.add(roomPassword);
                                            // Removing from the front drops the oldest entries.
                                            // For example, nine stored rooms plus a new one make
                                            // ten, and one removal brings it back to nine.
                                            while (idList.size() >= 10) {
                                                idList.remove(0);

                                            }
                                            while (pwdsList.size() >= 10) {
                                                pwdsList.remove(0);

                                            }
                                        }
                                        StringBuilder sb = new StringBuilder();
                                        // The pairs are joined back only when both lists have the
                                        // same length; otherwise the empty builder is written,
                                        // which clears the cache.
                                        if (idList.size() == pwdsList.size()) {
                                            for (int i=0; i<idList.size();i++){
                                                sb.append(idList.get(i));
                                                sb.append(StringDecoder.decode(""));
                                                sb.append(pwdsList.get(i));
                                                if (i != idList.size()-1){
                                                    sb.append(StringDecoder.decode(""));
                                                }
                                            }

                                        }
                                        // Any parse or write exception is swallowed here.
                                        // PaintActivity has already been started above, so a cache
                                        // problem never blocks entering the room.
                                        PrefsHelper.setString(StringDecoder.decode(""), sb.toString());
                                    }catch (Exception e){

                                    }
                                }
                            }
                        }

                    } else if (result.getStatus() == 100) {
                        // Status 100 shows the VIP hint dialog if the activity is still alive,
                        // then leaves the group.
                        if (activityWeakReference.get() != null) {
                            Activity hostActivity = activityWeakReference.get();
                            if (hostActivity != null && !hostActivity.isFinishing())
                                DialogUtils.showVipHint(hostActivity, hostActivity.getResources().getString(R.string.mp_vip_hint));
                        }
                        quitGroup(groupId);
                    } else {
                        ToastHelper.showToast(String.format(joinRoomFailedMsg,
                                TextUtils.isEmpty(result.getMsg()) ? "" : result.getMsg()), ToastHelper.ToastType.ERROR);
                        quitGroup(groupId);
                    }
                } else {
                    ToastHelper.showToast(String.format(joinRoomFailedMsg, ""), ToastHelper.ToastType.ERROR);
                    quitGroup(groupId);
                }
                // Runs for every non-stale reply, success included, so the loading dialog closes
                // and the joining flag clears once PaintActivity has been started.
                dismissRunnable.run();
            }
        });
    }

    /**
     * Sets loading and fetches the user's joined rooms into the adapter's head section. Any
     * response then chains to queryRooms, which clears loading, so loading stays true across both
     * requests. A failure clears the head section and shows the error view.
     */
    private void loadTopRooms() {
        loading = true;
        RetrofitManager.getInstance().createSecondaryService(RoomApi.class)
                .getJoinedRooms(1, 3, AppState.loginUser.getId(), 1).enqueue(new Callback<QueryRoomResult>() {
            @Override
            public void onFailure(Call<QueryRoomResult> call, Throwable t) {
                roomAdapter.setSearchRooms(null);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                roomRecyclerView.setError();
                loading = false;
            }

            @Override
            public void onResponse(Call<QueryRoomResult> call, Response<QueryRoomResult> response) {
                QueryRoomResult queryRoomResult = response.body();
                // A null body or null data keeps the previous head section, and the room query
                // still runs.
                if (queryRoomResult != null && queryRoomResult.getData() != null) {
                    roomAdapter.setSearchRooms(queryRoomResult.getData());
                }
                queryRooms("", false);
            }
        });
    }

    /**
     * Leaves the group and ignores the outcome in both callbacks.
     */
    private static void quitGroup(String groupId) {
        GroupManager.quitGroup(groupId, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess() {

            }
        });
    }

    @Override
    protected void bindListener() {
        createRoomButton.setOnClickListener(this);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // Load-more is ignored while a load is running. Scrolling again after it finishes
                // triggers the next page.
                if (loading)
                    return;
                loadRooms();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshRooms();
            }
        });
        // The retry action on the empty or error view runs the same path as pull-to-refresh.
        noDataView.setRetryHandler(()->refreshRooms());
    }

    @Override
    protected void initView() {
        TopBar topBar = findViewById(R.id.topbar);
        ViewStub viewStub = findViewById(R.id.search_viewstub);
        topBar.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is inflated only on the first tap, since a ViewStub can be inflated
                // once. Later taps only make it visible again, keeping the last results and
                // keyword.
                if (searchView == null) {
                    searchView = viewStub.inflate();
                    TopBar searchTopbar= searchView.findViewById(R.id.topbar);
                    searchTopbar.setNavigationClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            searchView.setVisibility(View.GONE);
                            hideSoftInput();
                        }
                    });
                    searchInput = searchView.findViewById(R.id.search_input);
                    // The cast needs the search box's background to be a GradientDrawable; its
                    // fill is replaced with the theme's item colour.
                    GradientDrawable backGround = (GradientDrawable) searchInput.getBackground();
                    backGround.setColor(ThemeUtils.resolveAttrFromContext(MPRoomListActivity.this, R.attr.item_clor).data);
                    searchInput.setBackgroundDrawable(backGround);
                    searchInput.requestFocus();
                    searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // Only the keyboard's search action stores the keyword and starts a
                            // search. Typing alone does not query.
                            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                searchKeyword = searchInput.getText().toString();
                                refreshSearch();
                                hideSoftInput();
                                return true;
                            }
                            return false;
                        }
                    });
                    searchRefreshLayout = searchView.findViewById(R.id.search_refresh_layout);
                    searchRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
                        @Override
                        public void onLoadmore(RefreshLayout refreshLayout) {
                            if (searchLoading)
                                return;
                            loadMoreSearch();
                        }
                    });
                    searchRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                        @Override
                        public void onRefresh(RefreshLayout refreshLayout) {
                            refreshSearch();
                        }
                    });
                    searchRecyclerView = searchView.findViewById(R.id.recyclerView);
                    // The grid matches the main list, but it has no empty view. setSearchRooms is
                    // never called on this adapter, so it shows only query results with no
                    // joined-rooms head.
                    searchRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
                    searchRecyclerView.addItemDecoration(new ThreeLineItemSpaceDecoration());
                    searchRecyclerView.setBackgroundColor(ThemeUtils.resolveAttrFromContext(MPRoomListActivity.this, R.attr.bg_color).data);
                    searchAdapter = new RoomAdapter(MPRoomListActivity.this);
                    searchAdapter.setHasStableIds(true);
                    searchRecyclerView.setAdapter(searchAdapter);
                    searchRecyclerView.setItemAnimator(null);
                }
                searchView.setVisibility(View.VISIBLE);
            }
        });
        createRoomButton = findViewById(R.id.create_room);
        Drawable roundRectDrawable = ThemeUtils.createRoundRectDrawable(this);
        createRoomButton.setBackgroundDrawable(roundRectDrawable);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        noDataView = findViewById(R.id.view_no_data);
        roomRecyclerView = findViewById(R.id.recylerview);
        roomRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        roomRecyclerView.addItemDecoration(new ThreeLineItemSpaceDecoration());
        roomRecyclerView.setBackgroundColor(ThemeUtils.resolveAttrFromContext(this, R.attr.bg_color).data);
        roomAdapter = new RoomAdapter(this);
        roomAdapter.setHasStableIds(true);
        roomRecyclerView.setAdapter(roomAdapter);
        roomRecyclerView.setEmptyView(noDataView);
        roomRecyclerView.setItemAnimator(null);
        // Avatars are cropped to a circle, and the default head image is shown while loading and
        // on error.
        avatarOptions = new RequestOptions()
                .placeholder(R.drawable.small_default_head)
                .error(R.drawable.small_default_head)
                .fitCenter()
                .transform(new CircleCrop());
    }

    @Override
    public void onBackPressed() {
        // Back first hides an open search overlay and only then leaves the activity.
        if (searchView != null && searchView.getVisibility() == View.VISIBLE) {
            searchView.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_room:
                MPCreateRoomActivity.start(this);
                break;
        }
    }

    /**
     * Needs a keyword and no search in flight. Resetting searchPage to 1 makes the next response
     * replace the results instead of appending to them.
     */
    private void refreshSearch() {
        if (TextUtils.isEmpty(searchKeyword))
            return;
        if (searchLoading)
            return;
        searchPage = 1;
        searchRefreshLayout.setLoadmoreFinished(false);
        loadMoreSearch();
    }

    /**
     * Does not check searchLoading itself. Its callers, refreshSearch and the load-more listener,
     * do that first.
     */
    private void loadMoreSearch() {
        if (TextUtils.isEmpty(searchKeyword))
            return;
        queryRooms(searchKeyword, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the refresh, so a reload happens only once for each time it
        // is set.
        if (needRefresh){
            needRefresh = false;
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Shows two parts in one list: searchList (joined rooms, tagged and shown first) and then
     * roomList. Positions below searchList's size map into searchList; the rest map into roomList,
     * offset by that size.
     */
    class RoomAdapter extends RecyclerView.Adapter<RoomViewHolder> implements View.OnClickListener {

        private ArrayList<QueryRoomResult.QueryRoomItem> roomList;
        private ArrayList<QueryRoomResult.QueryRoomItem> searchList = null;
        private Context context;

        /**
         * Removes from list every room whose id is also in searchList, so a joined room is not
         * shown twice. After a removal i goes back by one, because the next item has moved down
         * into slot i. For example, ids [5,7,9] with 7 joined become [5,9], and 9 is still
         * checked.
         */
        private void removeDuplicates(ArrayList<QueryRoomResult.QueryRoomItem> list) {
            if (searchList == null)
                return;
            if (searchList.isEmpty())
                return;
            if (list == null)
                return;
            if (list.isEmpty())
                return;

            for (int i=0; i<list.size(); i++) {
                int id = list.get(i).getId();
                for (QueryRoomResult.QueryRoomItem item: searchList) {
                    if (id == item.getId()) {
                        list.remove(i);
                        --i;
                        break;
                    }
                }
            }
        }

        /**
         * A null page is ignored. The first batch becomes roomList itself; later batches are added
         * to it after duplicates are removed.
         */
        private void appendRooms(ArrayList<QueryRoomResult.QueryRoomItem> list) {
            if (list == null)
                return;
            removeDuplicates(list);
            if (roomList == null)
                roomList = list;
            else
                roomList.addAll(list);
        }



        /**
         * Stores the list reference itself after removing duplicates in it. A null list leaves
         * only the head section counted.
         */
        private void setRooms(ArrayList<QueryRoomResult.QueryRoomItem> list) {
            removeDuplicates(list);
            roomList = list;
        }

        @Override
        public void onBindViewHolder(@NonNull RoomViewHolder holder, int position) {
            int searchSize = 0;
            if (searchList != null)
                searchSize = searchList.size();
            QueryRoomResult.QueryRoomItem item;
            if (searchList != null && position < searchList.size()) {
                item = searchList.get(position);
                holder.joinTag.setVisibility(View.VISIBLE);
            } else {
                item = roomList.get(position - searchSize);
                holder.joinTag.setVisibility(View.GONE);
            }

            // lastLineCount is the index of the last row of three. For 7 items, 7/3 is 2, so
            // positions 6 and up are in it. For 6 items, 6%3 is 0, which lowers it to 1, so
            // positions 3 to 5 are in it.
            int itemCount = getItemCount();
            int lastLineCount = itemCount / 3;
            if (itemCount % 3 == 0)
                --lastLineCount;
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams != null) {
                // Heights are in dp: 141 normally, plus 9 for the first row, plus 9 for the last
                // row. A single row of up to three items gets 159.
                int baseHeight = 141;
                if (position <= 2)
                    baseHeight += 9;
                if (position >= lastLineCount * 3)
                    layoutParams.height = DensityUtil.dp2px(baseHeight + 9);
                else
                    layoutParams.height = DensityUtil.dp2px(baseHeight);
            }

            holder.roomName.setText(item.getName());
            holder.nick.setText(item.getNick());
            try {
                GlideUtil.getGlideFromContext(context)
                        .load(item.getAvatar())
                        .apply(avatarOptions)
                        .into(holder.head);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
            // Type 1 rooms show no lock. Type 2 rooms ask for a password when tapped.
            holder.lock.setVisibility(item.getType() == 1 ? View.GONE : View.VISIBLE);
            // The free-door mark shows only when vipOnly is 0.
            holder.freeDoor.setVisibility(item.getVipOnly() == 0 ? View.VISIBLE : View.GONE);
            holder.leftTime.setText(DateUtils.formatDuration(item.getLastSecond()));
            // Shows the joined count and the user limit, joined by a separator from StringDecoder.
            holder.playerCount.setText(item.getJoinedUserCount() + StringDecoder.decode("") + item.getUserLimit());
            // The room is stored as a tag on both clickable views, so onClick can read it back
            // without a position lookup.
            holder.itemView.setTag(item);
            holder.headParent.setTag(item);
        }

        @Override
        public int getItemCount() {
            int size = 0;
            if (searchList != null)
                size += searchList.size();

            if (roomList != null)
                size += roomList.size();
            return size;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @NonNull
        @Override
        public RoomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.room_item, parent, false);
            return new RoomViewHolder(view);
        }

        private RoomAdapter(Context context) {
            this.context = context;
        }

        public void setSearchRooms(ArrayList<QueryRoomResult.QueryRoomItem> list) {
            searchList = list;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.head_parent:
                    // Tapping the avatar area opens the owner's user page. A view without a tag
                    // does nothing.
                    QueryRoomResult.QueryRoomItem item = (QueryRoomResult.QueryRoomItem) v.getTag();
                    if (item != null) {
                        FansHelper.openUserCenter(context, item.getUserId());
                    }
                    break;
                case R.id.room_item:
                    final QueryRoomResult.QueryRoomItem room = ( QueryRoomResult.QueryRoomItem ) v.getTag();
                    if (room != null) {
                        CommonDialog.Builder builder = new CommonDialog.Builder(context);
                        View dialogView = LayoutInflater.from(MPRoomListActivity.this).inflate(R.layout.join_room_hint_layout, null);
                        TextView msg = (TextView) dialogView.findViewById(R.id.msg);
                        EditText inputPwd = (EditText) dialogView.findViewById(R.id.password);
                        try {
                            // Pre-fills the password field with the cached password whose room id
                            // matches this room. Any parse error is ignored and the field stays
                            // empty.
                            String pwdForID = PrefsHelper.getString4(StringDecoder.decode(""), "");
                            if (!TextUtils.isEmpty(pwdForID)){
                                String[] room_data = pwdForID.split(StringDecoder.decode(""));
                                for (String id_pwd: room_data){
                                    String[] data = id_pwd.split(StringDecoder.decode(""));
                                    if (data[0].equals(String.valueOf(room.getId()))){
                                        inputPwd.setText(data[1]);
                                        break;
                                    }

                                }
                            }

                        }catch (Exception ignored){
                        }
                        final boolean inputPassword;
                        // Only type 2 rooms show the password field. All other types show a
                        // confirm message with the room name instead.
                        if (room.getType() == 2) {
                            inputPassword = true;
                        } else {
                            inputPassword = false;
                        }
                        if (inputPassword) {
                            msg.setVisibility(View.GONE);
                            // Gives the password field a light grey background with 8dp rounded
                            // corners.
                            inputPwd.setBackground(ThemeDrawables.createSolidRoundedDrawable(DensityUtil.dp2px(8), 0xfff2f3f5));
                        } else {
                            inputPwd.setVisibility(View.GONE);
                            msg.setText(String.format(getString(R.string.join_room_hint), room.getName()));
                        }
                        builder.setCustomView(dialogView);
                        builder.setCancelButton(R.string.cancel, null);
                        builder.setConfirmButton(R.string.sure, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String password;
                                if (inputPassword) {
                                    password = inputPwd.getText().toString();
                                    // An empty password is refused with a toast before any join
                                    // work starts.
                                    if (TextUtils.isEmpty(password)) {
                                        ToastHelper.showToast(R.string.please_input_password, ToastHelper.ToastType.ERROR);
                                        return;
                                    }
                                } else {
                                    password = "";
                                }
                                // Passes the activity through a new WeakReference. The join flow
                                // reads it again in enterRoom and checks isFinishing before
                                // starting PaintActivity.
                                joinRoom(room.getPaintVersion(), room.getId(),
                                        room.getGroupId(), new WeakReference<Activity>(MPRoomListActivity.this), password);
                            }
                        });
                        builder.build().show();
                    }

                    break;

            }
        }
    }

    /**
     * Holds the views of one room cell. Its background uses the theme's item colour with 4dp
     * rounded corners.
     */
    class RoomViewHolder extends RecyclerView.ViewHolder {

        private TextView roomName;
        private View headParent;
        private ImageView head;
        private TextView nick;
        private View lock;
        private View freeDoor;
        private TextView leftTime;
        private TextView playerCount;
        private View joinTag;

        public RoomViewHolder(View itemView) {
            super(itemView);

            roomName = itemView.findViewById(R.id.room_name);
            headParent = itemView.findViewById(R.id.head_parent);
            head = itemView.findViewById(R.id.head);
            nick = itemView.findViewById(R.id.nick);
            lock = itemView.findViewById(R.id.lock);
            freeDoor = itemView.findViewById(R.id.free_door);
            leftTime = itemView.findViewById(R.id.left_time);
            playerCount = itemView.findViewById(R.id.player_count);
            joinTag = itemView.findViewById(R.id.join_tag);
            Drawable bgDrawable = ThemeDrawables.createSolidRoundedDrawable(DensityUtil.dp2px(4f),
                    ThemeUtils.resolveAttrFromContext(MPRoomListActivity.this, R.attr.item_clor).data);
            itemView.setBackgroundDrawable(bgDrawable);
            // Clicks from both the main and the search grid go to the main roomAdapter. That works
            // because onClick reads the room from the view's tag, not from the adapter's lists.
            itemView.setOnClickListener(roomAdapter);
            headParent.setOnClickListener(roomAdapter);
        }
    }
}
