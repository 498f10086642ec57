/*
 * Declares two form-encoded POSTs on an idea: one sets its pass status to the given value, the
 * other asks the server to raise its download count.
 */
package net.evretro.pandapaint.api;

import net.evretro.pandapaint.model.result.ResultBase;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface IdeaApi {
    @POST("api/idea/pass")
    @FormUrlEncoded
    Call<ResultBase> passIdea(
            @Field("userId") int userId,
            @Field("ideaId") int ideaId,
            @Field("status") int status
    );

    @POST("api/idea/incrDownload")
    @FormUrlEncoded
    Call<ResultBase> incrementDownload(
            @Field("userId") int userId,
            @Field("ideaId") int ideaId
    );
}
