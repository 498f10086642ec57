/*
 * Declares two paged Retrofit searches, one returning users and one returning works, that take the
 * same userId, pageNo, pageSize and content query parameters. Retrofit URL-encodes content, so
 * free text can be passed as is.
 */
package net.evretro.pandapaint.api;

import net.evretro.pandapaint.model.result.user.UserListResult;
import net.evretro.pandapaint.model.result.work.WorksResult;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SearchApi {
    @GET("api/search/searchUser")
    Call<UserListResult> searchUser(@Query("userId") int userId, @Query("pageNo") int pageNo, @Query("pageSize") int pageSize, @Query("content") String content);

    @GET("api/search/searchWork")
    Call<WorksResult> searchWork(@Query("userId") int userId, @Query("pageNo") int pageNo, @Query("pageSize") int pageSize, @Query("content") String content);
}
