/*
 * Declares the single form-encoded POST used to file a report. Each string in urls is sent as its
 * own urls[] field, in list order.
 */
package net.evretro.pandapaint.api;

import java.util.List;

import net.evretro.pandapaint.model.result.ResultBase;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 举报接口
 */
public interface ReportApi {
    @POST("api/report/report")
    @FormUrlEncoded
    Call<ResultBase> submitReport(@Field("userId") int userId, @Field("targetType") int targetType, @Field("targetValue") String targetValue, @Field("reasonType") int reasonType, @Field("reason") String reason, @Field("urls[]") List<String> urls, @Field("albumRefId") int albumRefId);
}
