/*
 * Sends the applyControl and releaseControl calls of RoomApi for a user id, room id and photo id,
 * through the secondary service that RetrofitManager creates. Both methods enqueue the call and
 * return at once, so callers get no result back from either one.
 */
package net.evretro.pandapaint.paint.api;

import net.evretro.pandapaint.api.RoomApi;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.model.result.ResultBase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhotoRequests {

    /**
     * The three ids are passed to RoomApi.applyControl in the same order. The Callback runs later,
     * after this method has already returned.
     */
    public static void applyControl(int id, int roomId,int photoId){
        RetrofitManager.getInstance().createSecondaryService(RoomApi.class)
                .applyControl(id, roomId, photoId)
                .enqueue(new Callback<ResultBase>() {
                    @Override
                    public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                        // Retrofit's body() is null for a non-2xx response, so the status is read
                        // only when a body was parsed.
                        if (response.body() != null) {
                            int status=response.body().getStatus();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultBase> call, Throwable t) {

                    }
                });
    }

    /**
     * Works the same way as applyControl, with the same argument order, but goes through
     * RoomApi.releaseControl.
     */
    public static void releaseControl(int id, int roomId,int photoId){
        RetrofitManager.getInstance().createSecondaryService(RoomApi.class)
                .releaseControl(id, roomId, photoId)
                .enqueue(new Callback<ResultBase>() {
                    @Override
                    public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                        if (response.body() != null) {
                            int status=response.body().getStatus();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultBase> call, Throwable t) {

                    }
                });
    }

}
