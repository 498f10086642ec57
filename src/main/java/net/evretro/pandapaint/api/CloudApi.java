/*
 * Declares Retrofit calls for the cloud features: restoring a work, reading membership package
 * info, listing, syncing and deleting cloud drafts and reading a draft's history, and adding,
 * listing and deleting watermarks. Apart from getVipInfo, which is a plain GET with no parameters,
 * every call is a form-encoded POST keyed by the user id.
 */
package net.evretro.pandapaint.api;

import java.util.List;

import net.evretro.pandapaint.model.result.CloudDraftResult;
import net.evretro.pandapaint.model.result.CloudSyncLogsResult;
import net.evretro.pandapaint.model.result.MemberPkgResult;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.UploadDraftResult;
import net.evretro.pandapaint.model.result.WaterMarkResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface CloudApi {
    @POST("api/vip/recovoryWork")
        @FormUrlEncoded
    Call<ResultBase> recoverVipWork(
            @Field("userId") int userId,
            @Field("workId") int workId
    );

    @GET("api/vip/info")
    Call<MemberPkgResult> getVipInfo();

    @POST("api/draft/getDraft")
        @FormUrlEncoded
    Call<CloudDraftResult> getDrafts(
            @Field("userId") int userId
    );

    /**
     * The Java parameter names differ from the wire keys: draftName is sent as name and draftUrl
     * as fileUrl, alongside the draft's uuid and its cover size.
     */
    @POST("api/draft/syncDraft")
        @FormUrlEncoded
    Call<UploadDraftResult> syncDraft(
            @Field("userId") int userId,
            @Field("uuid") String uuid,
            @Field("name") String draftName,
            @Field("fileUrl") String draftUrl,
            @Field("coverUrl") String coverUrl,
            @Field("coverWidth") int coverWidth,
            @Field("coverHeight") int coverHeight
    );

    /**
     * Takes the numeric draft id, not the uuid string that syncDraft sends.
     */
    @POST("api/draft/getLog")
        @FormUrlEncoded
    Call<CloudSyncLogsResult> getDraftLog(
            @Field("userId") int userId,
            @Field("draftId") int draftId
    );


    @POST("api/watermark/add")
        @FormUrlEncoded
    Call<ResultBase> addWatermark(
            @Field("userId") int userId,
            @Field("fileUrl") String fileUrl,
            @Field("width") int width,
            @Field("height") int height,
            @Field("type") int type
    );


    /**
     * Each id in draftIds becomes its own draftId[] field, so one request can delete several
     * drafts.
     */
    @POST("api/draft/delDraft")
        @FormUrlEncoded
    Call<ResultBase> deleteDrafts(
            @Field("userId") int userId,
            @Field("draftId[]") List<Integer> draftIds
    );

    @POST("api/watermark/getList")
        @FormUrlEncoded
    Call<WaterMarkResult> getWatermarkList(
            @Field("userId") int userId
    );

    @POST("api/watermark/del")
        @FormUrlEncoded
    Call<ResultBase> deleteWatermark(
            @Field("userId") int userId,
            @Field("waterMarkId") int waterMarkId
    );
}
