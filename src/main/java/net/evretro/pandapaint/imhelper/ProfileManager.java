/*
 * Looks up group and user profiles in the IM SDK's local cache first and falls back to a server
 * request when the cache misses. The fetch methods report through callbacks: synchronously when
 * served from the cache, asynchronously otherwise. A singleton holds a lazily created listener
 * list, and release discards both the singleton and its list.
 */
package net.evretro.pandapaint.imhelper;

import android.text.TextUtils;

import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;

import java.util.ArrayList;
import java.util.List;

public class ProfileManager {

    /**
     * Created on the first addListener call; until then it is null, which removeListener and
     * clearListeners tolerate.
     */
    private List<ProfileListener> listeners;

    private static ProfileManager instance;

    public interface ProfileListener {

    }

    /**
     * Double-checked lazy creation; init runs once for each new instance, including after release.
     */
    static public ProfileManager getInstance() {
        if (instance == null) {
            synchronized (ProfileManager.class) {
                if (instance == null) {
                    instance = new ProfileManager();
                    init();
                }
            }
        }
        return instance;
    }

    /**
     * Null listeners and ones already registered are ignored, so each listener appears at most
     * once.
     */
    public void addListener(ProfileListener l) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    private static void init() {
    }

    /**
     * Clears the listeners and drops the singleton, so the next getInstance builds a fresh one
     * with no listeners.
     */
    public void release() {
        clearListeners();
        instance = null;
    }

    /**
     * groupInfoList is null when nothing was found or the request failed; code is -1 and desc is
     * null except on SDK errors.
     */
    public interface GroupInfoCallback {
        void onGroupInfoLoaded(TIMGroupDetailInfo groupInfoList, int code, String desc);
    }

    /**
     * Reads only the local cache and never goes to the server; returns null on a miss.
     */
    public TIMGroupDetailInfo getCachedGroupInfo(String groupId) {
        TIMGroupDetailInfo info = TIMGroupManager.getInstance().queryGroupInfo(groupId);
        if (info != null) {
            return info;
        }
        return null;
    }


    public void fetchGroupInfo(final String groupId, final GroupInfoCallback callback) {

        final List<String> list = new ArrayList<>();
        list.add(groupId);
        // A cache hit answers synchronously, inside this call and before it returns.
        TIMGroupDetailInfo info = TIMGroupManager.getInstance().queryGroupInfo(groupId);
        if (info != null) {
            if (callback != null) {
                callback.onGroupInfoLoaded(info, -1, null);
            }
        } else {
            TIMGroupManager.getInstance().getGroupInfo(list, new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
                @Override
                public void onSuccess(List<TIMGroupDetailInfoResult> timGroupDetailInfoResults) {
                    // Only the first result is used, because the request lists only this groupId;
                    // an empty or null list reports null with code -1.
                    if (timGroupDetailInfoResults != null && timGroupDetailInfoResults.size() > 0) {
                        if (callback != null) {
                            callback.onGroupInfoLoaded(timGroupDetailInfoResults.get(0), -1, null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onGroupInfoLoaded(null, -1, null);
                        }
                    }
                }

                @Override
                public void onError(int i, String s) {
                    // SDK errors pass their code and description through to the callback, with
                    // null info.
                    if (callback != null) {
                        callback.onGroupInfoLoaded(null, i, s);
                    }
                }
            });
        }

    }


    public interface ProfilesCallback {
        void onUserProfilesLoaded(List<TIMUserProfile> profiles);
    }

    public TIMUserProfile getCachedUserProfile(String userId) {
        TIMUserProfile userProfile = TIMFriendshipManager.getInstance().queryUserProfile(userId);
        return userProfile;
    }

    public void fetchUserProfile(final String userId, final ProfilesCallback callback) {
        TIMUserProfile info = TIMFriendshipManager.getInstance().queryUserProfile(userId);
        // A cached profile that lacks its identifier or nickname is treated as incomplete and
        // fetched again from the server.
        if (info == null || TextUtils.isEmpty(info.getIdentifier()) || TextUtils.isEmpty(info.getNickName())) {
            final List<TIMUserProfile> profiles = new ArrayList<>();
            final List<String> list = new ArrayList<>();
            list.add(userId);
            TIMFriendshipManager.getInstance().getUsersProfile(list, true, new TIMValueCallBack<List<TIMUserProfile>>() {
                @Override
                public void onError(int i, String s) {
                    // Failure yields the empty list, with no error code passed on.
                    if (callback != null) {
                        callback.onUserProfilesLoaded(profiles);
                    }
                }

                @Override
                public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                    if (timUserProfiles != null && timUserProfiles.size() > 0) {
                        profiles.addAll(timUserProfiles);
                    }
                    if (callback != null) {
                        callback.onUserProfilesLoaded(profiles);
                    }
                }
            });
        } else {
            // A complete cached profile is returned synchronously as a one-element list.
            List<TIMUserProfile> users = new ArrayList<>();
            users.add(info);
            callback.onUserProfilesLoaded(users);
        }
    }

    /**
     * Splits the ids into complete cached profiles and ids that need a server fetch, then requests
     * only the latter. Fetched profiles are appended after the cached ones, so the order follows
     * the source, not the input: for ids a, b, c with only b uncached, the result is a, c, b.
     */
    public void fetchUserProfiles(final List<String> userIds, final ProfilesCallback callback) {

        final List<String> totalUnCache = new ArrayList<>();
        final List<TIMUserProfile> cacheUsers = new ArrayList<>();

        for (int i = 0; i < userIds.size(); i++) {
            TIMUserProfile cacheUser = TIMFriendshipManager.getInstance().queryUserProfile(userIds.get(i));
            if (cacheUser == null || TextUtils.isEmpty(cacheUser.getIdentifier()) || TextUtils.isEmpty(cacheUser.getNickName())) {
                totalUnCache.add(userIds.get(i));
            } else {
                cacheUsers.add(cacheUser);
            }
        }

        // When nothing needs fetching, including for an empty id list, the callback runs
        // synchronously with the cached profiles.
        if (totalUnCache.size() == 0) {
            if (callback != null) {
                callback.onUserProfilesLoaded(cacheUsers);
            }
            return;
        }
        TIMFriendshipManager.getInstance().getUsersProfile(totalUnCache, true, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int i, String s) {
                // On failure the callback still receives the profiles found in the cache, without
                // the uncached ones.
                if (callback != null) {
                    callback.onUserProfilesLoaded(cacheUsers);
                }
            }

            @Override
            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                cacheUsers.addAll(timUserProfiles);
                if (callback != null) {
                    callback.onUserProfilesLoaded(cacheUsers);
                }
            }
        });
    }

    public void clearListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * Null-safe; removing a listener that was never registered does nothing.
     */
    public void removeListener(ProfileListener l) {
        if (listeners != null && l != null) {
            listeners.remove(l);
        }
    }

}
