/*
 * Holds a product id and the login user's id, with code 110002, ResultBase as the result class and
 * a url() string decoded by StringDecoder; getProductId lets callers read back the product id.
 */
package net.evretro.pandapaint.net.param.product;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;

public class DelProductParam implements IParam {

    int userId, productId;


    public DelProductParam( int productId) {
        this.productId = productId;
        // This runs after productId is set; AppState.loginUser must be non-null, or construction
        // throws NullPointerException.
        this.userId = AppState.loginUser.getId();
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return ResultBase.class;
    }

    @Override
    public int code() {
        return 110002;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    public int getProductId(){
        return productId;
    }
}
