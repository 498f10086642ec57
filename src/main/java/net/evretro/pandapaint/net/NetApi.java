/*
 * Retrofit service whose generic methods take a full URL on each call and return the raw body as
 * an RxJava Observable, plus two typed calls on fixed relative paths.
 */
package net.evretro.pandapaint.net;

import java.util.List;
import java.util.Map;

import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.bean.AlbumWork;
import net.evretro.pandapaint.net.bean.BonusStatusList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface NetApi {

    /**
     * Every map entry becomes one query parameter on the given URL.
     */
    @GET
    io.reactivex.Observable<ResponseBody> getUrl(@Url String url, @QueryMap Map<String, String> maps);

    @retrofit2.http.FormUrlEncoded
    @POST
    io.reactivex.Observable<ResponseBody> postFormUrl(@Url String url, @retrofit2.http.FieldMap Map<String, String> maps);

    /**
     * Sends the first map as URL query parameters and the second as form-encoded body fields.
     */
    @retrofit2.http.FormUrlEncoded
    @POST
    io.reactivex.Observable<ResponseBody> postFormUrlWithQuery(@Url String url,
            @QueryMap Map<String, String> query,
            @retrofit2.http.FieldMap Map<String, String> field);

    /**
     * A POST with query parameters only; no request body is declared.
     */
    @POST
    io.reactivex.Observable<ResponseBody> postUrl(@Url String url,
            @QueryMap Map<String, String> maps);

    @POST("api/album/addWorksToOneAlbumV2")
    Call<ResultBase> addWorksToAlbum(@Query("userId") int userId,
            @Query("albumId") int albumId,
            @retrofit2.http.Body List<AlbumWork> works);

    /**
     * Retrofit repeats an iterable query, so ids [3, 5] send bonusId[]=3 and bonusId[]=5.
     */
    @GET("api/bonus/searchStatus")
    Call<BonusStatusList> searchBonusStatus(@Query("userId") int userId, @Query("bonusId[]") List<Integer> ids);
}
