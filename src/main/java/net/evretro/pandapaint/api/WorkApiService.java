/*
 * Declares the Retrofit endpoints for works: listing, detail, publishing, editing, pinning,
 * sharing and deleting them. Each method only builds a Call, and no request is sent until the
 * caller executes or enqueues it. GET methods put their arguments in the query string.
 * FormUrlEncoded POST methods put them in a form body. List arguments under names ending in "[]"
 * go out as one repeated form field per element, in list order. Three methods share the
 * getUserWorks path and differ only in the query parameters they send.
 */
package net.evretro.pandapaint.api;

import java.util.List;
import java.util.Map;

import net.evretro.pandapaint.model.result.PublishResult;
import net.evretro.pandapaint.model.result.RecommendTypesResult;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.ShareDetailResult;
import net.evretro.pandapaint.model.result.work.WorkResult;
import net.evretro.pandapaint.model.result.work.WorksResult;
import net.evretro.pandapaint.net.bean.TopicBean;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface WorkApiService {
    /**
     * Retrofit leaves a query parameter out of the URL when its value is null, so a null pageIndex
     * is simply not sent.
     */
    @GET("api/work/getWorks")
    Call<WorksResult> getWorks(@Query("userId") int userId, @Query("pageNo") int pageNo, @Query("targetType") int targetType, @Query("pageSize") int pageSize, @Query("pageIndex") String pageIndex);

    @FormUrlEncoded
    @POST("api/work/noneTop")
    Call<ResultBase> removeTop(@Field("userId") int userId, @Field("workId") int workId);

    @GET("api/work/getRecommendTypes")
    Call<RecommendTypesResult> getRecommendTypes();

    /**
     * userId goes in the URL query and the ids go in the body. For example, userId 5 with ids [3,
     * 7] posts to api/work/delWorkBatch?userId=5 with the body workIds%5B%5D=3&workIds%5B%5D=7.
     */
    @FormUrlEncoded
    @POST("api/work/delWorkBatch")
    Call<ResultBase> delWorkBatch(@Query("userId") int userId, @Field("workIds[]") List<Integer> workIds);

    @FormUrlEncoded
    @POST("api/work/notifyShare")
    Call<ResultBase> notifyShare(@Field("userId") int userId, @Field("workId") int workId);

    @GET("api/work/shareDetail")
    Call<ShareDetailResult> getShareDetail(@Query("workId") int workId, @Query("userId") int userId);

    @GET("api/publish/getFactions")
    Call<TopicBean> getFactions();

    /**
     * Each of the three String filters is dropped from the URL when it is null, while the int
     * parameters are always sent.
     */
    @GET("api/work/getUserWorks")
    Call<WorksResult> getUserWorks(@Query("userId") int userId, @Query("visitorId") int visitorId, @Query("pageNo") int pageNo, @Query("pageSize") int pageSize, @Query("status") int status, @Query("startTime") String startTime, @Query("endTime") String endTime, @Query("keyword") String keyword);

    @GET("api/work/getSpecialWorks")
    Call<WorksResult> getSpecialWorks(@Query("userId") int userId, @Query("pageNo") int pageNo);

    /**
     * Both id lists go out as repeated fields, and an empty list adds no field of that name to the
     * body.
     */
    @FormUrlEncoded
    @POST("api/publish/editWork2Panda")
    Call<PublishResult> editWork2Panda(@Field("userId") int userId, @Field("workId") int workId, @Field("title") String title, @Field("tags") String tags, @Field("factionId[]") List<Integer> factionIds, @Field("albumIds[]") List<Integer> albumIds, @Field("status") int status, @Field("noScreenshot") int noScreenshot, @Field("ideaId") int ideaId);

    /**
     * status is a String, so passing null leaves it out of the query. Other methods here declare
     * their status as an int.
     */
    @GET("api/work/detail")
    Call<WorkResult> getWorkDetail(@Query("visitorId") int visitorId, @Query("workId") int workId, @Query("status") String status);

    @FormUrlEncoded
    @POST("api/work/toTop")
    Call<ResultBase> toTop(@Field("userId") int userId, @Field("workId") int workId);

    /**
     * Retrofit writes imagePaths, widths and heights as separate repeated fields. Nothing in this
     * signature ties an entry in one list to the entry at the same position in another.
     */
    @FormUrlEncoded
    @POST("api/publish/publishMood")
    Call<PublishResult> publishMood(@Field("userId") int userId, @Field("realTitle") String realTitle, @Field("title") String title, @Field("tags") String tags, @Field("status") int status, @Field("imagePath[]") List<String> imagePaths, @Field("width[]") List<Integer> widths, @Field("height[]") List<Integer> heights, @Field("scheduleTime") String scheduleTime, @Field("targetType") int targetType, @Field("factionId[]") List<Integer> factionIds);

    @FormUrlEncoded
    @POST("api/recommend/cancelRecommend")
    Call<ResultBase> cancelRecommend(@Field("userId") int userId, @Field("workId") int workId);

    /**
     * Same path as getUserWorks, but this one filters by targetType and sends no status, time
     * range or keyword.
     */
    @GET("api/work/getUserWorks")
    Call<WorksResult> getUserWorksByType(@Query("userId") int userId, @Query("visitorId") int visitorId, @Query("pageNo") int pageNo, @Query("pageSize") int pageSize, @Query("targetType") int targetType);

    @FormUrlEncoded
    @POST("api/publish/publishPicture")
    Call<PublishResult> publishPicture(@Field("userId") int userId, @Field("title") String title, @Field("imgPath") String imgPath, @Field("width") int width, @Field("height") int height, @Field("tags") String tags, @Field("status") int status);

    /**
     * Both FieldMap arguments are merged into the same form body as the named fields. Retrofit
     * rejects a null map, or a null key or value inside one, with an IllegalArgumentException when
     * the call is built.
     */
    @FormUrlEncoded
    @POST("api/publish/publishImage")
    Call<PublishResult> publishImage(@Field("userId") int userId, @Field("realTitle") String realTitle, @Field("title") String title, @Field("imgPath") String imgPath, @Field("width") int width, @Field("height") int height, @Field("filePath") String filePath, @Field("totalLineCount") int totalLineCount, @Field("paintVer") int paintVer, @Field("tags") String tags, @Field("device") String device, @Field("status") int status, @Field("hasPic") int hasPic, @Field("activeId") int activeId, @Field("recommendType") int recommendType, @Field("recommendStyle") int recommendStyle, @Field("coverWidth") int coverWidth, @Field("coverHeight") int coverHeight, @Field("factionId[]") List<Integer> factionIds, @Field("albumIds[]") List<Integer> albumIds, @FieldMap Map<String, Object> extraFields, @FieldMap Map<String, Integer> intFields, @Field("paintPkgSize") int paintPkgSize, @Field("scheduleTime") String scheduleTime, @Field("roomId") int roomId, @Field("roomMemberId[]") List<Integer> roomMemberIds, @Field("memberPaintCount[]") List<Integer> memberPaintCounts, @Field("videoPath") String videoPath, @Field("animFrameCount") int animFrameCount, @Field("targetType") int targetType, @Field("noScreenshot") int noScreenshot, @Field("ideaId") int ideaId);

    /**
     * Sends the same parameters as getUserWorksByType, with targetType placed before the paging
     * values in the query string.
     */
    @GET("api/work/getUserWorks")
    Call<WorksResult> getUserWorksPaged(@Query("userId") int userId, @Query("visitorId") int visitorId, @Query("targetType") int targetType, @Query("pageNo") int pageNo, @Query("pageSize") int pageSize);
}
