/*
 * Declares GET calls for gifts: paged gift lists by user or by work, and a user's free-gift
 * status.
 */
package net.evretro.pandapaint.api;

import net.evretro.pandapaint.model.result.FreeGiftStatusResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/*
    礼物赠送相关接口
 */
public interface GiftApi {
    @GET("api/gift/getGifts")
    Call<net.evretro.pandapaint.model.result.GiftResult> getGifts(
            @Query("userId") int userId,
            @Query("pageNo") int pageNo,
            @Query("pageSize") int pageSize
    );

    @GET("api/gift/getWorkGifts")
    Call<net.evretro.pandapaint.model.result.GiftResult> getWorkGifts(
            @Query("workId") int workId,
            @Query("pageNo") int pageNo,
            @Query("pageSize") int pageSize
    );

    /**
     * The userId argument goes out as the senderId query parameter, so the status is looked up for
     * that user as sender.
     */
    @GET("api/gift/getFreeGiftStatus")
    Call<FreeGiftStatusResult> getFreeGiftStatus(
            @Query("senderId") int userId
    );
}
