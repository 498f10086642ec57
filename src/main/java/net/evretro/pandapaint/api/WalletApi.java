/*
 * Declares the Retrofit wallet reads: pay items, wallet info, balance, and two calls that create
 * and query a prepay order, both returning PrePayOrderResult. All five methods are GETs, so
 * amounts and ids travel in the URL query string.
 */
package net.evretro.pandapaint.api;

import net.evretro.pandapaint.model.result.BalanceResult;
import net.evretro.pandapaint.model.result.PayItemsResult;
import net.evretro.pandapaint.model.result.PrePayOrderResult;
import net.evretro.pandapaint.model.result.WalletInfoResult;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface WalletApi {
    @GET("api/wallet/getPayItems")
    Call<PayItemsResult> getPayItems(@Query("userId") int userId, @Query("pageNo") int pageNo, @Query("pageSize") int pageSize);

    /**
     * Takes no parameters, so this request carries no userId, unlike every other call here.
     */
    @GET("api/wallet/info")
    Call<WalletInfoResult> getWalletInfo();

    @GET("api/wallet/getUserBalance")
    Call<BalanceResult> getUserBalance(@Query("userId") int userId);

    @GET("api/wallet/chargeCheckToken")
    Call<PrePayOrderResult> chargeCheckToken(@Query("userId") int userId, @Query("amount") int amount, @Query("coin") int coin, @Query("chargeType") int chargeType, @Query("packageId") int packageId);

    @GET("api/wallet/queryOrder")
    Call<PrePayOrderResult> queryOrder(@Query("userId") int userId, @Query("orderId") int orderId, @Query("type") int type);
}
