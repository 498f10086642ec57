/*
 * Describes one page of a list keyed by merchantId: the caller gives merchantId and pageNo, the
 * user id comes from the login user, pageSize is set here, and ProductList is the result class.
 */
package net.evretro.pandapaint.net.param.product;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.bean.ProductList;
import net.evretro.pandapaint.net.param.IParam;

public class ProductListParam implements IParam {

    public int merchantId, userId, pageNo, pageSize;

    public ProductListParam(int merchantId,int pageNo) {
        this.merchantId = merchantId;
        this.userId = AppState.loginUser.getId();
        this.pageNo = pageNo ;
        // Each instance starts with 20 per page; pageNo is stored as given, with no range check,
        // and all fields are public, so callers may overwrite them.
        this.pageSize = 20;
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return ProductList.class;
    }

    @Override
    public int code() {
        return 110001;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }
}
