/*
 * Cash application request, code 102004, that splits its data into a query part holding the user
 * id and a field part holding wallet, password, type, amount and payee details. Both parts start
 * null and must be attached with setQueryParam and setFieldParam before the getters return
 * anything; the reply is read as a plain ResultBase.
 */
package net.evretro.pandapaint.net.param.wallet;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IQueryFieldParam;

/**
 * 现金申请
 */
public class CashApplyParam implements IQueryFieldParam {

    IFieldParam fieldParam;
    IQueryParam queryParam;

    /**
     * A non-static inner class, so it is created through an outer instance, e.g. param.new
     * QueryParam(); its userId is read from AppState.loginUser at that moment.
     */
    public class QueryParam implements IQueryParam {
        int userId = AppState.loginUser.getId();
    }

    public class FieldParam implements IFieldParam {

        int wallet;
        /**
         * Stored exactly as passed in; no hashing is applied anywhere in this class.
         */
        String payPwd;
        int type;
        int amount;
        String aliPayAccount;
        String realName;

        public FieldParam(int wallet, String payPwd, int type, int amount,
                          String aliPayAccount, String realName) {
            super();
            this.wallet = wallet;
            this.payPwd = payPwd;
            this.type = type;
            this.amount = amount;
            this.aliPayAccount = aliPayAccount;
            this.realName = realName;
        }
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return ResultBase.class;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    @Override
    public int code() {
        return 102004;
    }

    @Override
    public IFieldParam getFieldParam() {
        return fieldParam;
    }

    @Override
    public IQueryParam getQueryParam() {
        return queryParam;
    }

    @Override
    public void setFieldParam(IFieldParam fieldParam) {
        this.fieldParam = fieldParam;
    }

    @Override
    public void setQueryParam(IQueryParam queryParam) {
        this.queryParam = queryParam;
    }

}
