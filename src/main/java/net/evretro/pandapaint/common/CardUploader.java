/*
 * Sends a card submission through the primary Retrofit service's ReportApi and turns the
 * asynchronous reply into a success or failure call on the given ResultCallback. It also holds a
 * comparator that orders FileInfo entries by last-modified time, oldest first.
 */
package net.evretro.pandapaint.common;

import java.util.Comparator;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.api.ReportApi;
import net.evretro.pandapaint.model.FileInfo;
import net.evretro.pandapaint.model.result.ResultBase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardUploader {
    public static void uploadCard(int userId, int cardId, String title, int cateId,
                                  String thumbnailImagePath, List<String> localfiles, int isPublic,
                                  ResultCallback<ResultBase, String> callback) {
        RetrofitManager.getInstance()
                .createPrimaryService(ReportApi.class)
                .submitReport(userId, cardId, title, cateId, thumbnailImagePath, localfiles, isPublic)
                .enqueue(new Callback<ResultBase>() {
                    @Override
                    public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                        ResultBase data = response.body();
                        // A reply counts as success only when it has a body and that body's status
                        // is exactly 1. A missing body or any other status goes to onFailure.
                        boolean success = data != null && data.getStatus() == 1;

                        if (success) {
                            callback.onSuccess(response.body());
                        } else {
                            String error = StringDecoder.decode("");
                            // When a body exists, the server's own message is passed on, even if
                            // it is null. The decoded fallback text is used only when there is no
                            // body at all.
                            callback.onFailure(data != null ? data.getMsg() : error);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultBase> call, Throwable t) {
                        // Transport errors, such as no connection or an unparsable reply, never
                        // reach the caller's Throwable. They all collapse to one decoded message.
                        callback.onFailure(StringDecoder.decode(""));
                    }
                });
    }

    public static class LastModifiedComparator implements Comparator<FileInfo> {
        @Override
        public int compare(FileInfo file1,
                           FileInfo file2) {
            // Returns -1, 0 or 1 by comparing the raw timestamps, so sorting with this puts
            // smaller, older lastModified values first.
            if (file1.lastModified < file2.lastModified) {
                return -1;
            } else {
                // 修改时间相同时返回0
                return file1.lastModified == file2.lastModified ? 0 : 1;
            }
        }
    }
}
