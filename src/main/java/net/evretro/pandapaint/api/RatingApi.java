/*
 * Declares the Retrofit endpoints for evaluating works: fetching the test and regular evaluation
 * lists, sending scores, votes and recommendation edits, and submitting a batch of test scores.
 * Each method only builds an unexecuted Call, so no request goes out until the caller runs execute
 * or enqueue on it. The interface keeps no state, so every request carries userId as an explicit
 * argument.
 */
package net.evretro.pandapaint.api;

import java.util.List;
import java.util.Map;

import net.evretro.pandapaint.model.RatingWorkResult;
import net.evretro.pandapaint.model.result.HasScoreWeightResult;
import net.evretro.pandapaint.model.result.RatingSubmitResult;
import net.evretro.pandapaint.model.result.RatingTestWorkResult;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.work.WorksResult;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 评分模块接口
 */
public interface RatingApi {
    @GET("api/evaluate/getTestList")
    Call<RatingWorkResult> getTestList(@Query("userId") int userId);

    @GET("api/evaluate/getList")
    Call<RatingWorkResult> getList(@Query("userId") int userId, @Query("type") int type, @Query("pageNo") int pageNo);

    /**
     * Retrofit turns each map entry into its own form field beside userId and workId, so the
     * caller's keys become field names; a null key or value in the map makes Retrofit reject the
     * request.
     */
    @POST("api/evaluate/score")
    @FormUrlEncoded
    Call<RatingSubmitResult> score(@Field("userId") int userId, @Field("workId") int workId, @FieldMap Map<String, Float> scores);

    @POST("api/evaluate/editRecommend")
    @FormUrlEncoded
    Call<ResultBase> editRecommend(@Field("userId") int userId, @Field("workId") int workId, @Field("recommendStyle") int recommendStyle, @Field("recommendType") int recommendType);

    @POST("api/evaluate/editPoorRecommend")
    @FormUrlEncoded
    Call<ResultBase> editPoorRecommend(@Field("userId") int userId, @Field("workId") int workId);

    @POST("api/evaluate/vote")
    @FormUrlEncoded
    Call<ResultBase> vote(@Field("userId") int userId, @Field("vote") int vote, @Field("workId") int workId);

    @GET("api/evaluate/hasScoreWeight")
    Call<HasScoreWeightResult> hasScoreWeight(@Query("userId") int userId);

    /**
     * workIds and scores go out as repeated workIds[] and score[] fields in list order, so a score
     * pairs with its work only when both sit at the same index.
     */
    @POST("api/evaluate/submitTest")
    @FormUrlEncoded
    Call<RatingTestWorkResult> submitTest(@Field("userId") int userId, @Field("workIds[]") List<Integer> workIds, @Field("score[]") List<Float> scores);

    /**
     * Unlike getList and getTestList, this list comes back as a WorksResult.
     */
    @GET("api/evaluate/getRecoveryList")
    Call<WorksResult> getRecoveryList(@Query("userId") int userId, @Query("status") int status, @Query("pageNo") int pageNo);
}
