/*
 * Builds the ids and file names used for publishing, opens PublishActivity for a new or an
 * existing work, and submits a work's publish details to the server. Three typed entry points fill
 * in defaults and pass everything to launchPublish, which marks the intent as mode 1. An existing
 * Work opens in mode 2 with request code 10003. submitPublish sorts the server reply into success,
 * status 61 and failure, and reports each through PublishCallback.
 */
package net.evretro.pandapaint.fans;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.api.WorkApiService;
import net.evretro.pandapaint.activities.PublishActivity;
import net.evretro.pandapaint.model.result.PublishResult;
import net.evretro.pandapaint.model.result.idea.DrawIdea;
import net.evretro.pandapaint.model.result.work.Work;
import net.evretro.pandapaint.utils.ToastHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PublishLauncher {

    /**
     * Joins a date-formatted part to a time-formatted part that ends in the logged-in user's id,
     * and wraps the result between a fixed prefix and suffix. Because the user id is included, two
     * accounts generating an id in the same formatted instant still get different strings.
     */
    public static String generateTimestampId() {
        SimpleDateFormat fmt = new SimpleDateFormat(StringDecoder.decode(""));
        SimpleDateFormat timeFmt = new SimpleDateFormat(StringDecoder.decode(""));
        String userId = String.valueOf(AppState.loginUser.getId());
        String timePart = timeFmt.format(new Date()) + StringDecoder.decode("") + userId;
        String datePart = fmt.format(new Date());
        String timeAndDate = datePart + StringDecoder.decode("") + timePart;
        return StringDecoder.decode("") + timeAndDate + StringDecoder.decode("");
    }

    /**
     * Types 1, 2 and 4 join the main or extra prefix, the formatted time, a separator, a random
     * UUID and a suffix for that type. Type 3 drops the prefix and uses its own label chosen by
     * isMain. Any other type returns an empty string.
     */
    public static String generateFileName(int type, boolean isMain) {
        String prefix;
        if (isMain) {
            prefix = StringDecoder.decode("");
        } else {
            prefix = StringDecoder.decode("");
        }

        SimpleDateFormat fmt = new SimpleDateFormat(StringDecoder.decode(""));
        // The random UUID keeps names distinct even when two files share the same formatted time.
        // One substring is removed from its text form before use.
        String uuid = UUID.randomUUID().toString().replace(StringDecoder.decode(""), "");
        String result = "";

        switch (type) {
            case 1:
                result = prefix + fmt.format(new Date()) + StringDecoder.decode("") + uuid + StringDecoder.decode("");
                break;
            case 2:
                result = prefix + fmt.format(new Date()) + StringDecoder.decode("") + uuid + StringDecoder.decode("");
                break;
            case 3: {
                String typeLabel = isMain ? StringDecoder.decode("") : StringDecoder.decode("");
                result = typeLabel
                        + fmt.format(new Date())
                        + StringDecoder.decode("")
                        + uuid
                        + StringDecoder.decode("");
                break;
            }
            case 4:
                result = prefix + fmt.format(new Date()) + StringDecoder.decode("") + uuid + StringDecoder.decode("");
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Mode 2 passes the whole Work to PublishActivity. context must be an Activity because of the
     * cast, and the result comes back under request code 10003.
     */
    public static void openPublishForWork(Context context, Work work) {
        Intent intent = new Intent(context, PublishActivity.class);
        intent.putExtra(StringDecoder.decode(""), 2);
        intent.putExtra(StringDecoder.decode(""), work);
        ((Activity) context).startActivityForResult(intent, 10003);
    }

    /**
     * Packs every publish setting into intent extras under mode 1. The idea extra is put only when
     * an idea is given.
     */
    private static void launchPublish(Context context, int type, String filePath, String title, String coverPath,
                                       int canvasWidth, int canvasHeight, int panelCount, boolean isClip,
                                       boolean showInUpdate, int categoryId, String tags, int bgType, int bgId,
                                       String description, int recommendType, DrawIdea idea) {
        Intent intent = new Intent(context, PublishActivity.class);
        intent.putExtra(StringDecoder.decode(""), 1);
        intent.putExtra(StringDecoder.decode(""), type);
        intent.putExtra(StringDecoder.decode(""), filePath);
        intent.putExtra(StringDecoder.decode(""), title);
        intent.putExtra(StringDecoder.decode(""), coverPath);
        intent.putExtra(StringDecoder.decode(""), canvasWidth);
        intent.putExtra(StringDecoder.decode(""), recommendType);
        intent.putExtra(StringDecoder.decode(""), canvasHeight);
        intent.putExtra(StringDecoder.decode(""), panelCount);
        intent.putExtra(StringDecoder.decode(""), isClip);
        intent.putExtra(StringDecoder.decode(""), showInUpdate);
        intent.putExtra(StringDecoder.decode(""), categoryId);
        intent.putExtra(StringDecoder.decode(""), tags);
        intent.putExtra(StringDecoder.decode(""), bgType);
        intent.putExtra(StringDecoder.decode(""), bgId);
        intent.putExtra(StringDecoder.decode(""), description);
        if (idea != null) {
            intent.putExtra(StringDecoder.decode(""), idea);
        }
        // Clip launches use startActivity, so no result comes back and any Context works. Other
        // launches cast the context to Activity and report back under request code 10001.
        if (isClip) {
            context.startActivity(intent);
        } else {
            ((Activity) context).startActivityForResult(intent, 10001);
        }
    }

    /**
     * Type 3 passes the cover path as the file path and leaves title and cover empty. Sizes and
     * panel count are 0, tags are null, and the category and background fields are -1.
     */
    public static void openPublishType3(Context context, String coverPath) {
        launchPublish(context, 3, coverPath, "", "",
                0, 0, 0, false, false, -1, null, -1, -1, StringDecoder.decode(""), 0, null);
    }

    /**
     * Type 1 sends a single image with width 0, height 1 and panel count 1; its other defaults
     * match type 3.
     */
    public static void openPublishType1(Context context, String singleImagePath) {
        launchPublish(context, 1, singleImagePath, "", "",
                0, 1, 1, false, false, -1, null, -1, -1, StringDecoder.decode(""), 0, null);
    }

    /**
     * Type 2 forwards every caller value unchanged and only fixes the type and isClip, which is
     * false. As a result the activity is started for a result under 10001.
     */
    public static void openPublishType2(Context context, String pdfCoverPath, String title,
                                         String coverPath, int canvasWidth, int canvasHeight,
                                         int panelCount, boolean showInUpdate, int categoryId,
                                         String tags, int bgType, int bgId, String description,
                                         int recommendType, DrawIdea idea) {
        launchPublish(context, 2, pdfCoverPath, title, coverPath,
                canvasWidth, canvasHeight, panelCount, false,
                showInUpdate, categoryId, tags, bgType, bgId, description, recommendType, idea);
    }

    public interface PublishCallback {
        void onSuccess(int workId, String title, String description);
        void onFailure(int workId, String title, String description);
        void onVerifyRequired(int workId, PublishResult result);
    }

    /**
     * allowDownload is sent as 1 or 0. A network failure, or any reply other than status 1 or 61
     * including a missing body, calls onFailure and shows a toast; the server's message is
     * appended only when a body exists. Status 1 calls onSuccess, and the success toast appears
     * only when a callback is set.
     */
    public static void submitPublish(int userId, int workId, String title, String description,
                                      List<Integer> categories, List<Integer> styleIds,
                                      int copyright, boolean allowDownload,
                                      int recommendType, PublishCallback callback) {
        RetrofitManager.getInstance().createPrimaryService(WorkApiService.class).editWork2Panda(userId, workId, title, description, categories, styleIds, copyright, allowDownload ? 1 : 0, recommendType)
                .enqueue(new Callback<PublishResult>() {
                    @Override
                    public void onFailure(Call<PublishResult> call, Throwable t) {
                        if (callback != null) callback.onFailure(workId, title, description);
                        ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.NORMAL);
                    }

                    @Override
                    public void onResponse(Call<PublishResult> call, Response<PublishResult> response) {
                        PublishResult result = response.body();
                        if (result != null && result.getStatus() == 1) {
                            if (callback != null) {
                                callback.onSuccess(workId, title, description);
                                ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.NORMAL);
                            }
                        } else if (result != null && result.getStatus() == 61) {
                            // Status 61 is handed to the caller with the full result
                            if (callback != null) callback.onVerifyRequired(workId, result);
                        } else {
                            String errorMsg = result == null ? "" : result.getMsg();
                            if (callback != null) callback.onFailure(workId, title, description);
                            ToastHelper.show(StringDecoder.decode("") + errorMsg, ToastHelper.ToastType.NORMAL);
                        }
                    }
                });
    }
}
