/*
 * Searches users by keyword and lets the current user either invite a chosen result into a group
 * or send it a shared base-color card over one-to-one IM chat. Pressing the search button or the
 * keyboard search action starts a pull-to-refresh, whose listener sends a SearchFansParam through
 * the NetPresenter, and the reply comes back to onSuccess2 or onError2, which fill or reset the
 * adapter. Tapping a result row picks the path from values read out of the intent in initData:
 * share-color mode with a color model goes through an IM login check, and any other case opens a
 * group invite dialog. Sending delivers the card or invite as a C2C message and, when the dialog
 * returned a non-empty reason, follows it with a plain text message. The loading dialog is closed
 * and a toast is shown when that chain ends.
 */
package net.evretro.pandapaint.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.imhelper.IMManager;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.SearchMembersAdapter;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.im.model.BaseColorsShareMessage;
import net.evretro.pandapaint.im.model.PtwGroupDetailInfoModel;
import net.evretro.pandapaint.im.model.GroupShareItem;
import net.evretro.pandapaint.im.model.TextMessageItem;
import net.evretro.pandapaint.im.model.ChatMessageItem;
import net.evretro.pandapaint.im.ui.group.SearchImGroupActivity;
import net.evretro.pandapaint.im.view.InviteToGroupDialog;
import net.evretro.pandapaint.model.BaseColorModel;
import net.evretro.pandapaint.model.BaseColorsShareData;
import net.evretro.pandapaint.model.SearchMemberBean;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.bean.GroupShareExtra;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.user.SearchFansParam;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.view.ClearEditText;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;
import net.evretro.pandapaint.view.click.OnSingleClickListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Implements NetCallback so the presenter created in setActiContentView reports search results
 * straight back to onSuccess2 and onError2.
 */
public class InviteGroupMemberSearchActivity extends BaseActivity implements View.OnClickListener, NetCallback<ResultBase> {


    /**
     * Opens the screen for inviting searched users into the given group, passing the group model
     * as an extra that initData reads back with getSerializableExtra.
     */
    public static void startWithGroup(Context context, PtwGroupDetailInfoModel model) {
        Intent intent = new Intent(context, InviteGroupMemberSearchActivity.class);
        intent.putExtra(StringDecoder.decode(""), model);
        context.startActivity(intent);
    }
    /**
     * Opens the screen with a share flag and a color card. A row tap only shares the card when the
     * flag is true and the model read back with getParcelableExtra is non-null.
     */
    public static void startWithColor(Context context, boolean shareMode, BaseColorModel colorModel) {
        Intent intent = new Intent(context, InviteGroupMemberSearchActivity.class);
        intent.putExtra(StringDecoder.decode(""), shareMode);
        intent.putExtra(StringDecoder.decode(""), colorModel);
        context.startActivity(intent);

    }




    /**
     * Built in initData; row clicks arrive through the listener given to it there.
     */
    private SearchMembersAdapter adapter;
    /**
     * Guard against overlapping requests: set in searchMembers and cleared in both onSuccess2 and
     * onError2, so a failed request does not block later searches.
     */
    private boolean searching;
    /**
     * Created in setActiContentView and released in onDestroy.
     */
    private NetContract.Presenter presenter;
    private ClearEditText searchEdit;
    private EmptyRecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private AppCompatImageView backButton;
    private AppCompatImageView searchButton;
    private PtwGroupDetailInfoModel groupModel;
    /**
     * Kept as fields because the anonymous callbacks dismiss the dialog they belong to.
     */
    private InviteToGroupDialog inviteDialog, colorInviteDialog;


    private boolean shareColorMode;
    private BaseColorModel colorModel;

    /**
     * Only reached from the refresh listener, so every search shows the refresh header. The header
     * has to be finished by hand on the early exit, or the spinner would keep running.
     */
    private void searchMembers() {
        if (searching) {
            return;
        }
        if (searchEdit.getText() == null || TextUtils.isEmpty(searchEdit.getText().toString())) {
            refreshLayout.finishRefresh();
            return;
        }
        searching = true;
        searchEdit.clearFocus();
        recyclerView.reset();
        // Builds the request from the logged-in user's id, the constant 1 and the keyword;
        // load-more is disabled in initView, so one result set replaces the last.
        SearchFansParam param = new SearchFansParam(AppState.loginUser.getId(), 1, searchEdit.getText().toString());
        presenter.getRequest(param);
    }

    /**
     * After the user agrees to log in to IM, shows a non-cancelable loading dialog for the login.
     * A failed login only closes the dialog, and a successful one continues straight to
     * sendColorToMember.
     */
    private void loginImThenInvite(SearchMemberBean.DataBean member) {
        IMManager.getInstance().login(new IMManager.LoginCallback() {
            @Override
            public void onLoginStart() {
                showBaseLoadingDialog(false, false, ResourceHelper.getString(R.string.loading));
            }

            @Override
            public void onLoginFailed(String error) {
                dismissBaseLoadingDialog();
            }

            @Override
            public void onLoginSuccess() {
                dismissBaseLoadingDialog();
                InviteGroupMemberSearchActivity.this.sendColorToMember(member);

            }
        });
    }

    /**
     * Copies the tapped result's nick, avatar, id and real name into a one-element BaseUser list
     * for the dialog. The user is final so onSend can address the message to that id.
     */
    private void inviteMemberToGroup(SearchMemberBean.DataBean member) {
        List<BaseUser> list = new ArrayList<>();
        final BaseUser user = new BaseUser();
        user.setNick(member.getNick());
        user.setAvatar(member.getAvatar());
        user.setId(member.getId());
        user.setRealName(member.getRealName());
        list.add(user);
        inviteDialog = new InviteToGroupDialog(this, groupModel, list,
                new InviteToGroupDialog.InviteCallback() {
                    @Override
                    public void onCancel() {
                        inviteDialog.dismiss();
                    }

                    @Override
                    public void onSend(String reason) {
                        ChatMessageItem messageItem = buildGroupInviteMessage();
                        // The loading dialog is shown before sending and is closed only by the
                        // send callbacks, in sendGroupInviteMessage or sendTextMessage.
                        showBaseLoadingDialog(false, true, ResourceHelper.getString(R.string.group_inviteing));
                        sendGroupInviteMessage(messageItem, reason, user);
                        inviteDialog.dismiss();
                    }
                });
        inviteDialog.show();
    }

    /**
     * Copies card id, title and colors from colorModel, so it needs a non-null colorModel; the row
     * click only takes this path when colorModel is non-null.
     */
    private ChatMessageItem buildColorShareMessage() {
        BaseColorsShareData baseColorsShareData = new BaseColorsShareData();
        baseColorsShareData.setCardID(colorModel.getCardID());
        baseColorsShareData.setTitle(colorModel.getTitle());
        baseColorsShareData.setColors(colorModel.getLongColors());
        BaseColorsShareMessage message = new BaseColorsShareMessage(baseColorsShareData);
        return message;
    }


    /**
     * Same user copy as inviteMemberToGroup, but the dialog is built around the color model, and
     * its onSend sends the card instead of a group invite.
     */
    private void sendColorToMember(SearchMemberBean.DataBean member) {
        List<BaseUser> list = new ArrayList<>();
        final BaseUser user = new BaseUser();
        user.setNick(member.getNick());
        user.setAvatar(member.getAvatar());
        user.setId(member.getId());
        user.setRealName(member.getRealName());
        list.add(user);
        colorInviteDialog = new InviteToGroupDialog(this, 2002, colorModel, list,
                new InviteToGroupDialog.InviteCallback() {
                    @Override
                    public void onCancel() {
                        colorInviteDialog.dismiss();
                    }

                    @Override
                    public void onSend(String reason) {
                        colorInviteDialog.dismiss();
                        ChatMessageItem shareItem = buildColorShareMessage();
                        showBaseLoadingDialog(false, true, ResourceHelper.getString(R.string.sending));
                        sendC2CMessage(shareItem, reason, user);
                        colorInviteDialog.dismiss();
                    }
                });
        colorInviteDialog.show();
        if(colorModel==null)
        {
            ToastHelper.showMessageRes(R.string.send_base_color_error, ToastHelper.ToastType.ERROR);
        }
    }

    /**
     * Sends at once when IM is already logged in. Otherwise it asks first: confirming starts
     * loginImThenInvite, and cancelling leaves nothing pending.
     */
    private void sendColorOrLogin(SearchMemberBean.DataBean member) {
        if (IMManager.getInstance().isLoggedIn()) {
            sendColorToMember(member);
        } else {
            final CommonDialog.Builder builder = new CommonDialog.Builder(mActivity);
            builder.setTitle(R.string.hint);
            builder.setMessage(ResourceHelper.getString(R.string.not_login_im_if_login));
            builder.setCancelButton(R.string.cancel, null);
            builder.setConfirmButton(R.string.sure, new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    loginImThenInvite(member);
                }
            });
            builder.build().show();
        }
    }

    /**
     * Opens the C2C conversation keyed by the member's id as a string and sends the invite only
     * when the SDK returns a conversation. On success a non-empty reason is sent as a second text
     * message, which then closes the loading dialog; an empty reason ends the chain here with a
     * success toast.
     */
    private void sendGroupInviteMessage(ChatMessageItem messageItem, final String text, BaseUser user) {
        final TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, String.valueOf(user.getId()));
        if (conversation != null) {
            conversation.sendMessage(messageItem.getMessage(), new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(final int code, final String msg) {
                    dismissBaseLoadingDialog();
                    // Shows the SDK's own error text, not a local string.
                    ToastHelper.showShort(msg);
                }

                @Override
                public void onSuccess(TIMMessage timMessage) {
                    if (!TextUtils.isEmpty(text))
                        sendTextMessage(new TextMessageItem(text), conversation);
                    else {
                        dismissBaseLoadingDialog();
                        ToastHelper.showMessage(ResourceHelper.getString(R.string.operation_success), ToastHelper.ToastType.SUCCESS);
                    }
                }
            });
        }
    }

    /**
     * Same two-step flow as sendGroupInviteMessage, used for the color card. For example, with
     * reason "hi" the card is sent first, then "hi", and only the second callback closes the
     * loading dialog.
     */
    private void sendC2CMessage(ChatMessageItem messageItem, final String text, BaseUser user) {
        final TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, String.valueOf(user.getId()));
        if (conversation != null) {
            conversation.sendMessage(messageItem.getMessage(), new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(final int code, final String msg) {
                    dismissBaseLoadingDialog();
                    ToastHelper.showShort(msg);
                }

                @Override
                public void onSuccess(TIMMessage timMessage) {
                    if (!TextUtils.isEmpty(text))
                        sendTextMessage(new TextMessageItem(text), conversation);
                    else {
                        dismissBaseLoadingDialog();
                        ToastHelper.showMessage(ResourceHelper.getString(R.string.operation_success), ToastHelper.ToastType.SUCCESS);
                    }
                }
            });
        }
    }

    /**
     * TextUtils.isEmpty only checks length, so a keyword of a single space counts as present and
     * still triggers a search.
     */
    private boolean hasSearchKeyword() {
        return searchEdit.getText() != null && !TextUtils.isEmpty(searchEdit.getText().toString());
    }

    /**
     * Wraps the group's id, name and face URL into a GroupShareExtra, so it needs groupModel to be
     * non-null.
     */
    private ChatMessageItem buildGroupInviteMessage() {
        GroupShareExtra shareExtra = new GroupShareExtra.Builder()
                .groupId(groupModel.getGroupId())
                .groupName(groupModel.getGroupName())
                .groupType(groupModel.getFaceUrl())
                .build();
        GroupShareItem messageItem = new GroupShareItem(shareExtra);
        return messageItem;
    }

    /**
     * Uses refreshLayout and recyclerView, so initView must already have run and assigned them.
     */
    @Override
    protected void initData(final Bundle savedInstanceState) {
        // With no intent, the method returns before the adapter and refresh listener are set up,
        // so searching never starts.
        if (getIntent() == null)
            return;

        groupModel = (PtwGroupDetailInfoModel) getIntent().getSerializableExtra(StringDecoder.decode(""));

        shareColorMode = getIntent().getBooleanExtra(StringDecoder.decode(""), false);

        colorModel = (BaseColorModel) getIntent().getParcelableExtra(StringDecoder.decode(""));
        // The tapped row's result is read from the view tag, and a row with no tag is ignored.
        adapter = new SearchMembersAdapter(mActivity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchMemberBean.DataBean member = (SearchMemberBean.DataBean) v.getTag();
                if (member != null) {
                    if (shareColorMode && colorModel != null) {
                        sendColorOrLogin(member);
                    } else
                        inviteMemberToGroup(member);
                }
            }
        }, false);

        // The single entry to searchMembers: the buttons and retry only call autoRefresh, which
        // ends up here.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                searchMembers();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 16dp of spacing between rows, converted to pixels for the item decoration.
        recyclerView.addItemDecoration(new SearchImGroupActivity.ItemSpaceDecoration(DensityUtils2.dp2px(16.F)));
        recyclerView.setAdapter(adapter);

        NoDataAndErrorDataView emptyView = (NoDataAndErrorDataView) findViewById(R.id.view_no_data);
        recyclerView.setEmptyView(emptyView);

        // Retrying re-runs the search only when a keyword is present; with an empty box the error
        // view stays.
        emptyView.setRetryHandler(new NoDataAndErrorDataView.RetryHandler() {
            @Override
            public void retry() {
                if (hasSearchKeyword()) {
                    refreshLayout.autoRefresh();
                }
            }
        });
    }


    /**
     * Looks up the views that initData and bindListener use later.
     */
    @Override
    protected void initView() {
        backButton = (AppCompatImageView) findViewById(R.id.search_back);
        searchEdit = (ClearEditText) findViewById(R.id.search_edittext);
        // The cast needs the search box background to be a GradientDrawable. Its fill is replaced
        // with the color from the theme attribute, so the box follows the current theme.
        GradientDrawable drawable = (GradientDrawable) searchEdit.getBackground();
        drawable.setColor(ThemeUtils.resolveAttrFromContext(this, R.attr.item_clor).data);
        searchEdit.setBackgroundDrawable(drawable);
        searchButton = (AppCompatImageView) findViewById(R.id.beginSearch);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Only pull-to-refresh is used; paging is off.
        refreshLayout.setEnableLoadmore(false);
        recyclerView = (EmptyRecyclerView) findViewById(R.id.empty_rv);
    }

    @Override
    protected void bindListener() {
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (hasSearchKeyword()) {
                    refreshLayout.autoRefresh();
                }
            }
        });


        // The keyboard search action is always consumed, even with an empty box, so the IME
        // default is skipped. Other actions return false and keep their default handling.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (hasSearchKeyword()) {
                    refreshLayout.autoRefresh();
                }
                return true;
            }
            return false;
        });
    }

    /**
     * The result is cast to SearchMemberBean, the reply type for the search request sent in
     * searchMembers.
     */
    @Override
    public void onSuccess2(IParam param, ResultBase resultBase) {
        searching = false;
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();
        SearchMemberBean bean = (SearchMemberBean) resultBase;
        // An empty result clears the old rows, so the empty view appears instead of stale matches.
        if (bean.getData().isEmpty()) {
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            refreshLayout.setLoadmoreFinished(true);
            return;
        }
        // A non-empty result replaces the whole list; nothing is appended.
        adapter.setItems(bean.getData());
        adapter.notifyDataSetChanged();
    }

    /**
     * setError switches the empty view to its error state, whose retry handler was set in
     * initData. The toast is shown only when the exception carries a message, and the guard and
     * refresh header are reset the same way as on success.
     */
    @Override
    public void onError2(IParam param, ApiException apiException) {
        recyclerView.setError();
        if (!TextUtils.isEmpty(apiException.getErrorMessage())) {
            ToastHelper.showMessage(apiException.getErrorMessage(), ToastHelper.ToastType.ERROR);
        }
        searching = false;
        refreshLayout.setLoadmoreFinished(true);
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();
    }

    /**
     * The presenter is created here with this activity as its callback, so it exists before any
     * search can run.
     */
    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_invite_group_member_search);
        presenter = new NetPresenter(this);
    }

    /**
     * The last step of both send chains: success and failure each close the loading dialog opened
     * before the first message.
     */
    public void sendTextMessage(TextMessageItem messageItem, TIMConversation conversation) {
        conversation.sendMessage(messageItem.getMessage(), new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(final int code, final String msg) {
                dismissBaseLoadingDialog();
                ToastHelper.showShort(msg);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                dismissBaseLoadingDialog();
                ToastHelper.showMessage(ResourceHelper.getString(R.string.operation_success), ToastHelper.ToastType.SUCCESS);
            }
        });
    }





    /**
     * Back closes the screen. The beginSearch case searches only when a keyword is present, the
     * same as the single-click listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_back:
                finish();
                break;
            case R.id.beginSearch:
                if (hasSearchKeyword()) {
                    refreshLayout.autoRefresh();
                }
                break;
        }
    }

    /**
     * Releases the presenter and dismisses the group invite dialog if one was created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.destroy();
        if (inviteDialog != null) {
            inviteDialog.dismiss();
        }
    }
}
