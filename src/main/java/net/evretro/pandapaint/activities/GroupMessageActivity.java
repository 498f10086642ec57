/*
 * Shows a list that mixes group join requests waiting for this user's decision with cached group
 * system notices, and lets the user accept or refuse each request. Pull-to-refresh and load-more
 * both go through loadGroupMessages, which logs into the IM SDK if needed, pages through pending
 * requests with a timestamp cursor, and uses fillProfiles to attach group details and applicant
 * profiles before the adapter gets the rows. The first page is merged with the system notices and
 * replaces the list; later pages are appended, and the whole list is re-sorted each time. The
 * page, cursor and loading flag are shared by every load path. The accepted and refused lists
 * remember decisions made on this screen until the next replace.
 */
package net.evretro.pandapaint.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupSystemElemType;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.tencent.imsdk.ext.group.TIMGroupPendencyGetParam;
import com.tencent.imsdk.ext.group.TIMGroupPendencyHandledStatus;
import com.tencent.imsdk.ext.group.TIMGroupPendencyItem;
import com.tencent.imsdk.ext.group.TIMGroupPendencyListGetSucc;
import com.tencent.imsdk.ext.group.TIMGroupPendencyOperationType;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.api.MessageApi;
import net.evretro.pandapaint.imhelper.IMManager;
import net.evretro.pandapaint.im.sdk.listener.GroupSysMessageListener;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.im.model.GroupInfoHolder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.model.GroupMsgBase;
import net.evretro.pandapaint.model.GroupSysMessage;
import net.evretro.pandapaint.model.NewMsg;
import net.evretro.pandapaint.utils.DateTimeUtils;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity's fields form the paging state: loading blocks overlapping loads, page tells a load
 * whether to replace or append, and nextTimestamp is the server cursor for the next page.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class GroupMessageActivity extends BaseActivity {
    private SmartRefreshLayout refreshLayout;
    private EmptyRecyclerView recyclerView;
    private NoDataAndErrorDataView noDataView;
    private TopBar topBar;
    private PendencyAdapter adapter;
    // A value of 1 makes the next successful load replace the list. Each successful load
    // increments it, so the following load-more appends instead.
    private int page = 1;
    // Set before any load starts and cleared in every finishing path, so that refresh and
    // load-more ignore triggers while a request is in flight.
    private boolean loading = false;
    // Rows the user refused on this screen. updateItemState reads this list so the row shows as
    // handled without reloading. replaceItems clears it.
    private ArrayList<GroupInfoHolder> refusedItems = new ArrayList<>();
    // Rows the user accepted on this screen. It is used the same way as refusedItems and is
    // cleared together with it.
    private ArrayList<GroupInfoHolder> acceptedItems = new ArrayList<>();
    // The start timestamp sent to getGroupPendencyList. It is reset to 0 on refresh, and set from
    // the response's next start timestamp after each page; a returned 0 means no pages remain.
    private long nextTimestamp = 0;

    // Holds one row's views. Its click listeners are created once per holder and read the bound
    // item from view tags at click time, so a recycled holder always acts on its current row.
    private class PendencyViewHolder extends RecyclerView.ViewHolder {

        private BaseActivity activity;
        private ImageView avatarView;
        private TextView groupNameView;
        private TextView timeView;
        private TextView descView;
        private TextView extraWordsView;
        private View extraWordsLayout;
        private View agreeView;
        private View refuseView;
        private TextView agreedView;
        private TextView refusedView;

        /**
         * The listeners are installed once in the constructor rather than in onBindViewHolder.
         * onBindViewHolder refreshes the tags they read.
         */
        public PendencyViewHolder(@NonNull View itemView,BaseActivity activity) {
            super(itemView);
            this.activity = activity;
            avatarView = itemView.findViewById(R.id.group_avatar);
            groupNameView = itemView.findViewById(R.id.group_name_textview);
            timeView = itemView.findViewById(R.id.time_tv);
            descView = itemView.findViewById(R.id.group_desc_text_view);
            extraWordsView = itemView.findViewById(R.id.extraWords);
            agreeView = itemView.findViewById(R.id.agree);
            refuseView = itemView.findViewById(R.id.refuse);
            agreedView = itemView.findViewById(R.id.agreed);
            refusedView = itemView.findViewById(R.id.refused);
            extraWordsLayout = itemView.findViewById(R.id.extraWordsLayout);
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The avatar uses a keyed tag, separate from the plain tags on the buttons.
                    // System notice rows set it to null, which makes this click do nothing.
                    GroupInfoHolder item = (GroupInfoHolder) v.getTag(R.id.tagsview);
                    if (item == null || item.getUserProfile() == null) {
                        return;
                    }
                    String userid = item.getUserProfile().getIdentifier();
                    if (TextUtils.isEmpty(userid)) {
                        return;
                    }
                    // Only numeric identifiers open the user center. A non-numeric identifier
                    // throws NumberFormatException, which is caught so the click is simply
                    // ignored.
                    try {
                        FansHelper.openUserCenter(activity, Integer.parseInt(userid));
                    } catch (NumberFormatException e) {
                    }
                }
            });
            agreeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pending row's GroupInfoHolder, stored by onBindViewHolder.
                    GroupInfoHolder item = (GroupInfoHolder) v.getTag();
                    activity.showBaseLoadingDialog();
                    // The SDK reports back asynchronously. Each callback checks that the enclosing
                    // activity is not finishing before it touches the UI or closes the loading
                    // dialog.
                    item.getPendencyItem().accept("", new TIMCallBack() {
                        @Override
                        public void onError(int i, String s) {
                            if (!isFinishing()) {
                                ToastHelper.show(s);
                                activity.dismissBaseLoadingDialog();
                            }
                        }

                        @Override
                        public void onSuccess() {
                            if (!isFinishing()) {
                                ToastHelper.show(StringDecoder.decode(""));
                                activity.dismissBaseLoadingDialog();
                                // The item is recorded locally and the list is redrawn. On the
                                // next bind, updateItemState turns the still-pending status into
                                // the accepted state from this list.
                                acceptedItems.add(item);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
            refuseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupInfoHolder item = (GroupInfoHolder) v.getTag();
                    activity.showBaseLoadingDialog();
                    // Refusing mirrors accepting: the same loading dialog and finishing checks
                    // apply, and on success the item goes into refusedItems.
                    item.getPendencyItem().refuse("", new TIMCallBack() {
                        @Override
                        public void onError(int i, String s) {
                            if (!isFinishing()) {
                                ToastHelper.show(s);
                                activity.dismissBaseLoadingDialog();
                            }
                        }

                        @Override
                        public void onSuccess() {
                            if (!isFinishing()) {
                                ToastHelper.show(StringDecoder.decode(""));
                                activity.dismissBaseLoadingDialog();
                                // After this, rebinding shows the row as refused through
                                // updateItemState until a refresh replaces the list.
                                refusedItems.add(item);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        }
    }

    // Binds two kinds of GroupMsgBase rows into the same layout. GroupInfoHolder rows are join
    // requests with action buttons; GroupSysMessageItem rows are read-only notices.
    private class PendencyAdapter extends RecyclerView.Adapter<PendencyViewHolder> {
        /**
         * Stays null until the first load delivers rows. getItemCount treats null as zero rows,
         * and appendItems creates the list if needed.
         */
        private ArrayList<GroupMsgBase> items;
        private BaseActivity activity;

        /**
         * Shared by both row kinds: group avatars are cropped to a circle, and the default group
         * head shows while loading and on failure.
         */
        RequestOptions glideOptions = new RequestOptions()
                .placeholder(R.mipmap.default_group_head_placeholder)
                .error(R.mipmap.default_group_head_placeholder)
                .transform(new CircleCrop());

        public PendencyAdapter(BaseActivity activity) {
            this.activity = activity;
        }

        /**
         * Takes the new list itself, not a copy. The local accepted and refused records are
         * dropped because the fresh server data carries the current handled status.
         */
        public void replaceItems(ArrayList<GroupMsgBase> items) {
            this.items = items;
            refusedItems.clear();
            acceptedItems.clear();
        }

        /**
         * A null argument is ignored. The local accepted and refused records are kept, because
         * earlier rows are still on screen.
         */
        public void appendItems(ArrayList<GroupMsgBase> items) {
            if (items == null) return;
            if (this.items == null) this.items = new ArrayList<>();
            this.items.addAll(items);
        }

        @Override
        public void onBindViewHolder(@NonNull PendencyViewHolder holder, int position) {
            GroupMsgBase obj = items.get(position);
            // Rows of any other GroupMsgBase type are left as they are, so a recycled holder would
            // keep its previous content.
            if (obj instanceof GroupInfoHolder) {
                GroupInfoHolder item = (GroupInfoHolder) obj;
                TIMGroupPendencyItem pendencyItem = item.getPendencyItem();
                TIMGroupDetailInfo groupDetailInfo = item.getGroupDetailInfo();
                TIMUserProfile userProfile = item.getUserProfile();
                // The profile stays null if fillProfiles did not set one, in which case the
                // nickname is empty and no avatar URL is loaded.
                String nickName = userProfile == null ? "" : userProfile.getNickName();
                try {
                    GlideUtil.getGlideFromFragmentActivity(activity).load(userProfile == null ? null : userProfile.getFaceUrl()).apply(glideOptions).into(holder.avatarView);
                } catch (GlideUtil.GlideException e) {
                    e.printStackTrace();
                }

                // A recycled holder may last have shown a system notice, which hides this layout
                // and the buttons. Pending rows therefore make them visible again here, with
                // updateItemState handling the buttons.
                holder.extraWordsLayout.setVisibility(View.VISIBLE);
                holder.extraWordsView.setText(pendencyItem.getRequestMsg());
                holder.groupNameView.setText(nickName);
                holder.timeView.setText(DateTimeUtils.formatDateTime(item.getTime()));
                // The R.string.group_msg format takes two arguments: the applicant's nickname
                // first, then the group name.
                holder.descView.setText(String.format(ResourceHelper.getString(R.string.group_msg), nickName, groupDetailInfo.getGroupName()));

                // These tags are what the constructor's click listeners read, so they must be
                // refreshed on every bind.
                holder.agreeView.setTag(item);
                holder.refuseView.setTag(item);
                holder.avatarView.setTag(R.id.tagsview, item);

                // Maps the SDK status to a state code. Not handled gives 0. Otherwise an ACCEPT
                // operation gives 1 and any other operation gives 2. The flag b is true only when
                // another member handled the request, which selects a different label.
                TIMGroupPendencyHandledStatus handledStatus = pendencyItem.getHandledStatus();
                TIMGroupPendencyOperationType type = pendencyItem.getOperationType();
                if (handledStatus == TIMGroupPendencyHandledStatus.NOT_HANDLED) {
                    updateItemState(0, holder, item, false);
                } else {
                    boolean b = handledStatus == TIMGroupPendencyHandledStatus.HANDLED_BY_OTHER;
                    if (type == TIMGroupPendencyOperationType.ACCEPT) {
                        updateItemState(1, holder, item, b);
                    } else {
                        updateItemState(2, holder, item, b);
                    }
                }
            } else if (obj instanceof GroupSysMessage.GroupSysMessageItem) {
                // System notices come from the listener's cached GroupSysMessage and are only
                // merged into the list on page 1.
                GroupSysMessage.GroupSysMessageItem item = (GroupSysMessage.GroupSysMessageItem) obj;
                String s = "";
                try {
                    GlideUtil.getGlideFromFragmentActivity(activity).load(item.getGroupFaceUrl()).apply(glideOptions).into(holder.avatarView);
                } catch (GlideUtil.GlideException e) {
                    e.printStackTrace();
                }
                holder.extraWordsLayout.setVisibility(View.GONE);
                holder.groupNameView.setText(item.getGroupName());
                holder.timeView.setText(DateTimeUtils.formatDateTime(item.getTime()));
                // All four action and status views are hidden because notices have no decision. A
                // holder reused later for a pending row restores them in updateItemState.
                holder.refuseView.setVisibility(View.GONE);
                holder.agreeView.setVisibility(View.GONE);
                holder.refusedView.setVisibility(View.GONE);
                holder.agreedView.setVisibility(View.GONE);
                // Clearing the keyed tag turns the avatar click into a no-op for notice rows.
                holder.avatarView.setTag(R.id.tagsview, null);
                try {
                    int type = item.getType();
                    // The stored int is used as an index into the enum's values. An index outside
                    // the enum throws, the catch below swallows it, and setText is skipped.
                    switch (TIMGroupSystemElemType.values()[type]) {
                        case TIM_GROUP_SYSTEM_ADD_GROUP_ACCEPT_TYPE:
                            s = String.format(ResourceHelper.getString(R.string.apply_join_group_agreed), item.getGroupName());
                            break;
                        case TIM_GROUP_SYSTEM_ADD_GROUP_REFUSE_TYPE:
                            s = String.format(ResourceHelper.getString(R.string.apply_join_group_refused), item.getGroupName());
                            break;
                        case TIM_GROUP_SYSTEM_CANCEL_ADMIN_TYPE:
                            s = String.format(ResourceHelper.getString(R.string.group_manager_canceled), item.getGroupName());
                            break;
                        case TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE:
                            s = String.format(ResourceHelper.getString(R.string.group_disbanded), item.getGroupName());
                            break;
                        case TIM_GROUP_SYSTEM_GRANT_ADMIN_TYPE:
                            s = String.format(ResourceHelper.getString(R.string.be_set_as_manager), item.getGroupName());
                            break;
                        case TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE:
                            s = String.format(ResourceHelper.getString(R.string.kick_out_group), item.getGroupName());
                            break;
                        case TIM_GROUP_SYSTEM_REVOKE_GROUP_TYPE:
                            s = String.format(ResourceHelper.getString(R.string.group_recycle), item.getGroupName());
                            // Any enum value not listed leaves s as the empty string, so the
                            // description is blank.
                            break;
                    }
                    holder.descView.setText(s);
                } catch (Exception ignore) {
                }
            }
        }

        @NonNull
        @Override
        public PendencyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(activity).inflate(R.layout.group_msg_item_layout, parent, false);
            return new PendencyViewHolder(v,activity);
        }

        /**
         * Uses the natural ordering of GroupMsgBase, so join requests and notices are ordered
         * together by whatever compareTo defines.
         */
        public void sortItems() {
            if (items != null) {
                Collections.sort(items);
            }
        }

        @Override
        public int getItemCount() {
            // Reporting zero while items is null lets the empty view show before the first load.
            return items == null ? 0 : items.size();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Calls autoRefresh instead of loading directly, so the first load goes through the
        // refresh listener set in bindListener and its loading guard.
        refreshLayout.autoRefresh();
    }

    @Override
    protected void initView() {
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        noDataView = findViewById(R.id.view_no_data);
        recyclerView = findViewById(R.id.recylerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(GroupMessageActivity.this));
        // Resolves the theme's divider colour at runtime so the divider follows the active theme.
        TypedValue value = new TypedValue();
        getTheme().resolveAttribute(R.attr.all_line_gray, value, true);
        HorizontalDividerItemDecoration.Builder horizontalDividerItemDecorationBuilder = new HorizontalDividerItemDecoration.Builder(this);
        horizontalDividerItemDecorationBuilder.color(value.data);
        horizontalDividerItemDecorationBuilder.sizeResId(R.dimen.divider);
        horizontalDividerItemDecorationBuilder.marginProvider(new HorizontalDividerItemDecoration.MarginProvider() {
            @Override
            public int dividerLeftMargin(int position, RecyclerView parent) {
                // Every divider is indented 76 dp from the left, converted to pixels. The right
                // inset is zero.
                int leftMargin = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(76.0F);
                return leftMargin;
            }

            @Override
            public int dividerRightMargin(int position, RecyclerView parent) {
                return 0;
            }
        });
        HorizontalDividerItemDecoration builder = horizontalDividerItemDecorationBuilder.build();
        recyclerView.addItemDecoration(builder);
        adapter = new PendencyAdapter(GroupMessageActivity.this);
        recyclerView.setAdapter(adapter);
        // EmptyRecyclerView switches to noDataView when the adapter has no rows, and bindListener
        // attaches the retry action to it.
        recyclerView.setEmptyView(noDataView);
        topBar = findViewById(R.id.rl_top_content);
    }

    // Connects fillProfiles to the page handling code. Exactly one of its methods is called once
    // every profile and group request has answered.
    private interface LoadCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * 获取列表
     */
    private void loadGroupMessages() {
        // Zeroes the custom unread count and clears the cached join applicants on the listener
        // singleton, then saves if anything changed, so opening this list counts as reading them.
        GroupSysMessageListener listener = GroupSysMessageListener.getInstance();
        listener.groupSysMessage.setUnreadCountCust(0);
        listener.groupSysMessage.getApplyJoinUsers().clear();
        listener.saveIfChanged();
        RetrofitManager.getInstance().createPrimaryService(MessageApi.class).getNewMsgCountByType(AppState.loginUser.getId(), 97, 0).enqueue(new Callback<List<NewMsg>>() {
            @Override
            public void onResponse(Call<List<NewMsg>> call, Response<List<NewMsg>> response) {
            }

            @Override
            public void onFailure(Call<List<NewMsg>> call, Throwable t) {
            }
        });
        // Wraps the fetch so it can run at once when already logged in, or from the login callback
        // otherwise.
        Runnable loadGroupSysMessageRunnable=new Runnable(){
            @Override
            public void run() {
                //获取请求的申请列表
                TIMGroupPendencyGetParam param = new TIMGroupPendencyGetParam();
                // Asks for 20 requests per page, starting at the current cursor; 0 means from the
                // start.
                param.setNumPerPage(20);
                param.setTimestamp(nextTimestamp);
                TIMGroupManager.getInstance().getGroupPendencyList(param, new TIMValueCallBack<TIMGroupPendencyListGetSucc>() {
                    @Override
                    public void onError(int code, String desc) {
                        if (!TextUtils.isEmpty(desc)) {
                            ToastHelper.show(desc);
                        }
                        refreshLayout.finishLoadmore();
                        refreshLayout.finishRefresh();
                        recyclerView.setError();
                        loading = false;
                    }

                    @Override
                    public void onSuccess(TIMGroupPendencyListGetSucc result) {
                        List<TIMGroupPendencyItem> pendencies = result.getPendencies();
                        if (pendencies != null) {
                            // Saved before the rows are processed, so the next load-more continues
                            // from here; 0 signals the last page.
                            nextTimestamp = result.getPendencyMeta().getNextStartTimestamp();
                            final List<GroupInfoHolder> models = new ArrayList<GroupInfoHolder>();
                            for (TIMGroupPendencyItem item : pendencies) {
                                GroupInfoHolder holder = new GroupInfoHolder();
                                holder.setPendencyItem(item);
                                // The SDK time is in seconds and is scaled to milliseconds for
                                // DateTimeUtils and sorting, e.g. 1500 s becomes 1,500,000 ms.
                                long timestamp = item.getAddTime() * 1000L;
                                holder.setTime(timestamp);
                                models.add(holder);
                            }
                            LoadCallback cb = new LoadCallback() {
                                @Override
                                public void onSuccess() {
                                    ArrayList<GroupMsgBase> all = new ArrayList<GroupMsgBase>(models);
                                    // Only the first page brings in the cached system notices and
                                    // replaces the list. Later pages append just the new requests,
                                    // so notices are not added twice.
                                    if(page==1){
                                        // 群系统消息
                                        GroupSysMessage groupSysMessage = GroupSysMessageListener.getInstance().groupSysMessage;
                                        all.addAll(groupSysMessage.getItems());
                                        adapter.replaceItems(all);
                                    }else{
                                        adapter.appendItems(all);
                                    }
                                    // Re-sorts the whole list after each merge, so appended rows
                                    // are placed among the earlier ones.
                                    adapter.sortItems();
                                    adapter.notifyDataSetChanged();
                                    // Only a successful merge moves to append mode. Failures keep
                                    // page unchanged, so the next attempt still replaces.
                                    page++;
                                    refreshLayout.finishLoadmore();
                                    refreshLayout.finishRefresh();
                                    loading = false;
                                }

                                @Override
                                public void onFailure() {
                                    refreshLayout.finishLoadmore();
                                    refreshLayout.finishRefresh();
                                    loading = false;
                                }
                            };
                            // fillProfiles returns without calling back when given no models, so
                            // an empty page calls onSuccess directly. This still merges the system
                            // notices on page 1.
                            if (models.size() > 0) {
                                fillProfiles(models, cb);
                            } else {
                                cb.onSuccess();
                            }
                            // A zero cursor turns off load-more. This runs right after
                            // fillProfiles starts its requests, not after they answer.
                            if (nextTimestamp == 0) {
                                refreshLayout.setLoadmoreFinished(true);
                                refreshLayout.finishLoadmore();
                                refreshLayout.finishRefresh();
                                loading = false;
                            }
                        } else {
                            // A null request list is treated as the end: load-more is disabled and
                            // the cursor goes back to 0.
                            refreshLayout.setLoadmoreFinished(true);
                            refreshLayout.finishLoadmore();
                            refreshLayout.finishRefresh();
                            nextTimestamp = 0;
                            loading = false;
                        }
                    }
                });
            }
        };
        // 已登录则直接加载，否则先登录
        if (IMManager.getInstance().isLoggedIn()) {
            loadGroupSysMessageRunnable.run();
        } else {
            // Runs the same fetch once login succeeds. On failure it ends the load the same way a
            // final page does.
            IMManager.getInstance().loginIfNeeded(new IMManager.LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    loadGroupSysMessageRunnable.run();
                }

                @Override
                public void onLoginFailed(String msg) {
                    //失败
                    if (!TextUtils.isEmpty(msg)) {
                        ToastHelper.show(msg);
                    }
                    // Disabling load-more after a failed login stops further load-more triggers
                    // until a refresh re-enables it.
                    refreshLayout.setLoadmoreFinished(true);
                    refreshLayout.finishLoadmore();
                    refreshLayout.finishRefresh();
                    loading = false;
                }

                @Override
                public void onLoginStart() {

                }
            });
        }
    }

    // Fetches group details and applicant profiles for one page of requests in parallel, writes
    // them into the models, and calls back once after the last response. It returns without
    // calling back when the list is null or empty.
    private void fillProfiles(final List<GroupInfoHolder> models, final LoadCallback callback) {
        if (models == null || models.isEmpty()) {
            return;
        }
        // 按群归类申请人
        HashMap<String, List<String>> requestUsers = new HashMap<>();
        // Groups applicant ids by group id, so one profile request is sent per distinct group.
        for (GroupInfoHolder model : models) {
            TIMGroupPendencyItem pendencyItem = model.getPendencyItem();
            List<String> users = requestUsers.get(pendencyItem.getGroupId());
            if (users == null) {
                users = new ArrayList<>();
                requestUsers.put(pendencyItem.getGroupId(), users);
            }
            users.add(pendencyItem.getFromUser());
        }
        // 获取群数据
        int[] counts = new int[2];
        // One group-info request plus one profile request per group. For example, requests from
        // groups A, A and B give two keys, so total is 3.
        final int total = requestUsers.size() + 1;
        List<String> groups = new ArrayList<>();
        // Builds the distinct group ids for a single getGroupInfo call; contains keeps each id
        // once.
        for (final GroupInfoHolder model : models) {
            final String groupId = model.getPendencyItem().getGroupId();
            if(!groups.contains(groupId)){
                groups.add(groupId);
            }
        }
        TIMGroupManager.getInstance().getGroupInfo(groups, new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
            @Override
            public void onError(int i, String s) {
                // counts[0] counts failed responses and counts[1] successful ones. Whichever
                // response makes their sum reach total fires the callback.
                counts[0]++;
                if (counts[0] + counts[1] == total) {
                    callback.onFailure();
                }
            }
            @Override
            public void onSuccess(List<TIMGroupDetailInfoResult> timGroupDetailInfos) {
                for(TIMGroupDetailInfoResult timGroupDetailInfo:timGroupDetailInfos){
                    String groupId = timGroupDetailInfo.getGroupId();
                    for (GroupInfoHolder item : models) {
                        // Every request row from that group receives the same detail object.
                        if (item.getPendencyItem().getGroupId().equals(groupId)) {
                            item.setGroupDetailInfo(timGroupDetailInfo);
                        }
                    }
                }
                counts[1]++;
                if (counts[0] + counts[1] == total) {
                    // onSuccess is called only when no response failed. A single failure makes the
                    // final response call onFailure instead.
                    if (counts[0] == 0) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            }
        });
        //用户信息
        for (String identifier : requestUsers.keySet()) {
            // The list is the applicants grouped under this group id, which may repeat a user who
            // applied to several groups.
            final List<String> userList = requestUsers.get(identifier);
            TIMFriendshipManager.getInstance().getUsersProfile(userList, false, new TIMValueCallBack<List<TIMUserProfile>>() {
                @Override
                public void onError(int i, String s) {
                    counts[0]++;
                    if (counts[0] + counts[1] == total) {
                        callback.onFailure();
                    }
                }

                @Override
                public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                    for(TIMUserProfile timUserProfile:timUserProfiles){
                        String identifier = timUserProfile.getIdentifier();
                        for (GroupInfoHolder item : models) {
                            // Matches on the applicant across all models, so a profile fetched for
                            // one group also fills that user's rows in other groups.
                            if (item.getPendencyItem().getFromUser().equals(identifier)) {
                                item.setUserProfile(timUserProfile);
                            }
                        }
                    }
                    counts[1]++;
                    if (counts[0] + counts[1] == total) {
                        if (counts[0] == 0) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }
                }
            });
        }
    }


    // State codes: 0 pending, 1 accepted, 2 refused. When the server says pending, the local
    // accepted and refused lists can upgrade the row to 1 or 2. handledByOther only chooses which
    // label text appears.
    private void updateItemState(int type, PendencyViewHolder holder, GroupInfoHolder item, boolean handledByOther) {
        if (type == 0) {
            if (acceptedItems.contains(item)) {
                type = 1;
            } else if (refusedItems.contains(item)) {
                type = 2;
            }
        }
        if (type == 0) {
            holder.refuseView.setVisibility(View.VISIBLE);
            holder.agreeView.setVisibility(View.VISIBLE);
            holder.refusedView.setVisibility(View.GONE);
            holder.agreedView.setVisibility(View.GONE);
        } else {
            holder.refuseView.setVisibility(View.GONE);
            holder.agreeView.setVisibility(View.GONE);
            if (type == 1) {
                holder.refusedView.setVisibility(View.GONE);
                holder.agreedView.setVisibility(View.VISIBLE);
                if (handledByOther) {
                    // Two label texts tell apart a request handled by another member from one this
                    // user handled.
                    holder.agreedView.setText(StringDecoder.decode(""));
                } else {
                    holder.agreedView.setText(StringDecoder.decode(""));
                }
            } else {
                holder.refusedView.setVisibility(View.VISIBLE);
                holder.agreedView.setVisibility(View.GONE);
                if (handledByOther) {
                    holder.refusedView.setText(StringDecoder.decode(""));
                } else {
                    holder.refusedView.setText(StringDecoder.decode(""));
                }
            }
        }
    }

    /**
     * 执行刷新
     */
    private void refresh(){
        // A refresh that arrives during a load is dropped. Otherwise the cursor and page are reset
        // so the result replaces the list.
        if (loading) {
            return;
        }
        loading = true;
        page = 1;
        nextTimestamp = 0;
        // Re-enables load-more, which an earlier last page or failed login may have disabled.
        refreshLayout.setLoadmoreFinished(false);
        recyclerView.reset();
        loadGroupMessages();
    }
    @Override
    protected void bindListener() {
        // Load-more keeps the current page and cursor, so it continues from where the previous
        // load stopped.
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                if (loading) {
                    return;
                }
                loading = true;
                loadGroupMessages();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });
        // The empty or error view's retry button runs the same path as pull-to-refresh.
        noDataView.setRetryHandler(()->{
            refresh();
        });
        topBar.setNavigationClickListener(null);
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_group_message);
    }
}
