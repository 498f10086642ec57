/*
 * Declares two uploads to the same log endpoint that differ only in the element type of the
 * request body. Both put userId and type in the query string, and both expect a LogModel reply.
 */
package net.evretro.pandapaint.api;

import java.util.ArrayList;

import net.evretro.pandapaint.model.BLogModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LogApi {
    @POST("api/log/upload")
    Call<net.evretro.pandapaint.model.LogModel> uploadLog
            (
                    @Query("userId") int userId,
                    @Query("type") int type,
                    @Body ArrayList<net.evretro.pandapaint.model.LogModel.LogItem> logitems
            );

    @POST("api/log/upload")
    Call<net.evretro.pandapaint.model.LogModel> uploadBLog
            (
                    @Query("userId") int userId,
                    @Query("type") int type,
                    @Body ArrayList<BLogModel.BLogItem> logitems
            );
}
