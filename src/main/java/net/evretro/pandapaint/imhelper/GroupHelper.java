/*
 * Group helpers built on the IM SDK's group manager: paging through group members, leaving a
 * group, and showing a dialog that previews a group and sends a join request. Each SDK call is
 * asynchronous and passes its result to the caller's callback when one is given. The dialog either
 * fills in from data it is handed, or loads the group info through ProfileManager while a loading
 * bar shows.
 */
package net.evretro.pandapaint.imhelper;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupMemberRoleFilter;
import com.tencent.imsdk.ext.group.TIMGroupMemberSucc;
import com.tencent.imsdk.log.QLog;

import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.model.GroupShareData;
import net.evretro.pandapaint.net.bean.GroupDetailBean;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ToastHelper;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

public class GroupHelper {


    private static GroupHelper instance;

    private GroupHelper() {
    }

    /**
     * Lazy singleton: the instance is created on the first call and is not replaced afterwards.
     */
    public static GroupHelper getInstance() {
        if (instance == null) {
            instance = new GroupHelper();
        }
        return instance;
    }

    /**
     * Receives one page of members; nextSeq is the value to pass back to getGroupMembers for the
     * following page.
     */
    public interface GroupMembersCallback {
        void onMembersLoaded(long nextSeq, List<TIMGroupMemberInfo> groupMemberInfoList);

        void onMembersError(int code, String desc);
    }


    public void getGroupMembers(String groupId, TIMGroupMemberRoleFilter roleFilter, final long nextSeq, final GroupMembersCallback callback) {
        // Each request asks for at most eight members.
        long count = 8;
        List<String> uids = null;
        TIMGroupManager.getInstance().getGroupMembersByFilter(groupId, count, roleFilter, uids, nextSeq, new TIMValueCallBack<TIMGroupMemberSucc>() {
            @Override
            public void onSuccess(TIMGroupMemberSucc timGroupMemberSucc) {
                // The callback is optional; when it is null the result is dropped.
                if (callback != null) {
                    callback.onMembersLoaded(timGroupMemberSucc.getNextSeq(), timGroupMemberSucc.getMemberInfoList());
                }
            }

            @Override
            public void onError(int i, String s) {
                if (callback != null) {
                    callback.onMembersError(i, s);
                }
            }
        });
    }

    private static final String EMPTY = "";

    /**
     * Leaves the group, logs the outcome, then passes it unchanged to the optional callback.
     */
    public void quitGroup3(String groupId, final TIMCallBack callback) {
        TIMCallBack timCallBack = new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                QLog.e(EMPTY, StringDecoder.decode("") + s);
                if (callback != null) {
                    callback.onError(i, s);
                }
            }

            @Override
            public void onSuccess() {
                QLog.d(EMPTY, StringDecoder.decode(""));
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        };

        TIMGroupManager.getInstance().quitGroup(groupId, timCallBack);
    }

    /**
     * Builds and shows a join-group dialog. When groupDetailBean is given, its name, member count
     * and avatar fill the view at once. When it is null, the content stays hidden behind a loading
     * bar until ProfileManager returns group info, and a null result closes the dialog.
     */
    public static void showAddGroupDialog(Activity activity, GroupShareData shareData, GroupDetailBean groupDetailBean) {

        final CommonDialog.Builder ab = new CommonDialog.Builder(activity);
        View v = LayoutInflater.from(activity).inflate(R.layout.add_im_group_dialog, null);
        final TextView name = (TextView) v.findViewById(R.id.name);
        final TextView count = (TextView) v.findViewById(R.id.count);
        final ImageView head = (ImageView) v.findViewById(R.id.head);
        final EditText msgText = v.findViewById(R.id.et_msg);
        final ProgressBar bar = v.findViewById(R.id.loadingbar);
        final View content = v.findViewById(R.id.content);
        // INVISIBLE rather than GONE keeps the content's layout space while it is hidden.
        if (groupDetailBean == null) {
            bar.setVisibility(View.VISIBLE);
            content.setVisibility(View.INVISIBLE);
        } else {
            bar.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
        }
        final String groupId = shareData.getGroupId();
        ab.setCustomView(v);
        ab.setDefaultMargins(false);
        // Confirm sends a join request with the typed message; the SDK's error text is shown as a
        // toast on failure, and a fixed message on success.
        ab.setConfirmButton(StringDecoder.decode(""), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GroupManager.joinGroup(groupId, msgText.getText().toString(), new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                        ToastHelper.show(s);
                    }

                    @Override
                    public void onSuccess() {
                        ToastHelper.show(StringDecoder.decode(""));
                    }
                });
            }
        });
        ab.setCancelButton(R.string.cancel, null);
        final CommonDialog dialog = ab.build();
        // The dialog is shown before the fetch because fetchGroupInfo calls back synchronously
        // when the group is cached, and the isShowing check below would otherwise skip filling the
        // view.
        dialog.show();
        if (groupDetailBean == null) {
            ProfileManager.getInstance().fetchGroupInfo(groupId, new ProfileManager.GroupInfoCallback() {
                @Override
                public void onGroupInfoLoaded(TIMGroupDetailInfo groupInfoList, int code, String desc) {
                    // Null info means the group could not be loaded; the dialog closes and the SDK
                    // description, if there is one, is shown.
                    if (groupInfoList == null) {
                        dialog.dismiss();
                        if (!TextUtils.isEmpty(desc)) {
                            ToastHelper.show(desc);
                        }
                        return;
                    }
                    // The user may have closed the dialog before an asynchronous reply arrives, so
                    // the view is filled only while it is still on screen.
                    if (dialog.isShowing()) {
                        bar.setVisibility(View.GONE);
                        content.setVisibility(View.VISIBLE);
                        name.setText(groupInfoList.getGroupName());
                        count.setText(groupInfoList.getMemberNum() + StringDecoder.decode("") + groupInfoList.getMaxMemberNum());
                        try {
                            // The avatar is cropped to a circle, and the placeholder also stands
                            // in when loading fails.
                            RequestOptions requestOption = new RequestOptions()
                                    .placeholder(R.mipmap.default_group_head_placeholder)
                                    .error(R.mipmap.default_group_head_placeholder)
                                    .transform(new CircleCrop());
                            // A GlideException from getGlideFromActivity is ignored, which leaves
                            // the avatar unloaded.
                            GlideUtil.getGlideFromActivity(activity).load(groupInfoList.getFaceUrl()).apply(requestOption).into(head);
                        } catch (GlideUtil.GlideException e) {
                        }
                    }

                }
            });
        } else {
            // With preloaded data, the same fields are read from GroupDetailBean, with no loading
            // state.
            name.setText(groupDetailBean.getName());
            count.setText(groupDetailBean.getMemberCount() + StringDecoder.decode("") + groupDetailBean.getMemberLimit());
            try {
                RequestOptions requestOption = new RequestOptions()
                        .placeholder(R.mipmap.default_group_head_placeholder)
                        .error(R.mipmap.default_group_head_placeholder)
                        .transform(new CircleCrop());
                GlideUtil.getGlideFromActivity(activity).load(groupDetailBean.getFaceUrl()).apply(requestOption).into(head);
            } catch (GlideUtil.GlideException e) {
            }
        }
    }
}
