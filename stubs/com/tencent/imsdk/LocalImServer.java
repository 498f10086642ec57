// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// LocalImServer: the IM server and the SDK's local store in one. It keeps user profiles, groups with their members and
// join requests, and the message threads of C2C, group and system conversations, with each user's read marks, drafts,
// removed messages and deleted conversations. Messages for the logged-in user reach the TIMManager listeners on the
// main looper. Its public methods that no SDK class calls are what the real server does on its own (import a user's
// profile, create or dismiss a group, a message from another user): for the backend replacement and for tests.
package com.tencent.imsdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.tencent.imsdk.ext.group.TIMGroupMemberResult;
import com.tencent.imsdk.ext.group.TIMGroupMemberRoleFilter;
import com.tencent.imsdk.ext.group.TIMGroupMemberSucc;
import com.tencent.imsdk.ext.group.TIMGroupPendencyGetParam;
import com.tencent.imsdk.ext.group.TIMGroupPendencyItem;
import com.tencent.imsdk.ext.group.TIMGroupPendencyListGetSucc;
import com.tencent.imsdk.ext.group.TIMGroupPendencyMeta;
import com.tencent.imsdk.ext.group.TIMGroupSelfInfo;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.imsdk.ext.message.TIMMessageRevokedListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Each send goes through put, which checks the sender, the parameters and group membership, copies
 * attached files into the local store, appends the message to a shared thread with a process-wide
 * sequence number, and posts it to the logged-in receiver. Per-user read, cleared and hidden marks
 * are sequence numbers set against that order. History, unread counts and conversation lists are
 * worked out from the threads on every call rather than kept. Group changes add tips messages to
 * the group's thread and system messages to each affected user's system conversation.
 */
public final class LocalImServer {
    public static final int ERR_FILE = 6004;
    public static final int ERR_NOT_INIT = 6013;
    public static final int ERR_NOT_LOGGED_IN = 6014;
    public static final int ERR_PARAM = 6017;
    public static final int ERR_REVOKE_TIME = 6223;
    public static final int ERR_PERMISSION = 10007;
    public static final int ERR_OWNER_QUIT = 10009;
    public static final int ERR_NO_GROUP = 10010;
    public static final int ERR_IN_GROUP = 10013;
    public static final int ERR_JOIN_FORBIDDEN = 10014;
    public static final int ERR_HANDLED = 10015;

    /** The profile tags of a user's nickname and avatar, as the IM server names them. */
    public static final String PROFILE_NICK = "Tag_Profile_IM_Nick";
    public static final String PROFILE_FACE = "Tag_Profile_IM_Image";

    static final String SYSTEM_PEER = "";
    static final long REVOKE_SECONDS = 120;
    static final int MEMBER_PAGE = 100;

    private static final LocalImServer instance = new LocalImServer();

    private File storage;
    private long lastSeq;
    /**
     * Users, groups, threads and join requests live only in these in-memory maps and are gone when
     * the process ends; the real IM server keeps them across app restarts and devices. Only the
     * files copied by store are written to disk.
     */
    private final Map<String, TIMUserProfile> profiles = new HashMap<>();
    private final Map<String, List<TIMMessage>> threads = new HashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, UserState> users = new HashMap<>();
    private final List<TIMGroupPendencyItem> pendencies = new ArrayList<>();

    private static final class Group {
        final String id;
        final String type;
        final long createTime = now();
        String name;
        String owner;
        String faceUrl = "";
        String introduction = "";
        TIMGroupAddOpt addOpt = TIMGroupAddOpt.TIM_GROUP_ADD_AUTH;
        final LinkedHashMap<String, TIMGroupMemberInfo> members = new LinkedHashMap<>();

        Group(String id, String type, String name, String owner) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.owner = owner;
        }

        int roleOf(String user) {
            TIMGroupMemberInfo m = members.get(user);
            return m == null ? 0 : m.role;
        }

        TIMGroupDetailInfo info() {
            return new TIMGroupDetailInfo(id, name, type, owner, faceUrl, introduction, addOpt,
                    members.size(), 2000, createTime);
        }
    }

    private static final class UserState {
        /** Thread key to {type, peer} of every conversation the user has been in. */
        final LinkedHashMap<String, Object[]> convs = new LinkedHashMap<>();
        final Map<String, Long> read = new HashMap<>();
        final Map<String, Long> hidden = new HashMap<>();
        final Map<String, Long> cleared = new HashMap<>();
        final Map<String, TIMMessageDraft> drafts = new HashMap<>();
        final Set<Long> deleted = new HashSet<>();
    }

    public static LocalImServer get() {
        return instance;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static String describe(int code) {
        switch (code) {
            case ERR_FILE: return "file upload failed";
            case ERR_NOT_INIT: return "sdk not initialized";
            case ERR_NOT_LOGGED_IN: return "not logged in";
            case ERR_PARAM: return "invalid parameters";
            case ERR_REVOKE_TIME: return "revoke time limit exceeded";
            case ERR_PERMISSION: return "no permission";
            case ERR_OWNER_QUIT: return "the owner can't quit the group";
            case ERR_NO_GROUP: return "group not found or dismissed";
            case ERR_IN_GROUP: return "already a member";
            case ERR_JOIN_FORBIDDEN: return "the group takes no new members";
            case ERR_HANDLED: return "request already handled";
            default: return "error " + code;
        }
    }

    static <T> void answer(final TIMValueCallBack<T> cb, final int code, final T value) {
        if (cb != null) {
            post(() -> {
                if (code == 0) {
                    cb.onSuccess(value);
                } else {
                    cb.onError(code, describe(code));
                }
            });
        }
    }

    public static void answer(final TIMCallBack cb, final int code) {
        if (cb != null) {
            post(() -> {
                if (code == 0) {
                    cb.onSuccess();
                } else {
                    cb.onError(code, describe(code));
                }
            });
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- stored files ----

    synchronized void setStorage(Context context) {
        storage = new File(context.getFilesDir(), "timsdk");
    }

    private synchronized File dir() {
        File dir = storage != null ? storage : new File(System.getProperty("java.io.tmpdir"), "timsdk");
        dir.mkdirs();
        return dir;
    }

    /** Keeps a copy of the file at path ("uploads" it); returns its uuid. */
    String store(String path) throws IOException {
        File src = new File(path == null ? "" : path);
        if (!src.isFile()) {
            throw new IOException("no file " + path);
        }
        String uuid = UUID.randomUUID().toString().replace("-", "");
        Files.copy(src.toPath(), fileOf(uuid).toPath());
        return uuid;
    }

    File fileOf(String uuid) {
        return new File(dir(), uuid);
    }

    String urlOf(String uuid) {
        if (uuid == null || uuid.isEmpty() || !fileOf(uuid).isFile()) {
            return null;
        }
        return Uri.fromFile(fileOf(uuid)).toString();
    }

    /**
     * The download is a local file copy that overwrites path. It answers ERR_FILE when the uuid is
     * empty or the copy fails.
     */
    void download(String uuid, String path, TIMCallBack cb) {
        int code = 0;
        try {
            if (uuid == null || uuid.isEmpty()) {
                throw new IOException("nothing stored");
            }
            File to = new File(path);
            if (to.getParentFile() != null) {
                to.getParentFile().mkdirs();
            }
            Files.copy(fileOf(uuid).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            code = ERR_FILE;
        }
        answer(cb, code);
    }

    // ---- users ----

    /** Imports a user's profile, as the app's backend does on the IM server. */
    public synchronized void setProfile(String id, String nickName, String faceUrl) {
        TIMUserProfile p = profileOrNew(id);
        p.nickName = nickName == null ? "" : nickName;
        p.faceUrl = faceUrl == null ? "" : faceUrl;
    }

    synchronized TIMUserProfile profile(String id) {
        return profiles.get(id);
    }

    synchronized TIMUserProfile profileOrNew(String id) {
        TIMUserProfile p = profiles.get(id);
        if (p == null) {
            p = new TIMUserProfile(id);
            profiles.put(id, p);
        }
        return p;
    }

    synchronized void modifyProfile(String id, Map<String, Object> items) {
        TIMUserProfile p = profileOrNew(id);
        for (Map.Entry<String, Object> e : items.entrySet()) {
            String value = e.getValue() == null ? "" : String.valueOf(e.getValue());
            if (PROFILE_NICK.equals(e.getKey())) {
                p.nickName = value;
            } else if (PROFILE_FACE.equals(e.getKey())) {
                p.faceUrl = value;
            } else {
                p.custom.put(e.getKey(), e.getValue());
            }
        }
    }

    private UserState state(String user) {
        UserState s = users.get(user);
        if (s == null) {
            s = new UserState();
            users.put(user, s);
        }
        return s;
    }

    // ---- messages ----

    static String key(TIMConversationType type, String user, String peer) {
        switch (type) {
            case C2C:
                return "c2c/" + (user.compareTo(peer) < 0 ? user + "/" + peer : peer + "/" + user);
            case Group:
                return "group/" + peer;
            default:
                return "system/" + user;
        }
    }

    private long newestSeq(String key) {
        List<TIMMessage> thread = threads.get(key);
        return thread == null || thread.isEmpty() ? 0 : thread.get(thread.size() - 1).seq;
    }

    /** Keeps msg in its thread as sent by from; every viewer gets the conversation. */
    private void append(String from, TIMConversationType type, String to, TIMMessage msg, Collection<String> viewers) {
        msg.sender = from;
        msg.convType = type;
        msg.receiver = to;
        msg.thread = type == TIMConversationType.System ? key(type, to, SYSTEM_PEER) : key(type, from, to);
        msg.seq = ++lastSeq;
        msg.uniqueId = msg.seq;
        msg.time = now();
        msg.status = TIMMessageStatus.SendSucc;
        List<TIMMessage> thread = threads.get(msg.thread);
        if (thread == null) {
            thread = new ArrayList<>();
            threads.put(msg.thread, thread);
        }
        thread.add(msg);
        for (String viewer : viewers) {
            state(viewer).convs.put(msg.thread, new Object[]{type, msg.peerFor(viewer)});
        }
    }

    /** Hands msg to the listeners if the logged-in user is one of its receivers. */
    private void deliver(final TIMMessage msg, Collection<String> receivers) {
        // Only the user logged in on this device is ever notified. Messages to other users stay in
        // their threads and reach them only through history and conversationsOf.
        String me = TIMManager.getInstance().getLoginUser();
        if (me.isEmpty() || !receivers.contains(me)) {
            return;
        }
        post(() -> {
            List<TIMMessage> list = new ArrayList<>(Collections.singletonList(msg));
            for (TIMMessageListener l : TIMManager.getInstance().messageListeners) {
                l.onNewMessages(list);
            }
        });
    }

    /** Stores msg from user from into the conversation (type, peer); returns an error code or 0. */
    private int put(String from, TIMConversationType type, String peer, TIMMessage msg) {
        if (from == null || from.isEmpty()) {
            return ERR_NOT_LOGGED_IN;
        }
        if (msg == null || msg.getElementCount() == 0 || peer == null || peer.isEmpty()
                || (type != TIMConversationType.C2C && type != TIMConversationType.Group)) {
            return ERR_PARAM;
        }
        synchronized (this) {
            Group g = type == TIMConversationType.Group ? groups.get(peer) : null;
            if (type == TIMConversationType.Group && g == null) {
                return ERR_NO_GROUP;
            }
            if (g != null && !g.members.containsKey(from)) {
                return ERR_PERMISSION;
            }
        }
        try {
            for (TIMElem e : msg.elems) {
                if (e instanceof TIMImageElem) {
                    ((TIMImageElem) e).upload(this);
                } else if (e instanceof TIMSoundElem) {
                    ((TIMSoundElem) e).upload(this);
                } else if (e instanceof TIMFileElem) {
                    ((TIMFileElem) e).upload(this);
                }
            }
        } catch (IOException e) {
            return ERR_FILE;
        }
        Set<String> receivers = new LinkedHashSet<>();
        synchronized (this) {
            Group g = type == TIMConversationType.Group ? groups.get(peer) : null;
            if (g == null && type == TIMConversationType.Group) {
                return ERR_NO_GROUP;
            }
            receivers.add(from);
            if (g != null) {
                receivers.addAll(g.members.keySet());
            } else {
                receivers.add(peer);
            }
            append(from, type, peer, msg, receivers);
            receivers.remove(from);
        }
        deliver(msg, receivers);
        return 0;
    }

    void send(String me, TIMConversationType type, String peer, TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        int code = put(me, type, peer, msg);
        if (code != 0 && msg != null) {
            if (msg.seq == 0 && !me.isEmpty() && peer != null) {
                msg.sender = me;
                msg.convType = type;
                msg.receiver = peer;
            }
            msg.status = TIMMessageStatus.SendFail;
        }
        answer(cb, code, msg);
    }

    /**
     * Only marks the message sent and answers the callback: it is neither stored in a thread nor
     * handed to any listener. The real SDK's online message is delivered to receivers who are
     * online at the time.
     */
    void sendOnline(String me, TIMConversationType type, String peer, TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        int code = me.isEmpty() ? ERR_NOT_LOGGED_IN : msg == null || peer == null || peer.isEmpty() ? ERR_PARAM : 0;
        if (code == 0) {
            msg.sender = me;
            msg.convType = type;
            msg.receiver = peer;
            msg.status = TIMMessageStatus.SendSucc;
        }
        answer(cb, code, msg);
    }

    /** A message from another user (fromUser) into a C2C or group conversation, as if sent from their device. */
    public TIMMessage sendMessage(String fromUser, TIMConversationType type, String peer, TIMMessage msg) {
        int code = put(fromUser, type, peer, msg);
        if (code != 0) {
            throw new IllegalStateException(describe(code));
        }
        return msg;
    }

    synchronized List<TIMMessage> history(String me, TIMConversationType type, String peer, int count, TIMMessage last) {
        List<TIMMessage> out = new ArrayList<>();
        String key = me.isEmpty() ? null : key(type, me, peer);
        List<TIMMessage> thread = key == null ? null : threads.get(key);
        if (thread == null) {
            return out;
        }
        UserState s = state(me);
        long floor = s.cleared.containsKey(key) ? s.cleared.get(key) : 0;
        for (int i = thread.size() - 1; i >= 0 && out.size() < count; i--) {
            TIMMessage m = thread.get(i);
            if (m.seq <= floor) {
                break;
            }
            if ((last == null || last.seq == 0 || m.seq < last.seq) && !s.deleted.contains(m.uniqueId)) {
                out.add(m);
            }
        }
        return out;
    }

    void history(String me, TIMConversationType type, String peer, int count, TIMMessage last,
                 TIMValueCallBack<List<TIMMessage>> cb) {
        answer(cb, me.isEmpty() ? ERR_NOT_LOGGED_IN : 0, history(me, type, peer, count, last));
    }

    void setRead(String me, TIMConversationType type, String peer, TIMMessage msg, TIMCallBack cb) {
        if (me.isEmpty()) {
            answer(cb, ERR_NOT_LOGGED_IN);
            return;
        }
        synchronized (this) {
            String key = key(type, me, peer);
            long upTo = msg != null ? msg.seq : newestSeq(key);
            Long old = state(me).read.get(key);
            state(me).read.put(key, Math.max(old == null ? 0 : old, upTo));
        }
        answer(cb, 0);
    }

    synchronized long unread(String me, TIMConversationType type, String peer) {
        if (me.isEmpty()) {
            return 0;
        }
        String key = key(type, me, peer);
        List<TIMMessage> thread = threads.get(key);
        if (thread == null) {
            return 0;
        }
        UserState s = state(me);
        long read = Math.max(s.read.containsKey(key) ? s.read.get(key) : 0, s.cleared.containsKey(key) ? s.cleared.get(key) : 0);
        long n = 0;
        for (TIMMessage m : thread) {
            if (m.seq > read && !me.equals(m.sender) && !s.deleted.contains(m.uniqueId)) {
                n++;
            }
        }
        return n;
    }

    synchronized boolean isRead(String me, TIMMessage msg) {
        if (me.isEmpty() || msg.thread == null) {
            return false;
        }
        Long read = state(me).read.get(msg.thread);
        return read != null && msg.seq <= read;
    }

    synchronized boolean isDeleted(String me, TIMMessage msg) {
        UserState s = me.isEmpty() ? null : users.get(me);
        return s != null && msg.uniqueId != 0 && s.deleted.contains(msg.uniqueId);
    }

    /** Removes a message from the logged-in user's history (TIMMessageExt.remove). */
    public synchronized boolean removeLocal(TIMMessage msg) {
        String me = TIMManager.getInstance().getLoginUser();
        if (me.isEmpty() || msg == null || msg.uniqueId == 0) {
            return false;
        }
        state(me).deleted.add(msg.uniqueId);
        return true;
    }

    synchronized int saveLocal(String me, TIMConversationType type, String peer, TIMMessage msg, String sender,
                               boolean read) {
        if (me.isEmpty()) {
            return ERR_NOT_LOGGED_IN;
        }
        if (msg == null || sender == null || peer == null || peer.isEmpty() || type != TIMConversationType.C2C && type != TIMConversationType.Group) {
            return ERR_PARAM;
        }
        String to = type == TIMConversationType.C2C && !sender.equals(me) ? me : peer;
        append(sender, type, to, msg, Collections.singleton(me));
        if (read) {
            state(me).read.put(msg.thread, msg.seq);
        }
        return 0;
    }

    void clearMessages(String me, TIMConversationType type, String peer, TIMCallBack cb) {
        if (me.isEmpty()) {
            answer(cb, ERR_NOT_LOGGED_IN);
            return;
        }
        synchronized (this) {
            String key = key(type, me, peer);
            state(me).cleared.put(key, newestSeq(key));
        }
        answer(cb, 0);
    }

    void revoke(String me, TIMConversationType type, String peer, TIMMessage msg, TIMCallBack cb) {
        int code;
        if (me.isEmpty()) {
            code = ERR_NOT_LOGGED_IN;
        } else if (msg == null || msg.thread == null || !msg.thread.equals(key(type, me, peer))) {
            code = ERR_PARAM;
        } else {
            code = revokeAs(me, msg);
        }
        answer(cb, code);
    }

    /** Revokes msg by user op: their own message within two minutes, or any message of a group they manage. */
    public int revokeAs(String op, TIMMessage msg) {
        final TIMMessageLocator locator;
        synchronized (this) {
            if (msg.seq == 0 || msg.status == TIMMessageStatus.HasRevoked) {
                return ERR_PARAM;
            }
            if (op.equals(msg.sender)) {
                if (now() - msg.time > REVOKE_SECONDS) {
                    return ERR_REVOKE_TIME;
                }
            } else {
                Group g = msg.convType == TIMConversationType.Group ? groups.get(msg.receiver) : null;
                if (g == null || g.roleOf(op) < TIMGroupMemberInfo.ROLE_ADMIN) {
                    return ERR_PERMISSION;
                }
            }
            msg.status = TIMMessageStatus.HasRevoked;
            locator = new TIMMessageLocator(msg.uniqueId);
        }
        // The revoke notice goes only to the logged-in user of this process, and only when they
        // have the conversation and are not the one who revoked. Other users learn of it only from
        // the HasRevoked status on the shared message object.
        String me = TIMManager.getInstance().getLoginUser();
        final TIMMessageRevokedListener listener = TIMManager.getInstance().userConfig.revokedListener;
        boolean viewer;
        synchronized (this) {
            viewer = !me.isEmpty() && state(me).convs.containsKey(msg.thread);
        }
        if (listener != null && viewer && !me.equals(op)) {
            post(() -> listener.onMessageRevoked(locator));
        }
        return 0;
    }

    // ---- drafts and conversations ----

    synchronized void setDraft(String me, TIMConversationType type, String peer, TIMMessageDraft draft) {
        if (me.isEmpty()) {
            return;
        }
        String key = key(type, me, peer);
        UserState s = state(me);
        if (draft == null || draft.getElems().isEmpty()) {
            s.drafts.remove(key);
        } else {
            s.drafts.put(key, draft);
            s.convs.put(key, new Object[]{type, peer});
        }
    }

    synchronized TIMMessageDraft draft(String me, TIMConversationType type, String peer) {
        UserState s = me.isEmpty() ? null : users.get(me);
        return s == null ? null : s.drafts.get(key(type, me, peer));
    }

    synchronized List<Object[]> conversationsOf(String me) {
        List<Object[]> out = new ArrayList<>();
        UserState s = me.isEmpty() ? null : users.get(me);
        if (s == null) {
            return out;
        }
        for (Map.Entry<String, Object[]> e : s.convs.entrySet()) {
            Object[] c = e.getValue();
            List<TIMMessage> newest = history(me, (TIMConversationType) c[0], (String) c[1], 1, null);
            Long hidden = s.hidden.get(e.getKey());
            if (s.drafts.containsKey(e.getKey()) || (!newest.isEmpty() && newest.get(0).seq > (hidden == null ? 0 : hidden))) {
                out.add(c);
            }
        }
        return out;
    }

    synchronized boolean hideConversation(String me, TIMConversationType type, String peer, boolean clear) {
        if (me.isEmpty() || type == null || peer == null) {
            return false;
        }
        String key = key(type, me, peer);
        long last = newestSeq(key);
        UserState s = state(me);
        s.hidden.put(key, last);
        s.drafts.remove(key);
        if (clear) {
            s.cleared.put(key, last);
        }
        return true;
    }

    // ---- groups ----

    /** Creates a group of the given type with its owner and first members, as the app's backend does. */
    public void createGroup(String groupId, String groupType, String name, String owner, List<String> members) {
        synchronized (this) {
            if (groups.containsKey(groupId)) {
                throw new IllegalStateException("group exists: " + groupId);
            }
            Group g = new Group(groupId, groupType, name, owner);
            groups.put(groupId, g);
            addMember(g, owner, TIMGroupMemberInfo.ROLE_OWNER);
            if (members != null) {
                for (String m : members) {
                    if (!g.members.containsKey(m)) {
                        addMember(g, m, TIMGroupMemberInfo.ROLE_MEMBER);
                    }
                }
            }
        }
    }

    /** Changes a group's name, avatar or introduction (null keeps one), as the app's backend does. */
    public synchronized void updateGroup(String groupId, String name, String faceUrl, String introduction) {
        Group g = groups.get(groupId);
        if (g == null) {
            throw new IllegalStateException(describe(ERR_NO_GROUP));
        }
        g.name = name != null ? name : g.name;
        g.faceUrl = faceUrl != null ? faceUrl : g.faceUrl;
        g.introduction = introduction != null ? introduction : g.introduction;
        tips(g, TIMGroupTipsType.ModifyGroupInfo, g.owner, Collections.emptyList());
    }

    /** Dismisses a group: every member gets a system message and the group is gone. */
    public void dismissGroup(String groupId) {
        synchronized (this) {
            Group g = groups.remove(groupId);
            if (g == null) {
                return;
            }
            for (String m : g.members.keySet()) {
                system(m, TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE, g.id, g.owner, null);
            }
        }
    }

    private void addMember(Group g, String user, int role) {
        TIMGroupMemberInfo m = new TIMGroupMemberInfo(user);
        m.role = role;
        g.members.put(user, m);
        profileOrNew(user);
        String key = key(TIMConversationType.Group, user, g.id);
        state(user).read.put(key, newestSeq(key));
    }

    /** A tips message in the group to its members, and the group event listener of the logged-in member. */
    private void tips(Group g, TIMGroupTipsType type, String op, List<String> users) {
        final TIMGroupTipsElem elem = new TIMGroupTipsElem(type, g.id, op);
        elem.opUserInfo = profiles.get(op);
        for (String u : users) {
            elem.userList.add(u);
            elem.changedUserInfo.put(u, profileOrNew(u));
        }
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        Set<String> receivers = new LinkedHashSet<>(g.members.keySet());
        append(op, TIMConversationType.Group, g.id, msg, receivers);
        deliver(msg, receivers);
        final TIMGroupEventListener listener = TIMManager.getInstance().userConfig.groupEventListener;
        if (listener != null && receivers.contains(TIMManager.getInstance().getLoginUser())) {
            post(() -> listener.onGroupTipsEvent(elem));
        }
    }

    /** A group system message to one user, kept in their system conversation. */
    private void system(String to, TIMGroupSystemElemType type, String groupId, String op, String data) {
        TIMMessage msg = new TIMMessage();
        msg.addElement(new TIMGroupSystemElem(type, groupId, op, data == null ? new byte[0] : data.getBytes()));
        Set<String> receivers = Collections.singleton(to);
        append(op, TIMConversationType.System, to, msg, receivers);
        deliver(msg, receivers);
    }

    synchronized List<TIMGroupBaseInfo> groupsOf(String me) {
        List<TIMGroupBaseInfo> out = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.containsKey(me)) {
                out.add(new TIMGroupBaseInfo(g.id, g.name, g.type, g.faceUrl));
            }
        }
        return out;
    }

    synchronized List<TIMGroupDetailInfoResult> groupInfos(List<String> ids) {
        List<TIMGroupDetailInfoResult> out = new ArrayList<>();
        for (String id : ids) {
            Group g = groups.get(id);
            out.add(g == null ? new TIMGroupDetailInfoResult(id, ERR_NO_GROUP)
                    : new TIMGroupDetailInfoResult(g.info()));
        }
        return out;
    }

    synchronized TIMGroupDetailInfo groupInfo(String id) {
        Group g = groups.get(id);
        return g == null ? null : g.info();
    }

    synchronized String groupName(TIMConversationType type, String id) {
        Group g = type == TIMConversationType.Group ? groups.get(id) : null;
        return g == null ? "" : g.name;
    }

    /** The members of a group with the role the filter names; null when me is not one of them. */
    synchronized List<TIMGroupMemberInfo> members(String me, String groupId, TIMGroupMemberRoleFilter filter) {
        Group g = groups.get(groupId);
        if (g == null || !g.members.containsKey(me)) {
            return null;
        }
        List<TIMGroupMemberInfo> out = new ArrayList<>();
        for (TIMGroupMemberInfo m : g.members.values()) {
            boolean take = filter == null || filter == TIMGroupMemberRoleFilter.All
                    || (filter == TIMGroupMemberRoleFilter.Admin && m.role == TIMGroupMemberInfo.ROLE_ADMIN)
                    || (filter == TIMGroupMemberRoleFilter.Normal && m.role == TIMGroupMemberInfo.ROLE_MEMBER);
            if (take) {
                out.add(m);
            }
        }
        return out;
    }

    synchronized int memberError(String me, String groupId) {
        Group g = groups.get(groupId);
        return g == null ? ERR_NO_GROUP : g.members.containsKey(me) ? 0 : ERR_PERMISSION;
    }

    synchronized TIMGroupMemberSucc memberPage(String me, String groupId, TIMGroupMemberRoleFilter filter, long nextSeq) {
        List<TIMGroupMemberInfo> all = members(me, groupId, filter);
        if (all == null) {
            return null;
        }
        int from = (int) Math.min(Math.max(nextSeq, 0), all.size());
        int to = Math.min(from + MEMBER_PAGE, all.size());
        return new TIMGroupMemberSucc(to < all.size() ? to : 0, new ArrayList<>(all.subList(from, to)));
    }

    synchronized TIMGroupSelfInfo selfInfo(String me, String groupId) {
        Group g = groups.get(groupId);
        TIMGroupMemberInfo m = g == null ? null : g.members.get(me);
        return m == null ? null : new TIMGroupSelfInfo(m);
    }

    synchronized int setRole(String me, String groupId, String user, int role) {
        Group g = groups.get(groupId);
        if (g == null) {
            return ERR_NO_GROUP;
        }
        TIMGroupMemberInfo m = g.members.get(user);
        if (m == null || m.role == TIMGroupMemberInfo.ROLE_OWNER
                || (role != TIMGroupMemberInfo.ROLE_ADMIN && role != TIMGroupMemberInfo.ROLE_MEMBER)) {
            return ERR_PARAM;
        }
        if (g.roleOf(me) != TIMGroupMemberInfo.ROLE_OWNER) {
            return ERR_PERMISSION;
        }
        if (m.role != role) {
            m.role = role;
            boolean admin = role == TIMGroupMemberInfo.ROLE_ADMIN;
            tips(g, admin ? TIMGroupTipsType.SetAdmin : TIMGroupTipsType.CancelAdmin, me, Collections.singletonList(user));
            system(user, admin ? TIMGroupSystemElemType.TIM_GROUP_SYSTEM_GRANT_ADMIN_TYPE
                    : TIMGroupSystemElemType.TIM_GROUP_SYSTEM_CANCEL_ADMIN_TYPE, g.id, me, null);
        }
        return 0;
    }

    /** Removes users from a group; null when me may not (not its owner or an admin). */
    synchronized List<TIMGroupMemberResult> kick(String me, String groupId, List<String> kicked) {
        Group g = groups.get(groupId);
        int myRole = g == null ? 0 : g.roleOf(me);
        if (myRole < TIMGroupMemberInfo.ROLE_ADMIN) {
            return null;
        }
        List<TIMGroupMemberResult> out = new ArrayList<>();
        List<String> done = new ArrayList<>();
        for (String u : kicked) {
            int role = g.roleOf(u);
            boolean ok = role != 0 && role < myRole && (myRole == TIMGroupMemberInfo.ROLE_OWNER || role == TIMGroupMemberInfo.ROLE_MEMBER);
            if (ok) {
                g.members.remove(u);
                done.add(u);
            }
            out.add(new TIMGroupMemberResult(u, ok ? 1 : 0));
        }
        if (!done.isEmpty()) {
            tips(g, TIMGroupTipsType.Kick, me, done);
            for (String u : done) {
                system(u, TIMGroupSystemElemType.TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE, g.id, me, null);
            }
        }
        return out;
    }

    synchronized int modifyGroup(String me, String groupId, TIMGroupAddOpt addOpt) {
        Group g = groups.get(groupId);
        if (g == null) {
            return ERR_NO_GROUP;
        }
        if (g.roleOf(me) < TIMGroupMemberInfo.ROLE_ADMIN) {
            return ERR_PERMISSION;
        }
        g.addOpt = addOpt != null ? addOpt : g.addOpt;
        tips(g, TIMGroupTipsType.ModifyGroupInfo, me, Collections.emptyList());
        return 0;
    }

    synchronized int applyJoin(String me, String groupId, String reason) {
        Group g = groups.get(groupId);
        if (g == null) {
            return ERR_NO_GROUP;
        }
        if (g.members.containsKey(me)) {
            return ERR_IN_GROUP;
        }
        if (g.addOpt == TIMGroupAddOpt.TIM_GROUP_ADD_FORBID) {
            return ERR_JOIN_FORBIDDEN;
        }
        if (g.addOpt == TIMGroupAddOpt.TIM_GROUP_ADD_ANY) {
            addMember(g, me, TIMGroupMemberInfo.ROLE_MEMBER);
            tips(g, TIMGroupTipsType.Join, me, Collections.singletonList(me));
            return 0;
        }
        pendencies.add(new TIMGroupPendencyItem(groupId, me, reason == null ? "" : reason, now()));
        for (TIMGroupMemberInfo m : g.members.values()) {
            if (m.role >= TIMGroupMemberInfo.ROLE_ADMIN) {
                system(m.getUser(), TIMGroupSystemElemType.TIM_GROUP_SYSTEM_ADD_GROUP_REQUEST_TYPE, g.id, me, reason);
            }
        }
        return 0;
    }

    /** An admin of the group (me) answers user's request to join it. */
    public synchronized int answerJoin(String me, String groupId, String user, boolean accept) {
        Group g = groups.get(groupId);
        if (g == null) {
            return ERR_NO_GROUP;
        }
        if (g.roleOf(me) < TIMGroupMemberInfo.ROLE_ADMIN) {
            return ERR_PERMISSION;
        }
        if (accept && !g.members.containsKey(user)) {
            addMember(g, user, TIMGroupMemberInfo.ROLE_MEMBER);
            tips(g, TIMGroupTipsType.Join, me, Collections.singletonList(user));
        }
        system(user, accept ? TIMGroupSystemElemType.TIM_GROUP_SYSTEM_ADD_GROUP_ACCEPT_TYPE
                : TIMGroupSystemElemType.TIM_GROUP_SYSTEM_ADD_GROUP_REFUSE_TYPE, g.id, me, null);
        return 0;
    }

    synchronized int quit(String me, String groupId) {
        Group g = groups.get(groupId);
        if (g == null) {
            return ERR_NO_GROUP;
        }
        int role = g.roleOf(me);
        if (role == 0) {
            return ERR_PERMISSION;
        }
        if (role == TIMGroupMemberInfo.ROLE_OWNER) {
            return ERR_OWNER_QUIT;
        }
        g.members.remove(me);
        tips(g, TIMGroupTipsType.Quit, me, Collections.singletonList(me));
        return 0;
    }

    /** The join requests to the groups me manages, newest first; the cursor counts back from the newest. */
    synchronized TIMGroupPendencyListGetSucc pendencies(String me, TIMGroupPendencyGetParam param) {
        List<TIMGroupPendencyItem> page = new ArrayList<>();
        // The param's timestamp is used here as a position in the list of join requests, and the
        // next cursor is an index. The real SDK pages these requests by a time cursor instead.
        int i = param.getTimestamp() > 0 ? (int) Math.min(param.getTimestamp(), pendencies.size()) - 1 : pendencies.size() - 1;
        for (; i >= 0; i--) {
            TIMGroupPendencyItem item = pendencies.get(i);
            Group g = groups.get(item.getGroupId());
            if (g == null || g.roleOf(me) < TIMGroupMemberInfo.ROLE_ADMIN) {
                continue;
            }
            if (page.size() == param.getNumPerPage()) {
                break;
            }
            page.add(item);
        }
        return new TIMGroupPendencyListGetSucc(new TIMGroupPendencyMeta(i >= 0 ? i + 1 : 0), page);
    }
}
