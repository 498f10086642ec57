/*
 * Shows the settings screen for one instant-messaging group and acts on it: group details, a row
 * of member avatars, pin and do-not-receive switches, adding and removing members, management,
 * reporting, clearing local history, and leaving or dissolving the group. Loading is a strict
 * chain: initData shows a loading dialog and calls loadSelfInfo, which on success calls
 * loadGroupDetail, which on success calls loadGroupMembers, and only that last step reveals the
 * scroll view and closes the dialog. Any failure along the chain goes to handleError, which closes
 * the dialog and leaves the content hidden. The caller's role, saved by loadSelfInfo, decides the
 * exit label, which management rows are shown, and how much row width the avatar strip gets.
 * Dissolving goes through the network presenter and ends in onSuccess2, while leaving goes through
 * GroupHelper; both clear the same local conversation state and finish.
 */
package net.evretro.pandapaint.im.ui.group.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smart.refresh.layout.util.SmartUtil;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupSelfInfo;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.event.TextHolder;
import net.evretro.pandapaint.event.StubTen;
import net.evretro.pandapaint.event.LevelHolder;
import net.evretro.pandapaint.event.ServerInfo;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.imhelper.GroupHelper;
import net.evretro.pandapaint.imhelper.ProfileManager;
import net.evretro.pandapaint.im.support.ConversationStore;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.activities.ReportActivity;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.im.adapter.GroupMemberAdapter;
import net.evretro.pandapaint.im.model.PtwGroupDetailInfoModel;
import net.evretro.pandapaint.im.ui.group.GroupMemberListActivity;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.imgroup.ImGroupDelParam;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.view.MaskImageView;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import net.evretro.pandapaint.view.TopBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the network callback for the dissolve request and as the single click handler for every
 * clickable row, dispatching on view id.
 */
public class GroupSettingActivity extends BaseActivity implements NetCallback<ResultBase>, View.OnClickListener {

    private TopBar topBar;
    private ScrollView scrollView;
    private RelativeLayout groupInfoLayout;
    private MaskImageView groupAvatarImage;
    private TextView groupNameText;
    private TextView groupMemberCountText;
    private TextView groupDescText;
    private LinearLayout memberCountLayout;
    private TextView memberCountText;
    private ImageView memberRightImage;
    private RecyclerView memberRecyclerView;
    private RelativeLayout addMemberLayout;
    private MaskImageView addMemberImage;
    private RelativeLayout delMemberLayout;
    private MaskImageView delMemberImage;
    private LinearLayout manageLayout;
    private LinearLayout moreFunctionLayout;
    private SwitchCompat topSwitch;
    private SwitchCompat notReceiveSwitch;
    private RelativeLayout clearCacheLayout;
    private RelativeLayout reportLayout;
    private TextView exitGroupText;
    private String groupId;
    /**
     * Starts at 200, which none of the role checks match. Until loadSelfInfo succeeds, every
     * branch treats the caller as having a role other than 400 or 300.
     */
    private int myRole = 200;
    /**
     * Set only after getSelfInfo succeeds. onClick refuses every action until then, because the
     * role and groupDetailModel are still unset.
     */
    private boolean roleLoaded;
    /**
     * Filled by loadGroupDetail and updated by onDownloadEvent. It is passed to the invite and
     * manager screens. Its introduction slot holds the avatar URL: loadGroupDetail stores it there
     * and onDownloadEvent loads it from there.
     */
    private PtwGroupDetailInfoModel groupDetailModel = new PtwGroupDetailInfoModel();
    /**
     * Owned by the adapter once initData passes it in. showMembers refills it and may replace it
     * with a truncated view before handing it back through setMembers.
     */
    List<TIMGroupMemberInfo> memberList = new ArrayList<>();
    private GroupMemberAdapter memberAdapter;
    /**
     * Number of members before truncation. It is compared with visibleMemberCount to decide
     * whether to cut the list.
     */
    private int memberTotal;
    private int visibleMemberCount;
    /**
     * Only deleteRequestCode triggers a member reload in onActivityResult. Returning from the
     * invite screen does not reload.
     */
    private int inviteRequestCode = 2001;
    private int deleteRequestCode = 2002;
    private NetContract.Presenter presenter;
    /**
     * Kept separately so the report screen gets the name from the last successful detail load.
     */
    private String groupName;
    /**
     * Number of action buttons that share the avatar row. It is 1 by default and 2 for roles 400
     * and 300. showMembers subtracts this many item widths before fitting avatars.
     */
    private int actionCount;

    /**
     * First step of the loading chain. Resetting actionCount first means a retry never keeps the
     * value from an earlier role.
     */
    private void loadSelfInfo() {
        actionCount = 1;
        TIMGroupManager.getInstance().getSelfInfo(groupId, new TIMValueCallBack<TIMGroupSelfInfo>() {
            @Override
            public void onError(int code, String desc) {
                handleError(code, desc);
            }

            @Override
            public void onSuccess(TIMGroupSelfInfo info) {
                // The SDK calls back asynchronously, so the activity may already be finishing.
                // Touching views or starting the next load then is skipped.
                if (!isFinishing()) {
                    myRole = info.getRole();
                    roleLoaded = true;
                    if (myRole == 400) {
                        exitGroupText.setText(getResources().getString(R.string.group_dissolve));
                        manageLayout.setVisibility(View.VISIBLE);
                        actionCount = 2;
                    } else if (myRole == 300) {
                        exitGroupText.setText(getResources().getString(R.string.group_exit));
                        manageLayout.setVisibility(View.VISIBLE);
                        actionCount = 2;
                    } else {
                        exitGroupText.setText(getResources().getString(R.string.group_exit));
                        manageLayout.setVisibility(View.GONE);
                    }
                    // Chained here and not in parallel, so actionCount is final before showMembers
                    // uses it for the width calculation.
                    loadGroupDetail();
                }
            }
        });
    }

    /**
     * Role 400 gets the dissolve wording and, on confirm, the server-side dissolve. Every other
     * role gets the exit wording and leaves the group.
     */
    private void showExitDialog() {
        String message = ResourceHelper.getString(R.string.group_exit_tip);
        final boolean isDissolve = myRole == 400;
        if (isDissolve) {
            message = ResourceHelper.getString(R.string.group_dissolve_tip);
        }
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setMessageGravity(Gravity.CENTER);
        builder.setMessage(message);
        builder.setConfirmButton(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears local history first without a spinner or toast, whatever the outcome of
                // the later exit or dissolve.
                deleteLocalMessages(false);
                if (isDissolve) {
                    dissolveGroup();
                } else {
                    exitGroup();
                }
            }
        });
        builder.setCancelButton(R.string.cancel, null);
        builder.build().show();
    }

    /**
     * With showFeedback true, it shows a blocking dialog, a toast on either outcome, and sets
     * RESULT_OK on success so the caller can refresh. With false, it stays silent.
     */
    private void deleteLocalMessages(final boolean showFeedback) {
        if (showFeedback) {
            showBaseLoadingDialog(false, false, ResourceHelper.getString(R.string.deleting));
        }
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, groupId);
        // If the SDK returns no conversation, nothing is deleted and no callback runs. With
        // showFeedback true, the loading dialog then stays open.
        if (conversation != null) {
            conversation.deleteLocalMessage(new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    // Dismissed in both branches, even when no dialog was shown. That is harmless
                    // for the silent call and needed for the feedback call.
                    dismissBaseLoadingDialog();
                    if (showFeedback) {
                        ToastHelper.showToast(R.string.operation_fail, ToastHelper.ToastType.ERROR);
                    }
                }

                @Override
                public void onSuccess() {
                    dismissBaseLoadingDialog();
                    if (showFeedback) {
                        setResult(Activity.RESULT_OK);
                        ToastHelper.showToast(R.string.delete_success, ToastHelper.ToastType.SUCCESS);
                    }
                }
            });
        }
    }

    /**
     * Second step of the chain. It fills groupDetailModel from the cached or fetched group info,
     * draws the header, and then starts the member load.
     */
    private void loadGroupDetail() {
        ProfileManager.getInstance().fetchGroupInfo(groupId, new ProfileManager.GroupInfoCallback() {
            @Override
            public void onGroupInfoLoaded(TIMGroupDetailInfo groupInfo, int error, String message) {
                // A null info means the fetch failed. The error code and message from the callback
                // go to handleError, and the chain stops here.
                if (groupInfo != null) {
                    // 群ID
                    groupDetailModel.setGroupId(groupId);
                    // 群名称
                    groupDetailModel.setGroupName(groupInfo.getGroupName());
                    // 群头像
                    groupDetailModel.setIntroduction(groupInfo.getFaceUrl());
                    // 群简介
                    groupDetailModel.setNotice(groupInfo.getGroupIntroduction());
                    // 管理员审批方式
                    groupDetailModel.setAddOpt(groupInfo.getAddOption());
                    // 已加入的群成员数
                    groupDetailModel.setExtraLongB(groupInfo.getMemberNum());
                    // 最大加入群成员数
                    groupDetailModel.setExtraLongA(groupInfo.getMaxMemberNum());
                    // 群类型
                    groupDetailModel.setFaceUrl(groupInfo.getGroupType());
                    // Saved apart from the model so the report action has the name.
                    groupName = groupInfo.getGroupName();
                    try {
                        // Circle-cropped avatar with the default group placeholder as placeholder,
                        // error image and thumbnail, so a missing or failing URL still shows a
                        // round default.
                        BaseRequestOptions options = new RequestOptions()
                                .fitCenter()
                                .placeholder(R.mipmap.default_group_head_placeholder)
                                .error(R.mipmap.default_group_head_placeholder)
                                .transform(new CircleCrop());
                        com.bumptech.glide.RequestBuilder thumbnailRequest = GlideUtil.getGlideFromActivity(GroupSettingActivity.this.mActivity)
                                .load(R.mipmap.default_group_head_placeholder)
                                .apply(options.circleCrop());
                        com.bumptech.glide.RequestBuilder request = GlideUtil.getGlideFromActivity(GroupSettingActivity.this.mActivity)
                                .load(groupInfo.getFaceUrl())
                                .apply(options.circleCrop())
                                .thumbnail(thumbnailRequest);
                        request.into(groupAvatarImage);
                        groupNameText.setText(groupInfo.getGroupName());
                        groupDescText.setText(groupInfo.getGroupIntroduction());
                        // Member count and maximum are joined with a decoded separator.
                        groupMemberCountText.setText(
                                groupInfo.getMemberNum() + StringDecoder.decode("") + groupInfo.getMaxMemberNum());
                    } catch (GlideUtil.GlideException e) {
                        e.printStackTrace();
                    }
                    // Called outside the try block, so a Glide failure still lets the member load
                    // run.
                    loadGroupMembers();
                } else {
                    handleError(error, message);
                }
            }
        });
    }

    /**
     * Third step of the chain, and also the refresh after members are removed. It reuses the
     * current role and actionCount.
     */
    private void loadGroupMembers() {
        TIMGroupManager.getInstance().getGroupMembers(groupId, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
            @Override
            public void onError(int code, String desc) {
                handleError(code, desc);
            }

            @Override
            public void onSuccess(List<TIMGroupMemberInfo> timGroupMemberInfos) {
                // The scroll view is made visible only here, so the screen stays hidden until
                // every step of the chain has succeeded.
                if (!isFinishing()) {
                    showMembers(timGroupMemberInfos);
                    scrollView.setVisibility(View.VISIBLE);
                    dismissBaseLoadingDialog();
                    // Runs after the member list arrives, so the delete and add buttons appear
                    // together with the avatars.
                    updateManageVisibility();
                }
            }
        });
    }

    /**
     * Shared failure sink for the whole loading chain. Error code 10007 gets a fixed decoded
     * message. Other codes show the SDK's description, or nothing if it is empty.
     */
    private void handleError(int code, String desc) {
        if (!isFinishing()) {
            dismissBaseLoadingDialog();
            if (code == 10007) {
                ToastHelper.showToast(StringDecoder.decode(""),
                        ToastHelper.ToastType.ERROR);
            } else if (!TextUtils.isEmpty(desc)) {
                ToastHelper.showToast(desc, ToastHelper.ToastType.ERROR);
            }
        }
    }

    /**
     * The group id travels as a single string extra. Results come back through requestCode, and
     * RESULT_OK is set only after a successful history clear.
     */
    public static void start(Activity context, String groupId, int requestCode) {
        Intent intent = new Intent(context, GroupSettingActivity.class);
        intent.putExtra(StringDecoder.decode(""), groupId);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * The result arrives asynchronously in onSuccess2 or onError2, keyed by the request's code().
     */
    private void dissolveGroup() {
        ImGroupDelParam param = new ImGroupDelParam(groupId);
        presenter.postRequest(param);
    }

    /**
     * On success it removes the conversation, notifies other screens, clears the pin and
     * do-not-receive entries and finishes. On failure it only shows the SDK message.
     */
    private void exitGroup() {
        GroupHelper.getInstance().quitGroup3(groupId, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                ToastHelper.showToast(s, ToastHelper.ToastType.ERROR);
            }

            @Override
            public void onSuccess() {
                ToastHelper.showToast(getResources().getString(R.string.group_exit_success), ToastHelper.ToastType.SUCCESS);
                // 删除对应会话
                TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.Group, groupId);
                // Three events are posted so other screens can drop or refresh their state; the
                // last one carries the group id.
                EventBus.getDefault().post(new LevelHolder(3));
                EventBus.getDefault().post(new StubTen());
                EventBus.getDefault().post(new TextHolder(groupId));
                // .删除群会话顶部
                ConversationStore.getInstance().removeTopConv(AppState.loginUser.getId(), groupId);
                // 移除群消息不接收会话
                ConversationStore.getInstance().removeNotReceiveConv(AppState.loginUser.getId(), groupId);
                // Finishing here closes the settings screen after the group is gone; no result
                // code is set for the caller.
                finish();
            }
        });
    }

    /**
     * Role 400 and role 300 both get the delete button. Role 300 leaves manageLayout as
     * loadSelfInfo set it, which is visible. Other roles get neither.
     */
    private void updateManageVisibility() {
        if (myRole == 400 || myRole == 300) {
            if (myRole == 400) {
                manageLayout.setVisibility(View.VISIBLE);
            }
            delMemberLayout.setVisibility(View.VISIBLE);
        } else {
            manageLayout.setVisibility(View.GONE);
            delMemberLayout.setVisibility(View.GONE);
        }
        // The add button is shown for every role once members have loaded.
        addMemberLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Orders members by role: role 400 first, then 300, then the rest, each in SDK order. It then
     * trims the list to the avatars that fit on one non-scrolling row. An empty or null list
     * leaves the previous display untouched.
     */
    private void showMembers(List<TIMGroupMemberInfo> memberInfos) {
        if (memberInfos != null && memberInfos.size() > 0) {
            List<TIMGroupMemberInfo> groupOwners = new ArrayList<>();
            List<TIMGroupMemberInfo> groupAdmins = new ArrayList<>();
            List<TIMGroupMemberInfo> members = new ArrayList<>();
            for (TIMGroupMemberInfo memberInfo : memberInfos) {
                int role = memberInfo.getRole();
                switch (role) {
                    case 400:
                        groupOwners.add(memberInfo);
                        break;
                    case 300:
                        groupAdmins.add(memberInfo);
                        break;
                    default:
                        members.add(memberInfo);
                }
            }
            // Cleared and refilled in place so the adapter, which holds this list, sees the new
            // contents.
            memberList.clear();
            memberList.addAll(groupOwners);
            memberList.addAll(groupAdmins);
            memberList.addAll(members);
            memberTotal = memberList.size();
            memberCountText.setText(memberList.size() + StringDecoder.decode(""));

            // Row space is the screen width minus 40dp of padding and one 57dp slot for each
            // action button.
            int screenWidth = DensityUtils2.getScreenWidth(mActivity);
            int itemWidth = DensityUtils2.dpToPx(57.0F);
            int availableSpace = screenWidth - (DensityUtils2.dpToPx(40.0F) + actionCount * itemWidth);
            // 计算一行能放下的成员头像数量
            visibleMemberCount = 2;
            int spacing = DensityUtils2.dpToPx(12.0F);
            int rowWidth = itemWidth * 2;
            // Counts up from 2 while the row minus one 12dp gap still fits, then steps back one.
            // Example with 1dp as 3px on a 1080px screen and actionCount 1: the space is 789. The
            // loop stops at 5 because 855−36 is not below 789, so 4 avatars are shown. With
            // actionCount 2 the space is 618 and 3 are shown.
            while (rowWidth - spacing < availableSpace) {
                rowWidth = ++visibleMemberCount * itemWidth;
                spacing = DensityUtils2.dpToPx(12.0F);
            }
            visibleMemberCount = visibleMemberCount - 1;
            // Only cuts when there are more members than slots. The header count above still shows
            // the full total.
            if (memberTotal > visibleMemberCount) {
                memberList = memberList.subList(0, visibleMemberCount);
            }
            memberAdapter.setMembers(memberList);
        }
    }

    /**
     * Handles only the dissolve request, code 111003. It repeats the same cleanup as a successful
     * exit and then finishes.
     */
    @Override
    public void onSuccess2(IParam param, ResultBase data) {
        switch (param.code()) {
            case 111003:
                // 解散房间
                ToastHelper.showToast(ResourceHelper.getString(R.string.group_dissolve_success), ToastHelper.ToastType.SUCCESS);
                // 删除对应会话
                TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.Group, groupId);
                EventBus.getDefault().post(new LevelHolder(3));
                EventBus.getDefault().post(new StubTen());
                EventBus.getDefault().post(new TextHolder(groupId));
                // .删除群会话顶部
                ConversationStore.getInstance().removeTopConv(AppState.loginUser.getId(), groupId);
                // 移除群消息不接收会话
                ConversationStore.getInstance().removeNotReceiveConv(AppState.loginUser.getId(), groupId);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onError2(IParam param, ApiException exception) {
        // A failed dissolve keeps the screen open and shows the dissolve-error text combined,
        // through a decoded format, with the server message, using an empty string when that
        // message is null.
        switch (param.code()) {
            case 111003:
                // 解散房间
                ToastHelper.showToast(String.format(StringDecoder.decode(""),
                        ResourceHelper.getString(R.string.group_dissolve_error),
                        exception.getErrorMessage() == null ? "" : exception.getErrorMessage()),
                        ToastHelper.ToastType.ERROR);
                break;

            default:
                break;
        }
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_group_setting);

        presenter = new NetPresenter(this);
        // Registered here and unregistered in onDestroy, so onDownloadEvent only runs while this
        // activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        topBar = (TopBar) findViewById(R.id.topBar);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Hidden until loadGroupMembers succeeds, so partial data is never shown.
        scrollView.setVisibility(View.GONE);
        groupInfoLayout = (RelativeLayout) findViewById(R.id.groupInfo_View);
        groupAvatarImage = (MaskImageView) findViewById(R.id.group_avatar_imageview);
        groupNameText = (TextView) findViewById(R.id.group_name_textview);
        groupMemberCountText = (TextView) findViewById(R.id.group_member_count_textview);
        groupDescText = (TextView) findViewById(R.id.group_desc_text_view);
        memberCountLayout = (LinearLayout) findViewById(R.id.member_count_linearlayout);
        memberCountText = (TextView) findViewById(R.id.member_cout_textview);
        memberRightImage = (ImageView) findViewById(R.id.member_right_imageview);
        memberRecyclerView = (RecyclerView) findViewById(R.id.member_recyclerview);
        addMemberLayout = (RelativeLayout) findViewById(R.id.add_member_relativelaout);
        // Add and delete buttons get the same rounded background, colored by the current theme's
        // attribute.
        addMemberLayout.setBackground(ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(50.0F),
                ThemeUtils.resolveAttrFromContext(this, R.attr.im_group_search_bgcolor).data));
        addMemberImage = (MaskImageView) findViewById(R.id.add_imageview);
        delMemberLayout = (RelativeLayout) findViewById(R.id.del_member_relativelaout);
        delMemberLayout.setBackground(ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(50.0F),
                ThemeUtils.resolveAttrFromContext(this, R.attr.im_group_search_bgcolor).data));
        delMemberImage = (MaskImageView) findViewById(R.id.del_imageview);
        manageLayout = (LinearLayout) findViewById(R.id.manage_linearlayout);
        moreFunctionLayout = (LinearLayout) findViewById(R.id.more_function_linearlayout);
        topSwitch = (SwitchCompat) findViewById(R.id.switch_top);
        notReceiveSwitch = (SwitchCompat) findViewById(R.id.switch_not_receive);
        reportLayout = (RelativeLayout) findViewById(R.id.report_RelativeLayout);
        exitGroupText = (TextView) findViewById(R.id.exit_group_textview);
        clearCacheLayout = (RelativeLayout) findViewById(R.id.clear_RelativeLayout);
    }

    @Override
    protected void bindListener() {
        // Read once, so the switches write under the user who was logged in when the listeners
        // were bound.
        final int userId = AppState.loginUser.getId();
        // Each toggle writes straight to ConversationStore. No server call is made, so pinning and
        // muting are stored only locally.
        topSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ConversationStore.getInstance().addTopConv(userId, groupId);
                } else {
                    ConversationStore.getInstance().removeTopConv(userId, groupId);
                }
            }
        });
        notReceiveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ConversationStore.getInstance().addNotReceiveConv(userId, groupId);
                } else {
                    ConversationStore.getInstance().removeNotReceiveConv(userId, groupId);
                }
            }
        });
        exitGroupText.setOnClickListener(this);
        addMemberLayout.setOnClickListener(this);
        delMemberLayout.setOnClickListener(this);
        manageLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        memberCountLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
    }

    @Override
    protected void init() {
        if (getIntent() != null) {
            groupId = getIntent().getStringExtra(StringDecoder.decode(""));
        }
        // A missing id only shows a toast. The activity keeps running, and the later calls receive
        // the empty id.
        if (TextUtils.isEmpty(groupId)) {
            ToastHelper.showToast(StringDecoder.decode(""),
                    ToastHelper.ToastType.ERROR);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        memberRecyclerView.setNestedScrollingEnabled(false);
        // Horizontal scrolling is turned off, which is why showMembers trims the list to what fits
        // on screen.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        memberRecyclerView.setLayoutManager(layoutManager);
        // The decoration adds 12dp before each item except the first. That matches the 12dp gap
        // that showMembers subtracts.
        memberRecyclerView.addItemDecoration(new SpacesItemDecoration(DensityUtils2.dpToPx(12.0F)));
        memberAdapter = new GroupMemberAdapter(this, memberList, new GroupMemberAdapter.OnMemberClickListener() {
            @Override
            public void onMemberClick(String userId) {
                try {
                    // Two decoded placeholder ids are excluded. A non-numeric id throws in
                    // parseInt and is swallowed by the catch.
                    if (userId != null && !userId.equals(StringDecoder.decode("")) &&
                            !userId.equals(StringDecoder.decode(""))) {
                        FansHelper.openUserCenter(GroupSettingActivity.this.mActivity, Integer.parseInt(userId));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        memberRecyclerView.setAdapter(memberAdapter);

        int userId = AppState.loginUser.getId();
        // Switch states come from the local store before the network load, so they show even if
        // the load fails.
        topSwitch.setChecked(ConversationStore.getInstance().isTopConv(userId, groupId));
        notReceiveSwitch.setChecked(ConversationStore.getInstance().getNotReceiveConvIds(userId).contains(groupId));

        // The dialog stays open until loadGroupMembers succeeds or handleError runs.
        showBaseLoadingDialog();
        loadSelfInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a successful return from the delete-members screen reloads the avatars.
        if (resultCode == RESULT_OK && requestCode == deleteRequestCode) {
            loadGroupMembers();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Blocks every action until the role is known, including ones that do not depend on it. A
        // failed loadSelfInfo leaves the screen refusing all clicks.
        if (!roleLoaded) {
            ToastHelper.showToast(getResources().getString(R.string.get_group_info_error), ToastHelper.ToastType.ERROR);
            return;
        }
        switch (view.getId()) {
            case R.id.member_count_linearlayout:
                GroupMemberListActivity.start(mActivity, groupId);
                break;

            case R.id.add_member_relativelaout:
                // Mode 1001 with the model as loaded. No owner flag is passed, and returning does
                // not reload.
                GroupInviteMembersActivity.start(this, groupDetailModel, 1001, inviteRequestCode);
                break;
            case R.id.del_member_relativelaout:
                // Mode 1002 passes whether the caller has role 400, and uses deleteRequestCode so
                // the strip refreshes afterwards.
                GroupInviteMembersActivity.startWithOwnerFlag(this, groupDetailModel,
                        1002, myRole == 400, deleteRequestCode);
                break;
            case R.id.manage_linearlayout:
                GroupManagerActivity.start(this, groupDetailModel, myRole == 400);
                break;
            case R.id.exit_group_textview:
                showExitDialog();
                break;
            case R.id.report_RelativeLayout:
                // Uses the group name from the last detail load, which stays null if that load
                // never finished.
                ReportActivity.startForPath(this, 7, groupName, groupId, true);
                break;
            case R.id.clear_RelativeLayout:
                CommonDialog.Builder builder = new CommonDialog.Builder(mActivity);
                builder.setTitle(R.string.hint);
                builder.setMessage(R.string.group_setting_clear_cache_tips);
                builder.setCancelButton(R.string.cancel, null);
                builder.setConfirmButton(R.string.sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirmed clears run with feedback, unlike the silent clear done before
                        // exiting.
                        deleteLocalMessages(true);
                    }
                });
                CommonDialog dialog = builder.build();
                dialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in setActiContentView; the presenter is destroyed as well so
        // a pending dissolve response is not delivered to a dead screen.
        EventBus.getDefault().unregister(this);

        if (presenter != null) {
            presenter.destroy();
        }
    }

    /**
     * Updates the header from an event carrying edited group info: path becomes the name, host the
     * notice and token the avatar URL. It keeps groupDetailModel in step for later screens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(ServerInfo serverInfo) {
        if (serverInfo != null) {
            groupDetailModel.setGroupName(serverInfo.path);
            groupDetailModel.setNotice(serverInfo.host);
            groupDetailModel.setIntroduction(serverInfo.token);
            groupNameText.setText(groupDetailModel.getGroupName());
            groupDescText.setText(groupDetailModel.getNotice());
            try {
                BaseRequestOptions options = new RequestOptions()
                        .fitCenter()
                        .placeholder(R.mipmap.default_group_head_placeholder)
                        .error(R.mipmap.default_group_head_placeholder)
                        .transform(new CircleCrop());
                com.bumptech.glide.RequestBuilder thumbnailRequest = GlideUtil.getGlideFromActivity(GroupSettingActivity.this.mActivity)
                        .load(R.mipmap.default_group_head_placeholder)
                        .apply(options.circleCrop());
                // Loads the avatar from the model's introduction slot, which here holds the URL
                // just taken from the event.
                com.bumptech.glide.RequestBuilder request = GlideUtil.getGlideFromActivity(GroupSettingActivity.this.mActivity)
                        .load(groupDetailModel.getIntroduction())
                        .apply(options.circleCrop())
                        .thumbnail(thumbnailRequest);
                request.into(groupAvatarImage);

            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts a fixed gap to the left of each item except the first, so the row has no leading gap.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacesItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = 0;
            outRect.bottom = 0;
            outRect.top = 0;

            // Position 0 gets no left offset, keeping the first avatar flush with the row's start.
            if (parent.getChildPosition(view) == 0) {
                outRect.left = 0;
            }
        }
    }
}
