/*
 * Declares one form-encoded POST that adds a comment, sending the author, the replied-to id, the
 * text, and a targetType/targetValue pair naming what is commented on.
 */
package net.evretro.pandapaint.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CommentApi {
    @POST("api/comment/addComment")
        @FormUrlEncoded
    Call<net.evretro.pandapaint.model.result.AddCommentResult> addComment(
            @Field("userId") int userId,
            @Field("repliedId") int repliedId,
            @Field("content") String content,
            @Field("targetType") int targetType,
            @Field("targetValue") int targetValue
    );
}
