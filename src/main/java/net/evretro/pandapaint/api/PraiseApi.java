/*
 * Declares calls for praise: a paged GET of the users who praised a target, and form-encoded POSTs
 * that praise it or withdraw the praise. Each call names the target by a targetType/targetValue
 * pair.
 */
package net.evretro.pandapaint.api;

import net.evretro.pandapaint.model.result.user.UserListResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PraiseApi {
    /**
     * The userId argument is sent as the visitorId query parameter, alongside the target and the
     * paging values.
     */
    @GET("api/praise/getPraiseList")
    Call<UserListResult> getPraiseList(
            @Query("targetType") int targetType,
            @Query("targetValue") int targetValue,
            @Query("visitorId") int userId,
            @Query("pageNo") int page,
            @Query("pageSize") int pageSize
    );

    @POST("api/praise/praise")
        @FormUrlEncoded
    Call<net.evretro.pandapaint.model.result.ResultBase> praise(
            @Field("userId") int userId,
            @Field("targetType") int targetType,
            @Field("targetValue") int targetValue
    );

    @POST("api/praise/unPraise")
        @FormUrlEncoded
    Call<net.evretro.pandapaint.model.result.ResultBase> unpraise(
            @Field("userId") int userId,
            @Field("targetType") int targetType,
            @Field("targetValue") int targetValue
    );
}
