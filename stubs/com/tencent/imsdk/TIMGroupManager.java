// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMGroupManager: the user's groups: list, info, members and their roles, join requests, joining and quitting.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.tencent.imsdk.ext.group.TIMGroupMemberResult;
import com.tencent.imsdk.ext.group.TIMGroupMemberRoleFilter;
import com.tencent.imsdk.ext.group.TIMGroupMemberSucc;
import com.tencent.imsdk.ext.group.TIMGroupPendencyGetParam;
import com.tencent.imsdk.ext.group.TIMGroupPendencyListGetSucc;
import com.tencent.imsdk.ext.group.TIMGroupSelfInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers every call from LocalImServer in this process rather than from Tencent's servers: each
 * method first reads the login user, gives LocalImServer.ERR_NOT_LOGGED_IN when that is empty, and
 * otherwise passes the codes and values LocalImServer works out to the callback through
 * LocalImServer.answer.
 */
public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return instance;
    }

    public static class ModifyMemberInfoParam {
        final String groupId;
        final String identifier;
        Integer roleType;

        public ModifyMemberInfoParam(String groupId, String identifier) {
            this.groupId = groupId;
            this.identifier = identifier;
        }

        /** 200 member, 300 admin. */
        public ModifyMemberInfoParam setRoleType(int roleType) {
            this.roleType = roleType;
            return this;
        }
    }

    public static class DeleteMemberParam {
        final String groupId;
        final List<String> members;

        public DeleteMemberParam(String groupId, List<String> members) {
            this.groupId = groupId;
            this.members = members == null ? new ArrayList<>() : new ArrayList<>(members);
        }
    }

    public static class ModifyGroupInfoParam {
        final String groupId;
        TIMGroupAddOpt addOption;

        public ModifyGroupInfoParam(String groupId) {
            this.groupId = groupId;
        }

        public ModifyGroupInfoParam setAddOption(TIMGroupAddOpt addOption) {
            this.addOption = addOption;
            return this;
        }

        public TIMGroupAddOpt getAddOption() {
            return addOption;
        }
    }

    private static String me() {
        return TIMManager.getInstance().getLoginUser();
    }

    private static LocalImServer server() {
        return LocalImServer.get();
    }

    public void getGroupList(TIMValueCallBack<List<TIMGroupBaseInfo>> cb) {
        String me = me();
        LocalImServer.answer(cb, me.isEmpty() ? LocalImServer.ERR_NOT_LOGGED_IN : 0, server().groupsOf(me));
    }

    public void getGroupInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfoResult>> cb) {
        boolean in = !me().isEmpty();
        LocalImServer.answer(cb, in ? 0 : LocalImServer.ERR_NOT_LOGGED_IN,
                in && groupIds != null ? server().groupInfos(groupIds) : new ArrayList<>());
    }

    /** The cached info of a group, or null. */
    public TIMGroupDetailInfo queryGroupInfo(String groupId) {
        return me().isEmpty() ? null : server().groupInfo(groupId);
    }

    public void getGroupMembers(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
        String me = me();
        int code = me.isEmpty() ? LocalImServer.ERR_NOT_LOGGED_IN : server().memberError(me, groupId);
        LocalImServer.answer(cb, code, code == 0 ? server().members(me, groupId, TIMGroupMemberRoleFilter.All) : null);
    }

    /** A page of the members with a role; nextSeq 0 starts at the first, the answer's nextSeq 0 means no more. */
    public void getGroupMembersByFilter(String groupId, long flags, TIMGroupMemberRoleFilter filter, List<String> custom,
                                        long nextSeq, TIMValueCallBack<TIMGroupMemberSucc> cb) {
        // The flags and custom arguments are ignored in this stub, so members come back with
        // whatever fields LocalImServer fills, unlike the Tencent SDK, which uses flags to choose
        // the member fields to fetch and custom to name the custom fields.
        String me = me();
        int code = me.isEmpty() ? LocalImServer.ERR_NOT_LOGGED_IN : server().memberError(me, groupId);
        LocalImServer.answer(cb, code, code == 0 ? server().memberPage(me, groupId, filter, nextSeq) : null);
    }

    public void getSelfInfo(String groupId, TIMValueCallBack<TIMGroupSelfInfo> cb) {
        String me = me();
        int code = me.isEmpty() ? LocalImServer.ERR_NOT_LOGGED_IN : server().memberError(me, groupId);
        LocalImServer.answer(cb, code, code == 0 ? server().selfInfo(me, groupId) : null);
    }

    public void modifyMemberInfo(ModifyMemberInfoParam param, TIMCallBack cb) {
        String me = me();
        int code = me.isEmpty() ? LocalImServer.ERR_NOT_LOGGED_IN : 0;
        if (code == 0 && param.roleType != null) {
            code = server().setRole(me, param.groupId, param.identifier, param.roleType);
        }
        LocalImServer.answer(cb, code);
    }

    public void deleteGroupMember(DeleteMemberParam param, TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
        String me = me();
        List<TIMGroupMemberResult> results = me.isEmpty() ? null : server().kick(me, param.groupId, param.members);
        int code = me.isEmpty() ? LocalImServer.ERR_NOT_LOGGED_IN
                : results == null ? (server().memberError(me, param.groupId) == LocalImServer.ERR_NO_GROUP
                ? LocalImServer.ERR_NO_GROUP : LocalImServer.ERR_PERMISSION) : 0;
        LocalImServer.answer(cb, code, results);
    }

    public void modifyGroupInfo(ModifyGroupInfoParam param, TIMCallBack cb) {
        String me = me();
        LocalImServer.answer(cb, me.isEmpty() ? LocalImServer.ERR_NOT_LOGGED_IN
                : server().modifyGroup(me, param.groupId, param.addOption));
    }

    public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
        String me = me();
        LocalImServer.answer(cb, me.isEmpty() ? LocalImServer.ERR_NOT_LOGGED_IN : server().applyJoin(me, groupId, reason));
    }

    public void quitGroup(String groupId, TIMCallBack cb) {
        String me = me();
        LocalImServer.answer(cb, me.isEmpty() ? LocalImServer.ERR_NOT_LOGGED_IN : server().quit(me, groupId));
    }

    /** The join requests to the groups the user manages, a page at a time. */
    public void getGroupPendencyList(TIMGroupPendencyGetParam param, TIMValueCallBack<TIMGroupPendencyListGetSucc> cb) {
        String me = me();
        LocalImServer.answer(cb, me.isEmpty() ? LocalImServer.ERR_NOT_LOGGED_IN : 0,
                me.isEmpty() ? null : server().pendencies(me, param));
    }
}
