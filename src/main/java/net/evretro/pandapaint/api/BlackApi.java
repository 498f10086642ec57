/*
 * Declares two form-encoded POST calls that add or remove a block between two users, each sending
 * the acting user's id and the blocked user's id.
 */
package net.evretro.pandapaint.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface BlackApi {
    @POST("api/black/black")
        @FormUrlEncoded
    Call<net.evretro.pandapaint.model.result.ResultBase> blockUser(
            @Field("userId") int userId,
            @Field("blackId") int blackId
    );

    /**
     * Sends the same two fields as blockUser; only the endpoint differs.
     */
    @POST("api/black/unBlack")
        @FormUrlEncoded
    Call<net.evretro.pandapaint.model.result.ResultBase> unblockUser(
            @Field("userId") int userId,
            @Field("blackId") int blackId
    );
}
