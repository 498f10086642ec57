/*
 * Declares Retrofit calls for picture albums: creating an album, filing one work into several
 * albums, and fetching an album's works with their users' info. Each method only builds a Call,
 * and no request goes out until the caller executes or enqueues it.
 */
package net.evretro.pandapaint.api;

import java.util.List;

import net.evretro.pandapaint.album.model.PaintAlbumAddResult;
import net.evretro.pandapaint.album.model.PaintAlbumWorkResult;
import net.evretro.pandapaint.model.result.ResultBase;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AlbumApi {
    /**
     * 新建画集
     */
    @POST("api/album/add")
        @FormUrlEncoded
    Call<PaintAlbumAddResult> addAlbum(
            @Field("userId") int userId,
            @Field("albumName") String albumName,
            @Field("introduction") String introduction,
            @Field("scanMode") int scanMode,
            @Field("theme") int theme,
            @Field("albumId") long albumId,
            @Field("status") int status,
            @Field("picUrl") String picUrl);

    /**
     * Each element of albumIds is sent as its own albumId[] form field, so an empty list sends no
     * album ids at all.
     */
    @POST("api/album/addWorkToAlbum")
        @FormUrlEncoded
    Call<ResultBase> addWorkToAlbum(
            @Field("userId") int userId,
            @Field("workId") String workId,
            @Field("albumId[]") List<Integer> albumIds
    );

    @GET("api/album/getWorksByAlbumIdWithUserInfo?")
    Call<PaintAlbumWorkResult> getAlbumWorks(
            @Query("userId") int userId,
            @Query("albumId") String albumId
    );
}
