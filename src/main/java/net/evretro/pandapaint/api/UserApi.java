/*
 * Declares the Retrofit endpoints for accounts and relations between users: WeChat and phone
 * login, SMS code sending and checking, password registration and reset, profile and extension
 * fields, follows, masks, aliases, fan and attention lists, and the dictionary download. Login and
 * registration calls send device, appVer and deviceId along with the credentials, while the other
 * calls identify the user by the int userId. Each method only builds an unexecuted Call, and any
 * order between calls is left to the caller.
 */
package net.evretro.pandapaint.api;

import java.util.List;
import java.util.Map;

import net.evretro.pandapaint.model.CheckEqualsProfileRet;
import net.evretro.pandapaint.model.LoginUser;
import net.evretro.pandapaint.model.result.AliasMapResult;
import net.evretro.pandapaint.model.result.ChangeProfileResult;
import net.evretro.pandapaint.model.result.CheckSmsCodeResult;
import net.evretro.pandapaint.model.result.DictionaryResult;
import net.evretro.pandapaint.model.result.LoginResult;
import net.evretro.pandapaint.model.result.ProfileResult;
import net.evretro.pandapaint.model.result.RegisterResult;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.WeChatRegisterResult;
import net.evretro.pandapaint.model.result.WechatLoginResult;
import net.evretro.pandapaint.model.result.user.UserListResult;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserApi {
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("api/login/initWx")
    @FormUrlEncoded
    Call<WeChatRegisterResult> initWeChat(@Field("openid") String openid, @Field("accessToken") String accessToken, @Field("appVer") String appVer, @Field("device") String device, @Field("deviceId") String deviceId);

    /**
     * Unlike initWeChat, this WeChat step is a GET, so the code, token and device details travel
     * in the URL query string rather than in a form body.
     */
    @GET("api/login/wxCallback")
    Call<WechatLoginResult> loginByWxCallback(@Query("code") String code, @Query("userId") int userId, @Query("token") String token, @Query("appVer") String appVer, @Query("device") String device, @Query("deviceId") String deviceId);

    @GET("api/user/getAliasMap")
    Call<AliasMapResult> getAliasMap(@Query("userId") int userId, @Query("version") int version);

    /**
     * types and values are sent as repeated type[] and val[] fields in list order, so each type
     * must sit at the same index as the value it goes with.
     */
    @POST("api/user/upsertUserExt")
    @FormUrlEncoded
    Call<ResultBase> upsertUserExt(@Field("userId") int userId, @Field("type[]") List<Integer> types, @Field("val[]") List<String> values);

    @POST("api/work/delWorkLink")
    @FormUrlEncoded
    Call<ResultBase> delWorkLink(@Field("userId") int userId, @Field("workId") int workId);

    /**
     * Each entry of types becomes its own type[] query parameter, so a list of three ints adds
     * three type[] pairs to the URL.
     */
    @GET("api/user/getOtherProfiles")
    Call<ProfileResult> getOtherProfiles(@Query("userId") int userId, @Query("type[]") List<Integer> types);

    @POST("api/user/takeAnAlias")
    @FormUrlEncoded
    Call<ResultBase> takeAnAlias(@Field("userId") int userId, @Field("attentionId") int attentionId, @Field("alias") String alias);

    @GET("api/user/getPerson")
    Call<LoginUser> getPerson(@Query("userId") int userId, @Query("visitorId") int visitorId, @Query("needLoginType") int needLoginType);

    @POST("api/user/follow")
    @FormUrlEncoded
    Call<ResultBase> follow(@Field("userId") int userId, @Field("attentionId") int attentionId);

    /**
     * Masking takes an action int on one endpoint, whereas following is split into the separate
     * follow and unFollow endpoints.
     */
    @POST("api/user/mask")
    @FormUrlEncoded
    Call<ResultBase> mask(@Field("userId") int userId, @Field("attentionId") int attentionId, @Field("action") int action);

    @POST("api/user/unFollow")
    @FormUrlEncoded
    Call<ResultBase> unFollow(@Field("userId") int userId, @Field("attentionId") int attentionId);

    @GET("api/black/getAllBlackUsers")
    Call<UserListResult> getAllBlackUsers(@Query("userId") int userId, @Query("pageNo") int pageNo);

    @GET("api/user/maskList")
    Call<UserListResult> maskList(@Query("userId") int userId, @Query("pageNo") int pageNo, @Query("maskState") int maskState);

    /**
     * Sends a single type and value pair, unlike upsertUserExt, which takes parallel lists.
     */
    @POST("api/user/checkEqualsUserExt")
    @FormUrlEncoded
    Call<CheckEqualsProfileRet> checkEqualsUserExt(@Field("userId") int userId, @Field("type") int type, @Field("val") String value);

    @GET("api/dictionary/all")
    Call<DictionaryResult> getAllDictionary(@Query("userId") int userId, @Query("appVer") String appVer, @Query("deviceId") String deviceId);

    /**
     * Both SMS endpoints are GETs, so phone, code and zone appear in the URL query string.
     */
    @GET("api/login/smsCode")
    Call<ResultBase> sendSmsCode(@Query("phone") String phone, @Query("zone") String zone);

    @GET("api/login/checkSmsCode")
    Call<CheckSmsCodeResult> checkSmsCode(@Query("phone") String phone, @Query("code") String code, @Query("zone") String zone);

    /**
     * Retrofit leaves a null openid or accessToken out of the form body instead of sending an
     * empty field.
     */
    @POST("api/login/checkCodeAndLogin")
    @FormUrlEncoded
    Call<LoginResult> checkCodeAndLogin(@Field("phone") String phone, @Field("code") String code, @Field("device") String device, @Field("appVer") String appVer, @Field("openid") String openid, @Field("accessToken") String accessToken, @Field("deviceId") String deviceId, @Field("zone") String zone);

    @POST("api/login/checkCodeAndRegistWithPwd")
    @FormUrlEncoded
    Call<RegisterResult> registerWithPassword(@Field("nick") String nick, @Field("phone") String phone, @Field("zone") String zone, @Field("password") String password, @Field("code") String code, @Field("device") String device, @Field("appVer") String appVer, @Field("deviceId") String deviceId, @Field("faceUrl") String faceUrl);

    @POST("api/login/resetPassword")
    @FormUrlEncoded
    Call<RegisterResult> resetPassword(@Field("userId") int userId, @Field("phone") String phone, @Field("code") String code, @Field("password") String password, @Query("zone") String zone);

    /**
     * Both maps are merged into one form body with one field per entry, so int and string profile
     * values travel in a single request. A null key or value in either map makes Retrofit reject
     * the request.
     */
    @POST("api/user/updateProfile")
    @FormUrlEncoded
    Call<ChangeProfileResult> updateProfile(@FieldMap Map<String, Integer> intFields, @FieldMap Map<String, String> stringFields);

    @POST("api/user/phoneLogin")
    @FormUrlEncoded
    Call<LoginResult> phoneLogin(@Field("phone") String phone, @Field("password") String password, @Field("device") String device, @Field("appVer") String appVer, @Field("openid") String openid, @Field("accessToken") String accessToken, @Field("deviceId") String deviceId, @Field("zone") String zone);

    @GET("api/user/getAttention")
    Call<UserListResult> getAttention(@Query("userId") int userId, @Query("visitorId") int visitorId, @Query("pageNo") int pageNo, @Query("pageSize") int pageSize);

    /**
     * imageUrls goes out as repeated imageUrls[] fields, one for each list element, in order.
     */
    @POST("api/safe/applyNewPhone")
    @FormUrlEncoded
    Call<ResultBase> applyNewPhone(@Field("userId") int userId, @Field("imageUrls[]") List<String> imageUrls, @Field("phone") String phone, @Field("code") String code, @Field("zone") String zone, @Field("changeReason") String changeReason);

    @GET("api/user/getFans")
    Call<UserListResult> getFans(@Query("userId") int userId, @Query("visitorId") int visitorId, @Query("pageNo") int pageNo, @Query("pageSize") int pageSize);
}
