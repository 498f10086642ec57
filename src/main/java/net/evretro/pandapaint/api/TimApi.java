/*
 * Declares one form-encoded POST that sets a group's admins, sending each id in admins as its own
 * admins[] field together with the acting user and the group id.
 */
package net.evretro.pandapaint.api;

import java.util.List;

import net.evretro.pandapaint.model.result.ResultBase;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TimApi {
    @POST("api/tim/updateAdmins")
        @FormUrlEncoded
    Call<ResultBase> updateAdmins
            (
                    @Field("userId") int userId,
                    @Field("groupId") String groupId,
                    @Field("admins[]") List<Integer> admins
            );
}
