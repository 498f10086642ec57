/*
 * Declares GET calls for messages: unread counts, plus paged message lists either by type or from
 * the system.
 */
package net.evretro.pandapaint.api;

import java.util.List;

import net.evretro.pandapaint.model.NewMsg;
import net.evretro.pandapaint.model.result.HHMessageResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MessageApi {

    /**
     * Returns the counts as a bare List of NewMsg rather than in a result wrapper.
     */
    @GET("api/message/getNewMsgCount")
    Call<List<NewMsg>> getNewMsgCount(
            @Query("userId") int userId
    );

    /**
     * The type argument is sent as messageType, while getNewMsgCountByType uses msgType as its
     * type key.
     */
    @GET("api/message/getMessageByTypeV2")
    Call<HHMessageResult> getMessagesByType(
            @Query("userId") int userId,
            @Query("messageType") int type,
            @Query("pageNo") int page,
            @Query("pageSize") int pageSize
    );

    /**
     * Hits the same endpoint as getNewMsgCount, adding msgType and count query parameters.
     */
    @GET("api/message/getNewMsgCount")
    Call<List<NewMsg>> getNewMsgCountByType(
            @Query("userId") int userId,
            @Query("msgType") int msgType,
            @Query("count") int count
    );

    @GET("api/message/getSystemMessage")
    Call<HHMessageResult> getSystemMessages(
            @Query("userId") int userId,
            @Query("pageNo") int page,
            @Query("pageSize") int pageSize
    );
}
