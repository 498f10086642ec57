/*
 * Declares calls for a user's favourite works: a paged GET of the list, and form-encoded POSTs
 * that add or remove one work, each naming the user and the work id.
 */
package net.evretro.pandapaint.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CollectApi {
    /**
     * Paging goes out as pageNo and pageSize query parameters, and the caller's page value is sent
     * as pageNo unchanged.
     */
    @GET("api/collect/getUserCollectsV2")
    Call<net.evretro.pandapaint.model.result.CollectListResult> getUserCollects(
            @Query("userId") int userId,
            @Query("pageNo") int page,
            @Query("pageSize") int pageSize
    );

    @POST("api/collect/unCollect")
        @FormUrlEncoded
    Call<net.evretro.pandapaint.model.result.ResultBase> uncollectWork(
            @Field("userId") int userId,
            @Field("workId") int workId
    );

    @POST("api/collect/collect")
    @FormUrlEncoded
    Call<net.evretro.pandapaint.model.result.ResultBase> collectWork(
            @Field("userId") int userId,
            @Field("workId") int workId
    );
}
