/*
 * Shows a paged, selectable list of people and applies one batch action to the ones picked, chosen
 * by the fromType extra. Mode 1001 lists the login user's fans for a group invite or a color-card
 * share, 1002 lists group members for removal, 1003 lists normal members to promote to admin, and
 * 1004 lists admins to demote. Lists load through the refresh layout, either from the fans REST
 * call in pages of 20 or from the IM SDK member query in pages of 8 tracked by nextSeq. On submit,
 * the selection is gathered into selectedUserIds and selectedUsers. A chain of callbacks then
 * walks that selection one entry at a time using sendIndex, each callback advancing the index and
 * calling the same method again. Batches that reach their end call finishWithResult, which picks a
 * success or partial-failure toast from hasSendError.
 */
package net.evretro.pandapaint.im.ui.group.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.scwang.smart.refresh.layout.util.SmartUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupMemberResult;
import com.tencent.imsdk.ext.group.TIMGroupMemberRoleFilter;
import com.tencent.imsdk.ext.group.TIMGroupMemberSucc;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.imhelper.GroupHelper;
import net.evretro.pandapaint.imhelper.IMManager;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.api.TimApi;
import net.evretro.pandapaint.api.UserApi;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.activities.InviteGroupMemberSearchActivity;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.im.adapter.GroupInviteMembersAdapter;
import net.evretro.pandapaint.im.model.BaseColorsShareMessage;
import net.evretro.pandapaint.im.model.GroupMemberHolder;
import net.evretro.pandapaint.im.model.PtwGroupDetailInfoModel;
import net.evretro.pandapaint.im.model.GroupShareItem;
import net.evretro.pandapaint.im.model.TextMessageItem;
import net.evretro.pandapaint.im.model.ChatMessageItem;
import net.evretro.pandapaint.im.view.InviteToGroupDialog;
import net.evretro.pandapaint.model.BaseColorModel;
import net.evretro.pandapaint.model.BaseColorsShareData;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.model.result.user.UserListResult;
import net.evretro.pandapaint.net.bean.GroupShareExtra;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.decoration.FansDecoration;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupInviteMembersActivity
extends BaseActivity {
    private TopBar topBar;
    private SmartRefreshLayout refreshLayout;
    private EmptyRecyclerView memberList;
    private NoDataAndErrorDataView emptyView;
    private GroupInviteMembersAdapter adapter;
    private View searchLayout;
    private ProgressDialog progressDialog;
    private PtwGroupDetailInfoModel groupDetail;
    /**
     * Selects the mode (1001 fans, 1002 remove, 1003 promote, 1004 demote), read from the intent
     * with -1 when absent; with -1, loading and submit do nothing beyond collecting a selection.
     */
    private int fromType;
    /**
     * Next fans page to request, starting at 1 and advanced after every answered request, even an
     * empty one.
     */
    private int pageIndex = 1;
    /**
     * Makes reloadMembers and load-more return early when set; the fans callbacks reset it to
     * false.
     */
    private boolean loading = false;
    /**
     * When false, the removal list in mode 1002 also hides admins (role 300).
     */
    private boolean showAdmins = false;
    /**
     * Ids of the chosen rows, each kept once; rows without a BaseUser contribute only here.
     */
    ArrayList<String> selectedUserIds = new ArrayList<String>();
    /**
     * Chosen rows that carry a BaseUser; message chains walk this list, while role changes and
     * removal use selectedUserIds.
     */
    ArrayList<BaseUser> selectedUsers = new ArrayList<BaseUser>();
    /**
     * Cursor shared by every one-at-a-time chain (message sends, promotion, demotion); submit
     * resets it to 0 and each callback advances it before recursing, so one failure never stalls
     * the chain.
     */
    private int sendIndex = 0;
    /**
     * IM SDK paging cursor for member queries: 0 asks for the first page, and a returned 0 means
     * there are no further pages.
     */
    private long nextSeq = 0;
    private boolean colorMode;
    private BaseColorModel baseColor;
    /**
     * Set by any failed send or role change and never cleared here, so one failure anywhere in a
     * batch makes finishWithResult show the error toast.
     */
    private boolean hasSendError = false;
    private InviteToGroupDialog memberSelector;
    /**
     * Conversation with the user currently being messaged; sendMessageThenNext reuses it for the
     * follow-up text, so it must still point at that user when the text is sent.
     */
    private TIMConversation conversation;
    /**
     * Admins gathered page by page by loadAdmins; cleared whenever a load starts from seq 0.
     */
    private List<TIMGroupMemberInfo> adminMembers = new ArrayList<TIMGroupMemberInfo>();

    /**
     * Restarts paging from the top by resetting both cursors and clearing the adapter before
     * loading, so the first page is not appended to stale rows.
     */
    private void reloadMembers() {
        if (this.loading) {
            return;
        }
        this.pageIndex = 1;
        this.nextSeq = 0L;
        this.adapter.clearItems();
        // Re-enables load-more, which an earlier last page or error may have switched off.
        this.refreshLayout.setLoadmoreFinished(false);
        this.loadMembersByType();
    }

    /**
     * Builds a color-card share message from baseColor's card id, title and colors; baseColor must
     * be non-null by this point.
     */
    private ChatMessageItem createColorShareMessage() {
        BaseColorsShareData data = new BaseColorsShareData();
        data.setCardID(this.baseColor.getCardID());
        data.setTitle(this.baseColor.getTitle());
        data.setColors(this.baseColor.getLongColors());
        return new BaseColorsShareMessage(data);
    }

    /**
     * Queries one page of up to 8 group members matching filter, starting at nextSeq, and appends
     * them to the adapter.
     */
    private void loadGroupMembers(TIMGroupMemberRoleFilter filter) {
        TIMGroupManager.getInstance().getGroupMembersByFilter(this.groupDetail.getGroupId(), 8L, filter, null, this.nextSeq, new TIMValueCallBack<TIMGroupMemberSucc>(){

            @Override
            public void onError(int i, String s2) {
                // Shows the SDK error text and turns load-more off so the list stops asking for
                // pages.
                ToastHelper.showToast(s2, ToastHelper.ToastType.ERROR);
                GroupInviteMembersActivity.this.refreshLayout.finishRefresh();
                GroupInviteMembersActivity.this.refreshLayout.setLoadmoreFinished(true);
            }

            @Override
            public void onSuccess(TIMGroupMemberSucc timGroupMemberSucc) {
                // Stored first so the next load-more continues from this page.
                GroupInviteMembersActivity.this.nextSeq = timGroupMemberSucc.getNextSeq();
                GroupInviteMembersActivity.this.refreshLayout.finishRefresh();
                // A next sequence of 0 marks the last page, so load-more is switched off rather
                // than just finished.
                if (timGroupMemberSucc.getNextSeq() == 0L) {
                    GroupInviteMembersActivity.this.refreshLayout.setLoadmoreFinished(true);
                } else {
                    GroupInviteMembersActivity.this.refreshLayout.finishLoadmore();
                }
                List<TIMGroupMemberInfo> members = timGroupMemberSucc.getMemberInfoList();
                // Only removal mode trims rows here; promotion and demotion rely on the role
                // filter passed to the query. With showAdmins false, a page holding the login
                // user, the owner and two normal members leaves just the two normal members.
                if (GroupInviteMembersActivity.this.fromType == 1002) {
                    // Leave out the current user, the owner (400) and, unless allowed, admins (300)
                    ArrayList<TIMGroupMemberInfo> removedMembers = new ArrayList<TIMGroupMemberInfo>();
                    for (TIMGroupMemberInfo item : members) {
                        boolean flag = String.valueOf(AppState.loginUser.getId()).equals(item.getUser()) || 400 == item.getRole() || !GroupInviteMembersActivity.this.showAdmins && 300 == item.getRole();
                        if (!flag) continue;
                        removedMembers.add(item);
                    }
                    // Matches are collected first and removed after the loop so the for-each
                    // iterator is not modified mid-iteration.
                    members.removeAll(removedMembers);
                }
                GroupInviteMembersActivity.this.adapter.addGroupMembers(members);
            }
        });
    }

    /**
     * Builds the group-link message sent to each invited fan from groupDetail's id, name and face
     * URL.
     */
    private ChatMessageItem createGroupShareMessage() {
        GroupShareExtra groupShareExtra = new GroupShareExtra.Builder().groupId(this.groupDetail.getGroupId()).groupName(this.groupDetail.getGroupName()).groupType(this.groupDetail.getFaceUrl()).build();
        return new GroupShareItem(groupShareExtra);
    }

    /**
     * Routes a load to the source for the current mode: the fans API for 1001, otherwise the IM
     * query with All, Normal or Admin, so each role action lists only the members it applies to;
     * any other mode loads nothing.
     */
    private void loadMembersByType() {
        if (this.fromType == 1001) {
            this.loadFansPage();
        } else if (this.fromType == 1002) {
            this.loadGroupMembers(TIMGroupMemberRoleFilter.All);
        } else if (this.fromType == 1003) {
            this.loadGroupMembers(TIMGroupMemberRoleFilter.Normal);
        } else if (this.fromType == 1004) {
            this.loadGroupMembers(TIMGroupMemberRoleFilter.Admin);
        }
    }

    /**
     * Fetches one page of 20 fans, passing the login user's id for both id parameters and the
     * current pageIndex.
     */
    private void loadFansPage() {
        RetrofitManager.getInstance().createPrimaryService(UserApi.class).getFans(AppState.loginUser.getId(), AppState.loginUser.getId(), this.pageIndex, 20).enqueue(new Callback<UserListResult>(){

            @Override
            public void onResponse(Call<UserListResult> call, Response<UserListResult> response) {
                if (GroupInviteMembersActivity.this.progressDialog != null) {
                    GroupInviteMembersActivity.this.progressDialog.dismiss();
                }
                if (response != null) {
                    UserListResult resultBase = response.body();
                    if (resultBase != null) {
                        // On the first page, an empty answer means there are no fans at all, so
                        // the list shows its empty view; on later pages it only ends load-more.
                        // For example, page 1 returning 0 users shows the empty view and pageIndex
                        // becomes 2.
                        if (GroupInviteMembersActivity.this.pageIndex == 1) {
                            if (resultBase.getUsers() != null && resultBase.getUsers().size() != 0) {
                                GroupInviteMembersActivity.this.adapter.addUsers(resultBase);
                            } else {
                                GroupInviteMembersActivity.this.refreshLayout.setLoadmoreFinished(true);
                                GroupInviteMembersActivity.this.memberList.setEmpty();
                            }
                            ++GroupInviteMembersActivity.this.pageIndex;
                        } else {
                            if (resultBase.getUsers() != null && resultBase.getUsers().size() != 0) {
                                GroupInviteMembersActivity.this.adapter.addUsers(resultBase);
                            } else {
                                GroupInviteMembersActivity.this.refreshLayout.setLoadmoreFinished(true);
                            }
                            ++GroupInviteMembersActivity.this.pageIndex;
                        }
                    }
                }
                // Both finish calls run on every response, since either a pull-to-refresh or a
                // load-more may have started this request; a null body leaves the rows unchanged.
                GroupInviteMembersActivity.this.refreshLayout.finishRefresh();
                GroupInviteMembersActivity.this.refreshLayout.finishLoadmore();
                GroupInviteMembersActivity.this.loading = false;
            }

            @Override
            public void onFailure(Call<UserListResult> call, Throwable throwable) {
                if (GroupInviteMembersActivity.this.progressDialog != null) {
                    GroupInviteMembersActivity.this.progressDialog.dismiss();
                }
                GroupInviteMembersActivity.this.refreshLayout.finishRefresh();
                GroupInviteMembersActivity.this.refreshLayout.finishLoadmore();
                // Shows the error view, whose retry handler reloads from page 1.
                GroupInviteMembersActivity.this.memberList.setError();
                GroupInviteMembersActivity.this.loading = false;
            }
        });
    }

    /**
     * Opens the screen for one group in the given mode; finishWithResult returns RESULT_OK to
     * requestCode.
     */
    public static void start(Activity activity, PtwGroupDetailInfoModel group, int fromType, int requestCode) {
        Intent intent = new Intent(activity, GroupInviteMembersActivity.class);
        intent.putExtra(StringDecoder.decode(""), group);
        intent.putExtra(StringDecoder.decode(""), fromType);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the fan picker for a color share without a group; it is started without a request
     * code, so the caller receives no result.
     */
    public static void startForColor(Context context, int fromType, boolean colorMode, BaseColorModel baseColor) {
        Intent intent = new Intent(context, GroupInviteMembersActivity.class);
        intent.putExtra(StringDecoder.decode(""), fromType);
        intent.putExtra(StringDecoder.decode(""), colorMode);
        intent.putExtra(StringDecoder.decode(""), baseColor);
        context.startActivity(intent);
    }

    /**
     * Same as start, plus the isOwner boolean as an extra.
     */
    public static void startWithOwnerFlag(Activity activity, PtwGroupDetailInfoModel groupDetail, int fromType, boolean isOwner, int requestCode) {
        Intent intent = new Intent(activity, GroupInviteMembersActivity.class);
        intent.putExtra(StringDecoder.decode(""), groupDetail);
        intent.putExtra(StringDecoder.decode(""), fromType);
        intent.putExtra(StringDecoder.decode(""), isOwner);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as start, plus the colorMode flag as an extra.
     */
    public static void startForResult(Activity activity, PtwGroupDetailInfoModel groupDetail, int fromType, boolean colorMode, int requestCode) {
        Intent intent = new Intent(activity, GroupInviteMembersActivity.class);
        intent.putExtra(StringDecoder.decode(""), groupDetail);
        intent.putExtra(StringDecoder.decode(""), fromType);
        intent.putExtra(StringDecoder.decode(""), colorMode);
        activity.startActivityForResult(intent, requestCode);
    }

    // Sends the invite to each selected user in turn, followed by the optional text
    private void sendInviteMessages(ChatMessageItem item, String text) {
        // End of the chain: once every selected user has been visited, both loading dialogs close
        // and the screen finishes. With 3 users, this branch runs when sendIndex reaches 3 after
        // the third callback.
        if (this.sendIndex >= this.selectedUsers.size()) {
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
            this.dismissBaseLoadingDialog();
            this.finishWithResult();
            return;
        }
        TIMManager manager = TIMManager.getInstance();
        // Opens a one-to-one conversation keyed by the user's numeric id written as a string.
        this.conversation = manager.getConversation(TIMConversationType.C2C, String.valueOf(this.selectedUsers.get(this.sendIndex).getId()));
        if (this.conversation == null) {
            return;
        }
        TIMMessage message = item.getMessage();
        // On failure, the follow-up text is skipped and the next user is tried; the failure is
        // remembered for the final toast.
        this.conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>(){

            @Override
            public void onError(int i, String s) {
                GroupInviteMembersActivity.this.hasSendError = true;
                ++GroupInviteMembersActivity.this.sendIndex;
                GroupInviteMembersActivity.this.sendInviteMessages(item, text);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                // Advanced before the text is sent, so sendMessageThenNext's recursive call starts
                // at the next user while this.conversation still targets the current one.
                ++GroupInviteMembersActivity.this.sendIndex;
                if (!TextUtils.isEmpty(text)) {
                    TextMessageItem textItem = new TextMessageItem(text);
                    GroupInviteMembersActivity.this.sendMessageThenNext(item, text, textItem);
                } else {
                    GroupInviteMembersActivity.this.sendInviteMessages(item, text);
                }
            }
        });
    }

    /**
     * Logs into IM and opens the color-share dialog only on success; a failed login just clears
     * the loading dialog.
     */
    private void loginIm() {
        IMManager.getInstance().login(new IMManager.LoginCallback(){

            @Override
            public void onLoginStart() {
                GroupInviteMembersActivity.this.showBaseLoadingDialog(false, false, ResourceHelper.getString(R.string.loading));
            }

            @Override
            public void onLoginFailed(String message) {
                GroupInviteMembersActivity.this.dismissBaseLoadingDialog();
            }

            @Override
            public void onLoginSuccess() {
                GroupInviteMembersActivity.this.dismissBaseLoadingDialog();
                GroupInviteMembersActivity.this.inviteColorShare();
            }
        });
    }

    /**
     * Loads all admins by following nextSeq page by page, adding each page to adminMembers and
     * calling callback after every page, so a caller sees one success per page with the list
     * growing each time.
     */
    private void loadAdmins(final long seq, final TIMCallBack callback) {
        if (seq == 0L) {
            this.adminMembers.clear();
        }
        GroupHelper.getInstance().getGroupMembers(this.groupDetail.getGroupId(), TIMGroupMemberRoleFilter.Admin, seq, new GroupHelper.GroupMembersCallback(){

            @Override
            public void onMembersLoaded(long nextSeq, List<TIMGroupMemberInfo> members) {
                GroupInviteMembersActivity.this.adminMembers.addAll(members);
                if (callback != null) {
                    callback.onSuccess();
                }
                if (nextSeq != 0L) {
                    GroupInviteMembersActivity.this.loadAdmins(nextSeq, callback);
                }
            }

            @Override
            public void onMembersError(int code, String error) {
            }
        });
    }

    /**
     * True for the three group-role modes, which hide the search box.
     */
    private boolean isMemberMode() {
        return this.fromType == 1002 || this.fromType == 1003 || this.fromType == 1004;
    }

    /**
     * Rebuilds the selection from the adapter's selected rows, then runs the action for the
     * current mode; both lists and sendIndex are cleared first, so a second tap starts over.
     */
    private void submit() {
        BaseUser u;
        GroupMemberHolder user;
        this.selectedUserIds.clear();
        this.selectedUsers.clear();
        this.sendIndex = 0;
        int i2 = 0;
        while (i2 < this.adapter.getItems().size()) {
            // The cast requires every adapter item to be a GroupMemberHolder; fan rows carry a
            // BaseUser, member rows carry IM member info.
            user = (GroupMemberHolder) this.adapter.getItems().get(i2);
            if (user.isSelected()) {
                String id = "";
                u = user.getUser();
                if (u != null) {
                    id = String.valueOf(u.getId());
                    if (!this.selectedUsers.contains(u)) {
                        this.selectedUsers.add(u);
                    }
                } else {
                    // Member rows are identified by their IM user id string, or by an empty id
                    // when no member info exists.
                    id = user.getMemberInfo() != null ? user.getMemberInfo().getUser() : "";
                }
                // The contains check keeps each id once, so two selected rows with id 42 yield a
                // single entry.
                if (!this.selectedUserIds.contains(id)) {
                    this.selectedUserIds.add(id);
                }
            }
            ++i2;
        }
        if (this.selectedUserIds.size() == 0 && this.selectedUsers.size() == 0) {
            ToastHelper.showToast(ResourceHelper.getString(R.string.group_no_selected_member), ToastHelper.ToastType.WARNING);
            return;
        }
        // Mode 1001 messages selectedUsers: color shares need an IM login first, while group
        // invites go straight to the invite dialog.
        if (this.fromType == 1001) {
            if (this.colorMode) {
                this.checkImLoginThenSend();
            } else {
                this.inviteGroupMembers();
            }
        } else if (this.fromType == 1002) {
            // Removal and demotion ask for confirmation first; 17 is Gravity.CENTER for the
            // message text.
            CommonDialog.Builder builder = new CommonDialog.Builder(this);
            builder.setCancelable(true);
            builder.setMessageGravity(17);
            builder.setMessage(StringDecoder.decode(""));
            builder.setConfirmButton(R.string.ok, new View.OnClickListener(){

                @Override
                public void onClick(View v2) {
                    if (GroupInviteMembersActivity.this.progressDialog != null) {
                        GroupInviteMembersActivity.this.progressDialog.setMessage(ResourceHelper.getString(R.string.group_setting_admin));
                        GroupInviteMembersActivity.this.progressDialog.show();
                    }
                    // Removal deletes all selected ids in one SDK call rather than one at a time.
                    GroupInviteMembersActivity.this.removeSelectedMembers();
                }
            });
            builder.setCancelButton(StringDecoder.decode(""), null);
            CommonDialog dialog = builder.build();
            dialog.show();
        } else if (this.fromType == 1003) {
            // Promotion starts without confirmation and walks selectedUserIds from sendIndex 0.
            if (this.progressDialog != null) {
                this.progressDialog.setMessage(ResourceHelper.getString(R.string.group_setting_admin));
                this.progressDialog.show();
            }
            this.promoteAdmins();
        } else if (this.fromType == 1004) {
            CommonDialog.Builder builder = new CommonDialog.Builder(this);
            builder.setCancelable(true);
            builder.setMessageGravity(17);
            builder.setMessage(StringDecoder.decode(""));
            builder.setConfirmButton(R.string.ok, new View.OnClickListener(){

                @Override
                public void onClick(View v2) {
                    if (GroupInviteMembersActivity.this.progressDialog != null) {
                        GroupInviteMembersActivity.this.progressDialog.setMessage(ResourceHelper.getString(R.string.group_setting_admin));
                        GroupInviteMembersActivity.this.progressDialog.show();
                    }
                    GroupInviteMembersActivity.this.demoteAdmins();
                }
            });
            builder.setCancelButton(StringDecoder.decode(""), null);
            CommonDialog dialog = builder.build();
            dialog.show();
        }
    }

    /**
     * Runs the same one-user-at-a-time chain as sendInviteMessages, but for color shares;
     * sendMessageThenNext chooses between the two by colorMode.
     */
    private void sendColorMessages(ChatMessageItem item, String text) {
        if (this.sendIndex >= this.selectedUsers.size()) {
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
            this.dismissBaseLoadingDialog();
            this.finishWithResult();
            return;
        }
        TIMManager manager = TIMManager.getInstance();
        this.conversation = manager.getConversation(TIMConversationType.C2C, String.valueOf(this.selectedUsers.get(this.sendIndex).getId()));
        if (this.conversation == null) {
            return;
        }
        TIMMessage message = item.getMessage();
        this.conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>(){

            @Override
            public void onError(int i, String s) {
                GroupInviteMembersActivity.this.hasSendError = true;
                ++GroupInviteMembersActivity.this.sendIndex;
                GroupInviteMembersActivity.this.sendColorMessages(item, text);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                // Advanced before the optional text so that the follow-up send resumes with the
                // next user.
                ++GroupInviteMembersActivity.this.sendIndex;
                if (!TextUtils.isEmpty(text)) {
                    TextMessageItem textItem = new TextMessageItem(text);
                    GroupInviteMembersActivity.this.sendMessageThenNext(item, text, textItem);
                } else {
                    GroupInviteMembersActivity.this.sendColorMessages(item, text);
                }
            }
        });
    }

    /**
     * Sets role 300 on each selected id in turn, then finishes and reports the group's admin list
     * to the app server.
     */
    private void promoteAdmins() {
        if (this.sendIndex >= this.selectedUserIds.size()) {
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
            // The screen finish is requested before the admin sync starts, and the sync does not
            // hold it back.
            this.finishWithResult();
            // Report the current admin list to the server
            this.loadAdmins(0L, new TIMCallBack(){

                @Override
                public void onError(int code, String desc) {
                }

                @Override
                public void onSuccess() {
                    // Converts IM user ids to integers for the server; empty or non-numeric ids
                    // are dropped, so ids "12" and "abc" give [12].
                    ArrayList<Integer> admins = new ArrayList<Integer>();
                    for (TIMGroupMemberInfo info : GroupInviteMembersActivity.this.adminMembers) {
                        if (info == null || TextUtils.isEmpty(info.getUser())) continue;
                        try {
                            admins.add(Integer.valueOf(info.getUser()));
                        }
                        catch (NumberFormatException e) {
                        }
                    }
                    TimApi timApi = RetrofitManager.getInstance().createPrimaryService(TimApi.class);
                    // The response and any failure are ignored; the upload changes nothing on
                    // screen.
                    timApi.updateAdmins(AppState.loginUser.getId(), GroupInviteMembersActivity.this.groupDetail.getGroupId(), admins).enqueue(new Callback<ResultBase>(){

                        @Override
                        public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                        }

                        @Override
                        public void onFailure(Call<ResultBase> call, Throwable t) {
                        }
                    });
                }
            });
        } else {
            String user = this.selectedUserIds.get(this.sendIndex);
            TIMGroupManager.ModifyMemberInfoParam param = new TIMGroupManager.ModifyMemberInfoParam(this.groupDetail.getGroupId(), user);
            param.setRoleType(300);
            TIMGroupManager.getInstance().modifyMemberInfo(param, new TIMCallBack(){

                @Override
                public void onSuccess() {
                    ++GroupInviteMembersActivity.this.sendIndex;
                    GroupInviteMembersActivity.this.promoteAdmins();
                }

                @Override
                public void onError(int i, String s) {
                    GroupInviteMembersActivity.this.hasSendError = true;
                    ++GroupInviteMembersActivity.this.sendIndex;
                    GroupInviteMembersActivity.this.promoteAdmins();
                }
            });
        }
    }

    /**
     * Deletes every selected id in one call; success closes with a result, while an error shows
     * the SDK message and keeps the screen open.
     */
    private void removeSelectedMembers() {
        TIMGroupManager.DeleteMemberParam param = new TIMGroupManager.DeleteMemberParam(this.groupDetail.getGroupId(), this.selectedUserIds);
        TIMGroupManager.getInstance().deleteGroupMember(param, new TIMValueCallBack<List<TIMGroupMemberResult>>(){

            @Override
            public void onError(int i, String s) {
                GroupInviteMembersActivity.this.progressDialog.dismiss();
                ToastHelper.showToast(s, ToastHelper.ToastType.ERROR);
            }

            @Override
            public void onSuccess(List<TIMGroupMemberResult> timGroupMemberResults) {
                GroupInviteMembersActivity.this.progressDialog.dismiss();
                GroupInviteMembersActivity.this.finishWithResult();
            }
        });
    }

    /**
     * Shows the invite dialog for the selected fans; its send callback builds one group-link
     * message and starts the per-user chain, passing the typed text as a follow-up.
     */
    private void inviteGroupMembers() {
        this.memberSelector = new InviteToGroupDialog(this, this.groupDetail, this.selectedUsers, new InviteToGroupDialog.InviteCallback(){

            @Override
            public void onCancel() {
                GroupInviteMembersActivity.this.memberSelector.dismiss();
            }

            @Override
            public void onSend(String preMsg) {
                GroupInviteMembersActivity.this.memberSelector.dismiss();
                ChatMessageItem linkMessage = GroupInviteMembersActivity.this.createGroupShareMessage();
                // Shown before the chain starts; the chain's end branch dismisses it.
                GroupInviteMembersActivity.this.showBaseLoadingDialog(false, true, ResourceHelper.getString(R.string.group_inviteing));
                GroupInviteMembersActivity.this.sendInviteMessages(linkMessage, preMsg);
                GroupInviteMembersActivity.this.memberSelector.dismiss();
            }
        });
        this.memberSelector.show();
    }

    /**
     * Sets role 200 on each selected id in turn, replacing the admin role 300; failures are
     * counted and skipped.
     */
    private void demoteAdmins() {
        if (this.sendIndex >= this.selectedUserIds.size()) {
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
            // the admin list is reported where promotion ends
            this.promoteAdmins();
        } else {
            String user = this.selectedUserIds.get(this.sendIndex);
            TIMGroupManager.ModifyMemberInfoParam param = new TIMGroupManager.ModifyMemberInfoParam(this.groupDetail.getGroupId(), user);
            param.setRoleType(200);
            TIMGroupManager.getInstance().modifyMemberInfo(param, new TIMCallBack(){

                @Override
                public void onSuccess() {
                    ++GroupInviteMembersActivity.this.sendIndex;
                    GroupInviteMembersActivity.this.demoteAdmins();
                }

                @Override
                public void onError(int i, String s) {
                    GroupInviteMembersActivity.this.hasSendError = true;
                    ++GroupInviteMembersActivity.this.sendIndex;
                    GroupInviteMembersActivity.this.demoteAdmins();
                }
            });
        }
    }

    /**
     * Shared end of each batch: -1 is Activity.RESULT_OK, returned even when hasSendError is set;
     * only the toast differs.
     */
    private void finishWithResult() {
        if (this.hasSendError) {
            ToastHelper.showToast(ResourceHelper.getString(R.string.group_has_error), ToastHelper.ToastType.ERROR);
        } else {
            ToastHelper.showToast(ResourceHelper.getString(R.string.operation_success), ToastHelper.ToastType.SUCCESS);
        }
        this.setResult(-1);
        this.finish();
    }

    /**
     * Opens the share dialog for the color card with the selected fans; on send it resets
     * sendIndex and starts the color chain, passing the typed text as a follow-up.
     */
    private void inviteColorShare() {
        GroupInviteMembersActivity groupInviteMembersActivity = this;
        groupInviteMembersActivity.memberSelector = new InviteToGroupDialog(groupInviteMembersActivity, 2002, groupInviteMembersActivity.baseColor, groupInviteMembersActivity.selectedUsers, new InviteToGroupDialog.InviteCallback(){

            @Override
            public void onCancel() {
                GroupInviteMembersActivity.this.memberSelector.dismiss();
            }

            @Override
            public void onSend(String preMsg) {
                GroupInviteMembersActivity.this.memberSelector.dismiss();
                ChatMessageItem colorSharMessage = GroupInviteMembersActivity.this.createColorShareMessage();
                GroupInviteMembersActivity.this.showBaseLoadingDialog(false, true, ResourceHelper.getString(R.string.sending));
                GroupInviteMembersActivity.this.sendIndex = 0;
                GroupInviteMembersActivity.this.sendColorMessages(colorSharMessage, preMsg);
                GroupInviteMembersActivity.this.memberSelector.dismiss();
            }
        });
        this.memberSelector.show();
        // This check runs after the dialog is already showing, so a missing card only adds an
        // error toast.
        if (this.baseColor == null) {
            ToastHelper.showToast(R.string.send_base_color_error, ToastHelper.ToastType.ERROR);
        }
    }

    /**
     * Color shares travel over IM, so without a login the user is asked first; confirming runs
     * loginIm, which opens the share dialog on success.
     */
    private void checkImLoginThenSend() {
        if (!IMManager.getInstance().isLoggedIn()) {
            CommonDialog.Builder builder = new CommonDialog.Builder(this.mActivity);
            builder.setTitle(R.string.hint);
            builder.setMessage(ResourceHelper.getString(R.string.not_login_im_if_login));
            builder.setCancelButton(R.string.cancel, null);
            builder.setConfirmButton(R.string.sure, new View.OnClickListener(){

                @Override
                public void onClick(View v2) {
                    GroupInviteMembersActivity.this.loginIm();
                }
            });
            builder.build().show();
        } else {
            this.inviteColorShare();
        }
    }

    /**
     * Wires paging, retry and search; a load-more request is dropped while loading is set.
     */
    @Override
    protected void bindListener() {
        this.refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener(){

            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                if (GroupInviteMembersActivity.this.loading) {
                    return;
                }
                GroupInviteMembersActivity.this.loadMembersByType();
            }
        });
        this.refreshLayout.setOnRefreshListener(new OnRefreshListener(){

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                GroupInviteMembersActivity.this.reloadMembers();
            }
        });
        // Retry from the empty or error view restarts at the first page.
        this.emptyView.setRetryHandler(() -> this.reloadMembers());
        this.searchLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v2) {
                // The search screen opens in the same mode as this one, carrying either the card
                // or the group.
                if (GroupInviteMembersActivity.this.colorMode) {
                    InviteGroupMemberSearchActivity.startWithColor(GroupInviteMembersActivity.this.mActivity, true, GroupInviteMembersActivity.this.baseColor);
                } else {
                    InviteGroupMemberSearchActivity.startWithGroup(GroupInviteMembersActivity.this.mActivity, GroupInviteMembersActivity.this.groupDetail);
                }
            }
        });
    }

    /**
     * Reads the mode and payload from the intent, then sets the titles and the submit action; it
     * needs initView to have built adapter, topBar and progressDialog.
     */
    @Override
    protected void initData(final Bundle savedInstanceState) {
        if (this.getIntent() != null) {
            Intent intent = this.getIntent();
            this.fromType = intent.getIntExtra(StringDecoder.decode(""), -1);
            this.showAdmins = intent.getBooleanExtra(StringDecoder.decode(""), false);
            this.colorMode = intent.getBooleanExtra(StringDecoder.decode(""), false);
            this.baseColor = (BaseColorModel)intent.getParcelableExtra(StringDecoder.decode(""));
            this.groupDetail = (PtwGroupDetailInfoModel)intent.getSerializableExtra(StringDecoder.decode(""));
            // Tells the adapter which mode it renders before any rows arrive.
            this.adapter.setMemberType(this.fromType);
        } else {
            ToastHelper.showToast(ResourceHelper.getString(R.string.get_group_info_error), ToastHelper.ToastType.ERROR);
            this.finish();
        }
        // In fan mode the right button reads send for a color share or send invite otherwise; the
        // role modes use a confirm button.
        if (this.fromType == 1001) {
            this.topBar.setTitle(R.string.group_fans);
            if (this.colorMode) {
                this.topBar.setTitle(StringDecoder.decode(""));
                this.topBar.setRightText(ResourceHelper.getString(R.string.send));
            } else {
                this.topBar.setRightText(ResourceHelper.getString(R.string.group_send_invite));
            }
        } else {
            this.topBar.setRightText(ResourceHelper.getString(R.string.group_confirm));
            if (this.fromType == 1002) {
                this.topBar.setTitle(StringDecoder.decode(""));
            } else if (this.fromType == 1003) {
                this.topBar.setTitle(StringDecoder.decode(""));
            } else if (this.fromType == 1004) {
                this.topBar.setTitle(StringDecoder.decode(""));
            }
        }
        if (this.isMemberMode()) {
            // 8 is View.GONE; the role modes act only on the loaded list.
            this.searchLayout.setVisibility(8);
        }
        this.topBar.setRightTextClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v2) {
                GroupInviteMembersActivity.this.submit();
            }
        });
        this.progressDialog.setMessage(ResourceHelper.getString(R.string.loading));
        // autoRefresh fires the refresh listener, so the first page loads through reloadMembers.
        this.refreshLayout.autoRefresh();
    }

    /**
     * Finds the views and builds the adapter and progress dialog that the other setup steps use.
     */
    @Override
    protected void initView() {
        this.topBar = (TopBar)this.findViewById(R.id.toolbar);
        this.refreshLayout = (SmartRefreshLayout)this.findViewById(R.id.swipe_refresh_layout);
        this.memberList = (EmptyRecyclerView)this.findViewById(R.id.rv_members);
        this.emptyView = (NoDataAndErrorDataView)this.findViewById(R.id.view_no_data);
        this.searchLayout = this.findViewById(R.id.search_editlayout);
        // Rounded search background with an 18dp radius, filled with the theme's
        // im_group_search_bgcolor.
        this.searchLayout.setBackground(ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(18.0f), ThemeUtils.resolveAttrFromContext(this, R.attr.im_group_search_bgcolor).data));
        this.memberList.setLayoutManager(new LinearLayoutManager(this));
        this.memberList.addItemDecoration(new FansDecoration());
        this.adapter = new GroupInviteMembersAdapter(this, new GroupInviteMembersAdapter.OnMemberClickListener(){

            @Override
            public void onAvatarClick(int userId) {
                FansHelper.openUserCenter(GroupInviteMembersActivity.this.mActivity, userId);
            }
        });
        // Stable ids require the adapter to return a fixed id for each row.
        this.adapter.setHasStableIds(true);
        this.memberList.setAdapter(this.adapter);
        this.memberList.setEmptyView(this.emptyView);
        this.memberList.setItemAnimator(null);
        // Not cancelable, so a running batch cannot be dismissed with back.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setCancelable(false);
    }

    @Override
    protected void setActiContentView() {
        this.setContentView(R.layout.activity_group_invite_members);
    }

    /**
     * Sends the optional text on the current conversation, then continues the color or invite
     * chain whether or not it succeeded; a failed text does not set hasSendError.
     */
    public void sendMessageThenNext(final ChatMessageItem item, final String text, final TextMessageItem textItem) {
        TIMMessage message = textItem.getMessage();
        this.conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>(){

            @Override
            public void onError(int i, String s) {
                if (GroupInviteMembersActivity.this.colorMode) {
                    GroupInviteMembersActivity.this.sendColorMessages(item, text);
                } else {
                    GroupInviteMembersActivity.this.sendInviteMessages(item, text);
                }
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                if (GroupInviteMembersActivity.this.colorMode) {
                    GroupInviteMembersActivity.this.sendColorMessages(item, text);
                } else {
                    GroupInviteMembersActivity.this.sendInviteMessages(item, text);
                }
            }
        });
    }

    /**
     * Closes the progress dialog if it is still showing so it does not outlive the activity's
     * window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }
}
