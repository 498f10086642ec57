/*
 * Declares one form-encoded POST that pays an order, sending the user id, the order id as a long
 * and a pwd field.
 */
package net.evretro.pandapaint.api;

import net.evretro.pandapaint.model.result.ResultBase;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface OrderApi {
    @POST("api/order/pay")
    @FormUrlEncoded
    Call<ResultBase> payOrder(
            @Field("userId") int userId,
            @Field("orderId") long orderId,
            @Field("pwd") String pwd
    );
}
