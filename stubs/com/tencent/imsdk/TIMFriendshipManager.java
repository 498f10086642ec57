// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMFriendshipManager: user profiles: fetch them, read the cached one, change one's own.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    public void getUsersProfile(List<String> ids, boolean forceUpdate, TIMValueCallBack<List<TIMUserProfile>> cb) {
        List<TIMUserProfile> out = new ArrayList<>();
        boolean loggedIn = !TIMManager.getInstance().getLoginUser().isEmpty();
        if (loggedIn && ids != null) {
            for (String id : ids) {
                out.add(LocalImServer.get().profileOrNew(id));
            }
        }
        LocalImServer.answer(cb, loggedIn ? 0 : LocalImServer.ERR_NOT_LOGGED_IN, out);
    }

    public TIMUserProfile queryUserProfile(String id) {
        return LocalImServer.get().profile(id);
    }

    /** Items keyed by profile tag (LocalImServer.PROFILE_NICK, PROFILE_FACE; others are kept as custom items). */
    public void modifySelfProfile(HashMap<String, Object> items, TIMCallBack cb) {
        String me = TIMManager.getInstance().getLoginUser();
        if (!me.isEmpty() && items != null) {
            LocalImServer.get().modifyProfile(me, items);
        }
        LocalImServer.answer(cb, me.isEmpty() ? LocalImServer.ERR_NOT_LOGGED_IN : 0);
    }
}
