/*
 * Fetches the dictionary from the server, saves it into Dictionary.DictionaryStore and hands the
 * stored text to every listener that asked while the request was in flight. Callers share one
 * lazily created instance. The loading flag and the listener list come from ListenerHost. reset,
 * called at the end of both response paths, clears them so that the next load call starts a fresh
 * request.
 */
package net.evretro.pandapaint.fans;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.api.UserApi;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.Dictionary;
import net.evretro.pandapaint.model.result.DictionaryResult;
import net.evretro.pandapaint.utils.ResourceHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DictionaryLoader extends ListenerHost {
    private static DictionaryLoader instance;

    public static DictionaryLoader getInstance() {
        if (instance == null) {
            synchronized (DictionaryLoader.class) {
                if (instance == null) {
                    instance = new DictionaryLoader();
                }
            }
        }
        return instance;
    }

    /**
     * The listener is registered before the loading check, so a second call made during a request
     * starts no new request but still receives that request's result.
     */
    public void load(Listener listener) {
        addListener(listener);
        if (loading) return;
        loading = true;

        // The request carries the logged-in user's id, the app's version name and the current
        // search keyword from AppState.
        int userId = AppState.loginUser.getId();
        String app = com.vondear.rxtools.RxAppTool.getAppVersionName(DrawApplication.getInstance());
        String key = AppState.searchKeyword;
        RetrofitManager.getInstance().createPrimaryService(UserApi.class).getAllDictionary(userId, app, key)
                .enqueue(new Callback<DictionaryResult>() {
                    @Override
                    public void onFailure(Call<DictionaryResult> call, Throwable t) {
                        // A network failure reports a null message, while the empty-body branch
                        // below passes a resource string.
                        notifyError(null);
                        reset();
                    }

                    @Override
                    public void onResponse(Call<DictionaryResult> call, Response<DictionaryResult> response) {
                        // A null body counts as a server error. A non-null body is saved first, so
                        // getDictionaryText reads the data just stored.
                        if (response.body() != null) {
                            DictionaryResult result = response.body();
                            Dictionary.DictionaryStore.save(result);
                            String text = Dictionary.DictionaryStore.getDictionaryText();
                            notifySuccess(text);
                        } else {
                            String errorMsg = ResourceHelper.getString(R.string.server_error);
                            notifyError(errorMsg);
                        }
                        reset();
                    }
                });
    }
}
