/*
 * Lets the user pick a recipient and send one shared item to them over IM. Recipients come from
 * recent one-to-one chats, from labelled groups in recent conversations, or from a paged name
 * search. initData stores at most one of four parcel kinds from the intent in a matching field,
 * and buildShareMessage later turns whichever field is set into a chat message. Recent
 * conversations fill the list at once only when IM is logged in and the conversation cache reports
 * closed; otherwise a LevelHolder event is posted, and the list loads when a level-2 event comes
 * back. Tapping a row may fetch a profile first, then opens a confirm dialog whose send button
 * posts the share and then any typed text.
 */
package net.evretro.pandapaint.activities;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.api.UserApi;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.event.LevelHolder;
import net.evretro.pandapaint.im.model.BaseMessage;
import net.evretro.pandapaint.im.model.ChatMessageItem;
import net.evretro.pandapaint.im.model.CommodityShareMessageItem;
import net.evretro.pandapaint.im.model.ImageMessage;
import net.evretro.pandapaint.im.model.ShareRoomMessageItem;
import net.evretro.pandapaint.im.model.TextMessageItem;
import net.evretro.pandapaint.im.model.WorkShareMessage;
import net.evretro.pandapaint.imhelper.GroupManager;
import net.evretro.pandapaint.imhelper.IMManager;
import net.evretro.pandapaint.imhelper.ProfileManager;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.SimpleMemberAdapter;
import net.evretro.pandapaint.model.CommodityShareData;
import net.evretro.pandapaint.model.MultiRoomShareData;
import net.evretro.pandapaint.model.ShareDrawProgressInfoData;
import net.evretro.pandapaint.model.result.ProfileResult;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.model.result.user.SimpleGroupInfo;
import net.evretro.pandapaint.model.result.user.UserListResult;
import net.evretro.pandapaint.model.result.work.Work;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.bean.WorkShareExtra;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.user.SearchUserParam;
import net.evretro.pandapaint.session.store.ConversationManager;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.ChatPermissionUtils;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import net.evretro.pandapaint.view.decoration.FansDecoration;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as its own search callback (onSuccess2/onError2) and as the row click listener handed to
 * the adapter in bindListener.
 */
public class MemberSelectActivity extends BaseActivity implements NetCallback<UserListResult>,View.OnClickListener {

    /**
     * Intent extra key under which the caller passes the Parcelable to share; initData reads it
     * back with the same key.
     */
    public final static String shareDataExtra=StringDecoder.decode("");

    @BindView(R.id.rv_members)
    EmptyRecyclerView rv_members;
    @BindView(R.id.et_search)
    EditText et_search;

    @BindView(R.id.swipe_refresh_layout)
    SmartRefreshLayout swipe_refresh_layout;
    @BindView(R.id.view_no_data)
    NoDataAndErrorDataView view_no_data;

    private SimpleMemberAdapter memberAdapter;

    private NetContract.Presenter presenter;

    private AlertDialog shareDialog;

    private EditText messageInput;

    /**
     * Shared conversation cache; ensureImReady reads its isClosed flag to decide whether recent
     * conversations can be listed immediately.
     */
    private ConversationManager imConversationCache = ConversationManager.getInstance();

    private Work work;
    /**
     * Set by showShareDialog for the chosen receiver and used by both send methods, so sending
     * only works after a dialog has been shown.
     */
    private TIMConversation conversation;

    /**
     * Guards refresh and load-more against overlapping requests; cleared by both network callbacks
     * and by searchUsers when the search box is empty.
     */
    private boolean isLoading = false;
    /**
     * Next result page to request: reset to 1 for a new search and incremented only after a
     * non-empty page arrives, so 1 means replace the rows and higher values append.
     */
    private int page = 1;
    /**
     * Receiver of the current dialog: a group ID for groups, otherwise the user ID as text.
     */
    private String receiverId = "";

    /**
     * initData sets at most one of work and these three fields; buildShareMessage and
     * showShareDialog test them in a fixed order to decide what is shared.
     */
    private MultiRoomShareData multiRoomShareData;
    private CommodityShareData commodityShareData;
    private ShareDrawProgressInfoData drawProgressShareData;

    /**
     * Recipients built from recent conversations; onUserSelected treats a user whose ID matches
     * one here as already known and skips the profile request. Search results are never added.
     */
    private ArrayList<BaseUser> members = new ArrayList<>();

    /**
     * Pull-to-refresh entry: ignored while a request is running, otherwise restarts the search at
     * page 1.
     */
    private void refreshMembers() {
        if (isLoading) return;

        page = 1;
        isLoading = true;
        searchUsers();
    }

    /**
     * Ends both refresh and load-more animations and marks load-more finished, so the footer stops
     * offering more pages after a failed request. The error text is shown only when the exception
     * carries one.
     */
    @Override
    public void onError2(IParam param, ApiException e) {
        isLoading = false;
        swipe_refresh_layout.setLoadmoreFinished(true);
        swipe_refresh_layout.finishLoadmore();
        swipe_refresh_layout.finishRefresh();
        if (!TextUtils.isEmpty(e.getErrorMessage())) {
            ToastHelper.show(e.getErrorMessage(), ToastHelper.ToastType.ERROR);
        }
    }

    /**
     * Uses memberAdapter, so initView must have created it first. The retry button calls
     * autoRefresh, which reaches refreshMembers through the refresh listener. The keyboard search
     * action restarts at page 1 and calls searchUsers directly.
     */
    @Override
    protected void bindListener() {
        memberAdapter.setItemClickListener(this);
        swipe_refresh_layout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                if (isLoading) return;

                isLoading = true;
                searchUsers();
            }
        });
        view_no_data.setRetryHandler(() -> {
            if (swipe_refresh_layout != null) {
                swipe_refresh_layout.autoRefresh();
            }
        });
        swipe_refresh_layout.setOnRefreshListener(refreshLayout -> refreshMembers());
        et_search.setOnEditorActionListener((v, actionId, event) -> {
            // Returning true consumes the search action; other editor actions return false and
            // keep their default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                page = 1;
                // 搜索
                searchUsers();
                return true;
            }
            return false;
        });
    }

    @Override
    protected void initData(Bundle savedInstance) {
        // The caller supplies the content to share under shareDataExtra; a missing parcel shows a
        // toast and finishes the activity.
        Parcelable parcel = getIntent().getParcelableExtra(shareDataExtra);
        if (parcel == null) {
            ToastHelper.show(StringDecoder.decode(""));
            finish();
        }

        // A parcel of any other type leaves all four share fields null; buildShareMessage then
        // returns null, and the send button only closes the dialog.
        if (parcel instanceof Work) {
            this.work = (Work) parcel;
        } else if (parcel instanceof MultiRoomShareData) {
            this.multiRoomShareData = (MultiRoomShareData) parcel;
        } else if (parcel instanceof CommodityShareData) {
            this.commodityShareData = (CommodityShareData) parcel;
        } else if (parcel instanceof ShareDrawProgressInfoData) {
            this.drawProgressShareData = (ShareDrawProgressInfoData) parcel;
        }
        ensureImReady();
    }

    /**
     * Builds the recipient list from cached conversations. One-to-one chats become BaseUser rows
     * from the cached profile, using the conversation ID parsed as an integer. Group chats become
     * SimpleGroupInfo rows only when the group type equals GroupManager.Keys.label. Conversations
     * with no cached profile or group info are skipped.
     */
    private void loadImConversations() {
        if (ConversationManager.getInstance().messages != null) {
            List<BaseUser> onlineMembers = new ArrayList<>();
            BaseUser item;

            for (BaseMessage message : ConversationManager.messages) {
                if (message.getConversationType() == TIMConversationType.C2C) {
                    TIMUserProfile userProfile = ProfileManager.getInstance().getCachedUserProfile(message.getConversationId());
                    if (userProfile != null) {
                        item = new BaseUser();
                        item.setAvatar(userProfile.getFaceUrl());
                        item.setNick(userProfile.getNickName());
                        item.setId(Integer.parseInt(message.getConversationId()));
                        members.add(item);
                        onlineMembers.add(item);
                    }
                } else if (message.getConversationType() == TIMConversationType.Group) {
                    TIMGroupDetailInfo groupDetailInfo = ProfileManager.getInstance().getCachedGroupInfo(message.getConversationId());
                    if (groupDetailInfo != null && GroupManager.Keys.label.equals(groupDetailInfo.getGroupType())) {
                        SimpleGroupInfo simpleGroupInfo = new SimpleGroupInfo();
                        simpleGroupInfo.setAvatar(groupDetailInfo.getFaceUrl());
                        simpleGroupInfo.setNick(groupDetailInfo.getGroupName());
                        simpleGroupInfo.setGroupId(message.getConversationId());
                        members.add(simpleGroupInfo);
                        onlineMembers.add(simpleGroupInfo);
                    }
                }
            }
            // Replaces whatever the adapter showed before with the conversation rows.
            memberAdapter.setItems(onlineMembers);
            memberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The no-data view is registered as the list's empty view, so it appears whenever the adapter
     * has no rows; level badges are hidden in every row.
     */
    @Override
    protected void initView() {
        rv_members.setLayoutManager(new LinearLayoutManager(this));
        rv_members.addItemDecoration(new FansDecoration());
        rv_members.setEmptyView(view_no_data);
        memberAdapter = new SimpleMemberAdapter(this);
        memberAdapter.setHideLevel(true);
        rv_members.setAdapter(memberAdapter);
    }

    /**
     * Wraps the first non-null share field, checked in the order work, room, commodity, drawing
     * progress. Only the work share embeds the typed text, together with sender and receiver
     * details. sendShareMessage separately sends any typed text as a follow-up message once the
     * share succeeds.
     */
    private ChatMessageItem buildShareMessage(BaseUser receiver, String text) {
        if (work != null) {
            WorkShareExtra workShareExtra = new WorkShareExtra.Builder()
                    .senderId(AppState.loginUser.getId())
                    .senderName(work.getUser().getRealName())
                    .receiverId(String.valueOf(receiver.getId()))
                    .receiverName(receiver.getRealName())
                    .imgPath(work.getPic().getImgPath())
                    .workId(work.getId())
                    .msg(text)
                    .build();

            return new WorkShareMessage(workShareExtra);
        } else if (multiRoomShareData != null) {
            return new ShareRoomMessageItem(multiRoomShareData);
        } else if (commodityShareData != null) {
            return new CommodityShareMessageItem(commodityShareData);
        } else if (drawProgressShareData != null) {
            return new ImageMessage(drawProgressShareData.getPicPath());
        }
        return null;
    }

    /**
     * Reads the search box on every call, so load-more pairs the current text with the current
     * page. Empty text cancels: isLoading is cleared, a warning shows, and both animations stop
     * without any request. Otherwise the presenter runs SearchUserParam and answers through
     * onSuccess2 or onError2.
     */
    private void searchUsers() {
        String name = et_search.getText().toString();

        if (name.isEmpty()) {
            isLoading = false;
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.WARNING);
            swipe_refresh_layout.finishRefresh();
            swipe_refresh_layout.finishLoadmore();
        } else {
            SearchUserParam searchUserParam = new SearchUserParam(page, name);
            presenter.getRequest(searchUserParam);
        }
    }

    /**
     * Users already in members, and all groups, open the dialog directly with fromNet false. Any
     * other user, such as a search result, first has its profile fetched with a property list
     * containing 5 and merged into the row by combineProfile. Only a response with status 1 opens
     * the dialog, and it passes fromNet true so the chat permission check runs.
     */
    private void onUserSelected(BaseUser user) {
        if (user == null) {
            return;
        }

        boolean flag = false;

        for (BaseUser item : members) {
            if (user.getId() == item.getId()) {
                flag = true;
                break;
            }
        }

        if (!flag && !(user instanceof SimpleGroupInfo)) {
            // 拉取用户信息
            ArrayList<Integer> properties = new ArrayList<>();
            properties.add(5);

            Call<ProfileResult> call = RetrofitManager.getInstance().createPrimaryService(UserApi.class).getOtherProfiles(user.getId(), properties);
            String failPrompt = ResourceHelper.getString(R.string.im_get_user_profile_fail);

            // The loading dialog is dismissed on every path through both callbacks.
            showBaseLoadingDialog();
            call.enqueue(new Callback<ProfileResult>() {
                @Override
                public void onResponse(Call<ProfileResult> call, Response<ProfileResult> response) {
                    if (response.body() != null) {
                        ProfileResult profileResult = response.body();
                        if (profileResult.getStatus() == 1) {
                            user.combineProfile(profileResult.getData());
                            showShareDialog(user, true);
                        } else {
                            // When the server sends a message, it is appended to the generic
                            // failure text.
                            ToastHelper.show(failPrompt + (TextUtils.isEmpty(profileResult.getMsg()) ? "" : StringDecoder.decode("") + profileResult.getMsg()), ToastHelper.ToastType.ERROR);
                        }
                    } else {
                        ToastHelper.show(failPrompt, ToastHelper.ToastType.ERROR);
                    }
                    dismissBaseLoadingDialog();
                }

                @Override
                public void onFailure(Call<ProfileResult> call, Throwable t) {
                    ToastHelper.show(failPrompt, ToastHelper.ToastType.ERROR);
                    dismissBaseLoadingDialog();
                }
            });
        } else {
            showShareDialog(user, false);
        }
    }

    /**
     * A logged-in session with a closed cache loads conversations now. An open cache, or no login,
     * shows a blocking loading dialog and posts LevelHolder 3 or 1 respectively for other
     * components. The list then fills in onImCoversationEvent when a level-2 event arrives.
     */
    private void ensureImReady() {
        if (IMManager.getInstance().isLoggedIn()) {
            if (!imConversationCache.isClosed) {
                showBaseLoadingDialog(false, true, StringDecoder.decode(""));
                EventBus.getDefault().post(new LevelHolder(3));
            } else {
                loadImConversations();
            }
        } else {
            showBaseLoadingDialog(false, true, StringDecoder.decode(""));
            EventBus.getDefault().post(new LevelHolder(1));
        }
    }

    /**
     * Returns without a dialog if the activity is finishing. It also returns when a profile
     * fetched from the network fails ChatPermissionUtils.checkCanChat. Groups and already-known
     * users skip that check. Every accepted call inflates a new dialog and replaces shareDialog
     * and messageInput, so the send listener reads the current dialog's input.
     */
    private void showShareDialog(BaseUser other, boolean fromNet) {
        if (isFinishing()) return;

        if (!fromNet || other instanceof SimpleGroupInfo || ChatPermissionUtils.checkCanChat(this, other, true)) {
            boolean isGroup = other instanceof SimpleGroupInfo;
            if (isGroup) {
                receiverId = ((SimpleGroupInfo) other).getGroupId();

            } else {
                receiverId = String.valueOf(other.getId());
            }

            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_work_share, null, false);
            shareDialog = new AlertDialog.Builder(this, R.style.DialogThemeRoundCorner)
                    .setCancelable(true)
                    .setView(dialogView)
                    .create();

            if (shareDialog.getWindow() != null) {
                shareDialog.getWindow().getDecorView().setPadding(DensityUtil.dp2px(12f), 0, DensityUtil.dp2px(12f), 0);
            }
            shareDialog.show();
            // The conversation is chosen for the receiver picked in this call: the group type for
            // groups, one-to-one otherwise.
            conversation = TIMManager.getInstance().getConversation(isGroup ? TIMConversationType.Group : TIMConversationType.C2C, receiverId);

            ImageView dynamic_userIcon_iv = dialogView.findViewById(R.id.dynamic_userIcon);

            RequestOptions avatarRequestOptions = new RequestOptions()
                    .placeholder(R.drawable.small_default_head)
                    .error(R.drawable.small_default_head)
                    .fitCenter()
                    .transform(new CircleCrop());

            try {
                GlideUtil.getGlideFromFragmentActivity(this)
                        .load(other.getAvatar())
                        .apply(avatarRequestOptions)
                        .into(dynamic_userIcon_iv);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }

            // Work and drawing-progress shares preview an image, and the work image wins if both
            // are set. Memory and disk caching are off for this preview, so it is loaded afresh
            // each time.
            ImageView iv_work = dialogView.findViewById(R.id.iv_work);
            if (work == null && drawProgressShareData == null) {
                iv_work.setVisibility(View.GONE);
            } else {
                String imgUrl = work != null ? work.getPic().getImgPath() : drawProgressShareData.getPicPath();

                RequestOptions imageRequestOptions = new RequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .centerInside();
                try {
                    GlideUtil.getGlideFromFragmentActivity(this)
                            .load(imgUrl)
                            .apply(imageRequestOptions)
                            .into(iv_work);
                } catch (GlideUtil.GlideException e) {
                    e.printStackTrace();
                }
            }

            // Room and commodity shares show a bordered card instead. A room share gets only a
            // fixed icon, while a commodity share fills the icon, title and description.
            View shareRoomLayout = dialogView.findViewById(R.id.share_room_layout);
            if (multiRoomShareData == null && commodityShareData == null) {
                shareRoomLayout.setVisibility(View.GONE);
            } else {
                // Border colour comes from the theme's dialog_line attribute, with 7dp and 1dp
                // sizes converted to pixels.
                shareRoomLayout.setBackground(ThemeDrawables.createSolidStrokeDrawable(DensityUtil.dp2px(7f), 0, DensityUtil.dp2px(1f), ThemeUtils.resolveAttrFromContext(this, R.attr.dialog_line).data));

                ImageView shareIcon = shareRoomLayout.findViewById(R.id.share_icon);
                TextView shareTitle = shareRoomLayout.findViewById(R.id.share_title);
                TextView shareDes = shareRoomLayout.findViewById(R.id.share_des);

                if (multiRoomShareData != null) {
                    shareIcon.setImageResource(R.mipmap.menu_chahui);
                } else if (commodityShareData != null) {
                    RequestOptions shareRequestOptions = new RequestOptions().centerInside();
                    try {
                        GlideUtil.getGlideFromFragmentActivity(this)
                                .load(commodityShareData.getImgUrl())
                                .apply(shareRequestOptions)
                                .into(shareIcon);
                    } catch (GlideUtil.GlideException e) {
                        e.printStackTrace();
                    }
                    shareTitle.setText(commodityShareData.getCommodityName());
                    shareDes.setText(commodityShareData.getShareDes());
                }
            }

            ((TextView) dialogView.findViewById(R.id.tv_name)).setText(other.getRealName());

            TextView tv_cancel = dialogView.findViewById(R.id.tv_cancel);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.dismiss();
                }
            });

            messageInput = dialogView.findViewById(R.id.et_msg);
            TextView tv_send = dialogView.findViewById(R.id.tv_send);

            // When a message is built, a loading dialog stays up until sendShareMessage's
            // callback. The confirm dialog closes either way.
            tv_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatMessageItem messageItem = buildShareMessage(other, messageInput.getText().toString());
                    if (messageItem != null) {
                        showBaseLoadingDialog(false, true, StringDecoder.decode(""));
                        sendShareMessage(messageItem);
                    }
                    shareDialog.dismiss();
                }
            });
        }
    }

    /**
     * Sends the typed follow-up text in the same conversation. The activity finishes only on
     * success; on error it stays open.
     */
    public void sendTextMessage(TextMessageItem messageItem) {
        TIMMessage message = messageItem.getMessage();

        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            // 调用sdk发送消息
            @Override
            public void onError(int code, String desc) {
                // Errors are ignored
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                finish();
            }
        });
    }

    /**
     * Needs conversation from showShareDialog. On error, the loading dialog closes and a toast
     * includes the SDK description when present, leaving the activity open. On success, any typed
     * text is sent next as a separate text message, whose success finishes the activity. With no
     * text, the activity finishes at once.
     */
    public void sendShareMessage(ChatMessageItem messageItem) {
        TIMMessage message = messageItem.getMessage();

        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            // 调用sdk发送消息
            @Override
            public void onError(int code, String desc) {
                dismissBaseLoadingDialog();
                ToastHelper.show(StringDecoder.decode("") + (TextUtils.isEmpty(desc) ? "" : StringDecoder.decode("") + desc));
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                dismissBaseLoadingDialog();
                ToastHelper.show(StringDecoder.decode(""));
                if (messageInput.length() > 0) {
                    sendTextMessage(new TextMessageItem(messageInput.getText()));
                } else {
                    finish();
                }
            }
        });
    }


    /**
     * Hides the keyboard and stops both animations; a null user list changes nothing else. An
     * empty list clears the rows on page 1 and ends load-more on any page. A non-empty list
     * replaces the rows on page 1, appends otherwise, and advances page. Example: a first search
     * returns 20 users and page becomes 2; load-more appends page 2 and page becomes 3; an empty
     * page 3 stops paging.
     */
    @Override
    public void onSuccess2(IParam param, UserListResult result) {
        hideSoftInput();
        isLoading = false;

        swipe_refresh_layout.finishLoadmore();
        swipe_refresh_layout.finishRefresh();

        if (result.getUsers() == null) {
            return;
        }

        if (result.getUsers().isEmpty()) {
            if (page == 1) {
                memberAdapter.clearItems();
                memberAdapter.notifyDataSetChanged();
            }
            swipe_refresh_layout.setLoadmoreFinished(true);
        } else {
            if (page == 1) {
                // 替换掉原来的用户数据（刷新）
                memberAdapter.setItems(result.getUsers());
            } else {
                // 在尾部追加用户后显示（加载）
                memberAdapter.addAllItems(result.getUsers());
            }
            memberAdapter.notifyDataSetChanged();
            page++;
        }
    }


    /**
     * Only clicks from views with ID item_fan count; the view's tag holds the BaseUser for that
     * row.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.item_fan) {
            onUserSelected((BaseUser) view.getTag());
        }
    }

    /**
     * Unregisters from EventBus, pairing with the registration in setActiContentView, and destroys
     * the presenter if one was created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.destroy();
        }
    }

    /**
     * Only level-2 events act: they close the loading dialog shown by ensureImReady and load the
     * conversations. Delivery runs on the main thread because both steps touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImCoversationEvent(LevelHolder event) {
        if (event.level == 2) {
            dismissBaseLoadingDialog();
            loadImConversations();
        }
    }


    /**
     * Besides setting the layout, subscribes to EventBus and creates the presenter that
     * searchUsers and onImCoversationEvent depend on.
     */
    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_member_select);
        EventBus.getDefault().register(this);
        presenter = new NetPresenter(this);
    }
}
