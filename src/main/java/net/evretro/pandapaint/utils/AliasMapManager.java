/*
 * Keeps an in-memory list of alias entries, each mapping an attention id to a display alias, and
 * mirrors it in a JSON cache file. The list lives in a static field that the lazily created
 * singleton shares: getInstance fills it from the file once, and refreshAliases either reloads the
 * file or asks the server. The server response, updateAlias and removeAlias all replace or edit
 * the list and then rewrite the file. Lookups scan the list linearly and fall back to a supplied
 * name or to an empty string.
 */
package net.evretro.pandapaint.utils;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

import net.evretro.pandapaint.api.UserApi;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.AliasMapItem;
import net.evretro.pandapaint.model.result.AliasMapResult;
import net.evretro.pandapaint.model.result.user.HHUser;
import net.evretro.pandapaint.database.RetrofitManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AliasMapManager {

    private static AliasMapManager instance = null;

    /**
     * Null until the first load or update. Each method that fills it creates it if missing and
     * otherwise clears or edits it in place, so the same list object is reused.
     */
    private static ArrayList<AliasMapItem> aliasItems = null;

    private AliasMapManager() {
    }

    /**
     * Asks the server for the alias map of the logged-in user and the given id, so
     * AppState.loginUser must be set. The call runs asynchronously, and the list stays unchanged
     * until a response arrives.
     */
    private void fetchAliases(final int userId) {
        Call<AliasMapResult> call = RetrofitManager.getInstance().
                createPrimaryService(UserApi.class).
                getAliasMap(AppState.loginUser.getId(), userId);
        call.enqueue(new Callback<AliasMapResult>() {
            @Override
            public void onResponse(Call<AliasMapResult> call, Response<AliasMapResult> response) {
                // A missing body leaves both the list and the file as they were, as does
                // onFailure.
                if (response == null || response.body() == null) {
                    return;
                }
                AliasMapResult result = response.body();
                if (result != null) {
                    ArrayList<AliasMapItem> items = result.getData();
                    if (aliasItems == null) {
                        aliasItems = new ArrayList<>();
                    }
                    // The server result replaces the whole list, so local entries it does not
                    // return are dropped. A null or empty result leaves an empty list and, through
                    // saveAliasesToFile, deletes the cache file.
                    aliasItems.clear();
                    if (items != null && items.size() > 0) {
                        aliasItems.addAll(items);
                    }
                    saveAliasesToFile(items);
                }
            }

            @Override
            public void onFailure(Call<AliasMapResult> call, Throwable t) {

            }
        });
    }

    public static AliasMapManager getInstance() {
        // Double-checked creation. The file is read only when the instance is first built, inside
        // the lock, so later calls reuse the loaded list.
        if (instance == null) {
            synchronized (AliasMapManager.class) {
                if (instance == null) {
                    instance = new AliasMapManager();
                    loadAliasesFromFile();
                }
            }
        }
        return instance;
    }


    /**
     * Clears the list before reading, so a missing file leaves an empty list rather than stale
     * entries. The file holds JSON that is read as a String and then parsed into entries.
     */
    private static void loadAliasesFromFile() {
        if (aliasItems == null) {
            aliasItems = new ArrayList<>();
        }
        aliasItems.clear();

        String dest = FileHelper.getAliasMapFilePath();
        if (TextUtils.isEmpty(dest) || !new File(dest).exists()) {
            return;
        }
        String fileContent = JsonUtils.readObject(dest, String.class);
        if (fileContent != null) {
            ArrayList<AliasMapItem> foreverItems = JsonUtils.parseList(fileContent, AliasMapItem.class);
            if (foreverItems != null && foreverItems.size() > 0) {
                aliasItems.addAll(foreverItems);
            }
        }
    }

    // An empty list deletes the cache file instead of writing it.
    private boolean saveAliasesToFile(ArrayList<AliasMapItem> items) {
        String json = JsonUtils.toJson(items);
        String dest = FileHelper.getAliasMapFilePath();

        if (items == null || items.size() == 0) {
            FileHelper.deleteFile(dest);
            // The result of the deletion is not checked, so an empty list always reports success.
            return true;
        }

        boolean saveSuccess = JsonUtils.writeObject(dest, json);
        return saveSuccess;
    }

    /**
     * Returns the first non-empty alias whose attention id equals mateId. Entries for that id with
     * an empty alias are skipped, and null means no usable alias was found.
     */
    public String getAlias(int mateId) {
        if (aliasItems != null) {
            for (int i = 0; i < aliasItems.size(); i++) {
                AliasMapItem item = aliasItems.get(i);
                if (mateId == item.getAttentionId()) {
                    String result = item.getAlias();
                    if (!TextUtils.isEmpty(result)) {
                        return result;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Parses userId and delegates to resolveAlias. A non-numeric or null id throws, is caught, and
     * falls back to defaultAlias or "". For example, "abc" with default "Tom" gives "Tom", while
     * "0" with "Tom" reaches resolveAlias and gives "", because ids below 1 ignore the default
     * there.
     */
    public String getAliasOrDefault(String userId, String defaultAlias) {
        try {
            int intId = Integer.valueOf(userId);
            return resolveAlias(intId, defaultAlias);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(defaultAlias) ? "" : defaultAlias;
    }

    /**
     * Runs the same search as getAlias, but instead of null it falls back to nickNameAlias, and
     * only when mateId is positive; otherwise it returns "". For example, id 7 with no entry and
     * nickname "Ann" gives "Ann", while id -1 gives "".
     */
    public String resolveAlias(int mateId, String nickNameAlias) {
        if (aliasItems != null) {
            for (int i = 0; i < aliasItems.size(); i++) {
                AliasMapItem item = aliasItems.get(i);
                if (mateId == item.getAttentionId()) {
                    String result = item.getAlias();
                    if (!TextUtils.isEmpty(result)) {
                        return result;
                    }
                }
            }
        }
        if (mateId > 0 && !TextUtils.isEmpty(nickNameAlias)) {
            return nickNameAlias;
        }
        return "";
    }

    public void removeAlias(int mateId) {
        int foundIndex = -1;

        if (aliasItems == null) {
            loadAliasesFromFile();
        }

        if (aliasItems != null) {
            // The loop does not stop at a match, so foundIndex ends at the last entry with this
            // id, and only that entry is removed.
            for (int i = 0; i < aliasItems.size(); i++) {
                AliasMapItem item = aliasItems.get(i);
                if (mateId == item.getAttentionId()) {
                    foundIndex = i;
                }
            }
            if (foundIndex >= 0 && foundIndex < aliasItems.size()) {
                aliasItems.remove(foundIndex);
            }
            // The file is rewritten even when nothing was removed, and it is deleted if the list
            // is now empty.
            saveAliasesToFile(aliasItems);
        }
    }

    // An empty alias removes an existing entry; an unknown id gets a new entry.
    public boolean updateAlias(int mateId, String alias) {
        boolean isFound = false;
        int foundIndex = 0;
        boolean isDel = false;

        if (aliasItems == null) {
            aliasItems = new ArrayList<>();
        } else {
            // Stops at the first entry with this id. A non-empty alias is written into that entry
            // in place; an empty one marks the entry for removal after the loop.
            for (int i = 0; i < aliasItems.size(); i++) {
                AliasMapItem item = aliasItems.get(i);
                if (mateId == item.getAttentionId()) {
                    isFound = true;

                    if (!TextUtils.isEmpty(alias)) {
                        foundIndex = i;
                        isDel = false;
                        item.setAlias(alias);
                    } else {
                        foundIndex = i;
                        isDel = true;
                    }
                    break;
                }
            }
        }

        if (isDel) {
            aliasItems.remove(foundIndex);
        }

        // New entries take the logged-in user's id as fans id, so AppState.loginUser must be set
        // whenever the id is not yet in the list.
        if (!isFound) {
            AliasMapItem item = new AliasMapItem();
            item.setAttentionId(mateId);
            item.setAlias(alias);
            item.setFansId(AppState.loginUser.getId());
            aliasItems.add(item);
        }

        // Returns the save result, which is true whenever the list ended up empty, because that
        // case deletes the file.
        boolean optSuccess = saveAliasesToFile(aliasItems);

        return optSuccess;
    }

    /**
     * Reads the stored user id and looks in the logged-in user's profile for the first item of
     * type 10 whose value differs from it. Such a value is stored as the new id and triggers a
     * server fetch; otherwise the list is reloaded from the file.
     */
    public void refreshAliases() {
        int mateId = PrefsHelper.getCurrentUserInt();
        boolean needRefreshUserId = false;
        if (AppState.loginUser != null) {
            ArrayList<HHUser.UserPrivateItem> profiles = AppState.loginUser.getProfile();
            if (profiles != null) {
                for (int i = 0; i < profiles.size(); i++) {
                    HHUser.UserPrivateItem item = profiles.get(i);
                    if (10 == item.getType() && item.getVal() != null && !item.getVal().equals(String.valueOf(mateId))) {
                        // The profile value must be numeric, since Integer.valueOf throws
                        // otherwise.
                        PrefsHelper.setUserInt(Integer.valueOf(item.getVal()));
                        needRefreshUserId = true;
                        break;
                    }
                }
            }
        }

        if (needRefreshUserId) {
            fetchAliases(mateId);
        } else {
            loadAliasesFromFile();
        }
    }
}
