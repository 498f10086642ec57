/*
 * Uses the same query and field split as DeviceBindParam. Inner QueryParam and FieldParam
 * instances are built from an existing PayPwdResetParam and stored through the setters, and both
 * references stay null until then. The request code is constant and LoginResult is the result
 * class.
 */
package net.evretro.pandapaint.net.param.security;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.LoginResult;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IQueryFieldParam;

public class PayPwdResetParam implements IQueryFieldParam {

    IFieldParam fieldParam;
    IQueryParam queryParam;

    @Override
    public int code() {
        return 100004;
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return LoginResult.class;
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
    public void setFieldParam(IFieldParam param) {
        this.fieldParam = param;
    }

    @Override
    public void setQueryParam(IQueryParam param) {
        this.queryParam = param;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    public PayPwdResetParam() {
    }

    /**
     * The phone comes from the caller, while the zone and user id are read from
     * AppState.loginUser, so a login user must exist when this is created.
     */
    public class QueryParam implements IQueryParam{

        String phone,zone;
        int userId = AppState.loginUser.getId();

        public QueryParam(String phone) {
            this.phone = phone;
            this.zone = AppState.loginUser.getZone();
        }
    }

    /**
     * Holds a code and a password with no getters, so nothing in this class reads them back.
     */
    public class FieldParam implements IFieldParam{

        String code,pwd;

        public FieldParam(String code, String pwd) {
            this.code = code;
            this.pwd = pwd;
        }
    }
}
