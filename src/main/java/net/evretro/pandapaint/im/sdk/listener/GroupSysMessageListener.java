/*
 * Keeps one shared listener that receives IM SDK messages and revocation notices, forwards each
 * one to java.util.Observable observers, and records selected group system events into a per-user
 * GroupSysMessage kept as a JSON file. getInstance reloads that record whenever the logged-in user
 * id differs from the cached one, and it saves the previous user's pending changes first. A group
 * system element starts an asynchronous group info fetch, and only the matching groups are
 * recorded. A join request adds the operator to an applicant list, and any other listed event
 * appends an item to a list capped at 30. Changes reach disk only through saveIfChanged, which
 * runs directly or on a user switch.
 */
package net.evretro.pandapaint.im.sdk.listener;

import android.text.TextUtils;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMGroupSystemElemType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.imsdk.ext.message.TIMMessageRevokedListener;
import com.tencent.imsdk.ext.message.TIMUserConfigMsgExt;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import net.evretro.pandapaint.imhelper.GroupManager;
import net.evretro.pandapaint.imhelper.ProfileManager;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.im.model.ChatMessageItem;
import net.evretro.pandapaint.model.GroupSysMessage;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.JsonUtils;

public class GroupSysMessageListener extends Observable implements TIMMessageListener, TIMMessageRevokedListener {
    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a
     * reference to a half-constructed instance.
     */
    private static volatile GroupSysMessageListener instance;
    public GroupSysMessage groupSysMessage;
    /**
     * Id of the user whose data groupSysMessage holds. getInstance compares it with the logged-in
     * id to decide when to reload, and saveIfChanged uses it to pick the file.
     */
    int cachedUserId = -1;

    /**
     * Requires AppState.loginUser to be set, since the first load reads its id.
     */
    private GroupSysMessageListener() {
        //添加消息监听器
        TIMManager.getInstance().addMessageListener(this);
        loadForUser(AppState.loginUser.getId());
    }

    public static GroupSysMessageListener getInstance() {
        if (instance == null) {
            synchronized (GroupSysMessageListener.class) {
                if (instance == null) {
                    instance = new GroupSysMessageListener();
                }
            }
        }

        // Checked on every call, not just on creation, so after a user switch the old user's
        // changes are saved and the new user's file is loaded before the instance is returned.
        int selfId = AppState.loginUser.getId();
        if (instance.cachedUserId != selfId) {
            instance.loadForUser(selfId);
        }

        return instance;
    }

    /**
     * 新消息回调
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        // Every message of any type goes to observers first. Group system handling comes after and
        // finishes asynchronously. Observable's changed flag, set next, is unrelated to
        // GroupSysMessage's own changed flag, which controls saving.
        for (TIMMessage m : list) {
            setChanged();
            notifyObservers(m);

            handleGroupSysMessage(m);
        }
        return false;
    }

    /**
     * 处理群系统消息
     *
     * @param m 收到的消息
     */
    private void handleGroupSysMessage(TIMMessage m) {
        // Only the first element is inspected, so a group system element placed later in a message
        // is ignored.
        if (m != null && m.getElementCount() > 0) {
            TIMElem elem = m.getElement(0);
            if (elem instanceof TIMGroupSystemElem) {
                TIMGroupSystemElem sysElem = (TIMGroupSystemElem) elem;
                final TIMGroupSystemElemType subtype = sysElem.getSubtype();
                boolean addItem = false;
                // The eight listed subtypes are recorded. Any other subtype leaves addItem false,
                // and the message is dropped here.
                switch (subtype) {
                    case TIM_GROUP_SYSTEM_ADD_GROUP_ACCEPT_TYPE:
                        addItem = true;
                        break;
                    case TIM_GROUP_SYSTEM_ADD_GROUP_REFUSE_TYPE:
                        addItem = true;
                        break;
                    case TIM_GROUP_SYSTEM_CANCEL_ADMIN_TYPE:
                        addItem = true;
                        break;
                    case TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE:
                        addItem = true;
                        break;
                    case TIM_GROUP_SYSTEM_GRANT_ADMIN_TYPE:
                        addItem = true;
                        break;
                    case TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE:
                        addItem = true;
                        break;
                    case TIM_GROUP_SYSTEM_REVOKE_GROUP_TYPE:
                        addItem = true;
                        break;
                    case TIM_GROUP_SYSTEM_ADD_GROUP_REQUEST_TYPE:
                        addItem = true;
                        break;
                    default:
                        break;
                }

                if (addItem) {
                    final String groupId = sysElem.getGroupId();
                    final String opUser = sysElem.getOpUser();
                    // The result arrives in a callback, so the record is made later. A null info
                    // records nothing, whatever the request code or error message.
                    ProfileManager.getInstance().fetchGroupInfo(groupId, new ProfileManager.GroupInfoCallback() {
                        @Override
                        public void onGroupInfoLoaded(TIMGroupDetailInfo info, int reqCode, String errMsg) {
                            if (info == null) {
                                return;
                            }

                            // Only groups whose type equals GroupManager.Keys.label are recorded.
                            if (!GroupManager.Keys.label.equals(info.getGroupType())) {
                                return;
                            }
                            if (subtype == TIMGroupSystemElemType.TIM_GROUP_SYSTEM_ADD_GROUP_REQUEST_TYPE) {
                                // Join requests are kept as a list of applicant ids rather than as
                                // items. An applicant already in the list, or an empty operator,
                                // adds nothing, so repeated requests from one user raise the
                                // unread count only once.
                                if (!TextUtils.isEmpty(opUser) && !groupSysMessage.getApplyJoinUsers().contains(opUser)) {
                                    groupSysMessage.setUnreadCountCust(groupSysMessage.getUnreadCount() + 1);
                                    groupSysMessage.getApplyJoinUsers().add(opUser);
                                    // Marks the data dirty so the next saveIfChanged writes it.
                                    groupSysMessage.setChanged(true);
                                }
                            } else {
                                GroupSysMessage.GroupSysMessageItem item = new GroupSysMessage.GroupSysMessageItem();
                                groupSysMessage.getItems().add(item);

                                groupSysMessage.setChanged(true);
                                groupSysMessage.setUnreadCountCust(groupSysMessage.getUnreadCount() + 1);

                                // The subtype is stored as its enum ordinal number, not its name.
                                item.setType(subtype.ordinal());
                                item.setGroupId(groupId);
                                item.setGroupFaceUrl(info.getFaceUrl());
                                item.setGroupName(info.getGroupName());
                                // The message timestamp is in seconds and is stored in
                                // milliseconds, so 5 becomes 5000.
                                item.setTime(m.timestamp() * 1000);

                                //限制条数
                                while (groupSysMessage.getItems().size() > 30) {
                                    groupSysMessage.getItems().remove(0);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Saves the current record before replacing it, so switching users keeps pending changes.
     * cachedUserId is updated only after that save, so the save still goes to the old user's file.
     */
    private void loadForUser(int userId) {
        if (this.groupSysMessage != null) {
            saveIfChanged();
        }

        this.cachedUserId = userId;
        this.groupSysMessage =
                JsonUtils.readObject(FileHelper.getUserFilePath(userId), GroupSysMessage.class);
        // A null from readObject starts an empty record. Null lists are replaced so later code can
        // add to them without null checks.
        if (this.groupSysMessage == null) {
            this.groupSysMessage = new GroupSysMessage();
        }
        if (this.groupSysMessage.getItems() == null) {
            this.groupSysMessage.setItems(new ArrayList<>());
        }
        if (this.groupSysMessage.getApplyJoinUsers() == null) {
            this.groupSysMessage.setApplyJoinUsers(new ArrayList<>());
        }

        // Cleared after loading, so defaults created here are not written back unless something
        // actually changes.
        this.groupSysMessage.setChanged(false);
    }

    /**
     * 使用当前监听器包装用户配置
     *
     * @param website 包装前用户配置
     * @return 包装后用户配置
     */
    public TIMUserConfig wrapUserConfig(TIMUserConfig website) {
        // The revoke listener is set only on the returned wrapper, so the caller must use that
        // config, not the one passed in, for revocations to reach this object.
        TIMUserConfigMsgExt config = new TIMUserConfigMsgExt(website);
        //添加消息撤回监听器
        config.setMessageRevokedListener(this);
        return config;
    }

    /**
     * 通知数据发生变化
     *
     * @param extra 附加信息
     */
    public void notifyModelChanged(ChatMessageItem extra) {
        // setChanged comes first because Observable ignores notifyObservers while its changed flag
        // is clear.
        setChanged();
        notifyObservers(extra);
    }

    /**
     * 通知新消息
     *
     * @param timMessage 新消息
     */
    public void notifyNewMessage(TIMMessage timMessage) {
        setChanged();
        notifyObservers(timMessage);
    }

    /**
     * 保存到文件
     */
    public void saveIfChanged() {
        // Writes to the file of cachedUserId and clears the flag, so repeated calls without new
        // changes do no file writes.
        if (groupSysMessage.isChanged()) {
            JsonUtils.writeObject(FileHelper.getUserFilePath(this.cachedUserId), this.groupSysMessage);
            groupSysMessage.setChanged(false);
        }
    }

    /**
     * 消息撤回通知
     *
     * @param locator 消息定位符
     */
    @Override
    public void onMessageRevoked(TIMMessageLocator locator) {
        // Revocations are only forwarded to observers with the locator, and the stored group
        // system data is not altered.
        setChanged();
        notifyObservers(locator);
    }

}
