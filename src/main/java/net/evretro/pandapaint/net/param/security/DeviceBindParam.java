/*
 * Splits its data into a query part and a field part, held by reference. A caller builds the inner
 * QueryParam and FieldParam, stores them with setQueryParam and setFieldParam, and readers fetch
 * them through the getters. Both references are null after the no-arg constructor, so the getters
 * return null until the setters have run. code() is constant and LoginResult is the result class.
 */
package net.evretro.pandapaint.net.param.security;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.LoginResult;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IQueryFieldParam;

public class DeviceBindParam implements IQueryFieldParam {

    IFieldParam fieldParam;
    IQueryParam queryParam;

    @Override
    public int code() {
        return 100001;
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return LoginResult.class;
    }

    @Override
    public IFieldParam getFieldParam() {
        return this.fieldParam;
    }

    @Override
    public IQueryParam getQueryParam() {
        return this.queryParam;
    }

    /**
     * Accepts any IFieldParam, not only the inner FieldParam, and replaces whatever was stored
     * before; setQueryParam behaves the same way.
     */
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

    public DeviceBindParam(){}

    /**
     * Non-static inner class, so it can only be created from an existing DeviceBindParam, e.g.
     * bind.new QueryParam(); the user id is read from AppState.loginUser at that moment.
     */
    public class QueryParam implements IQueryParam{

        int userId;

        public QueryParam(){
            this.userId = AppState.loginUser.getId();
        }
    }

    /**
     * Stores both the old and new phone and code plus the new zone, but only the new values have
     * getters.
     */
    public class FieldParam implements IFieldParam{

        String oldPhone,oldCode,newPhone,newCode,newZone;

        public FieldParam(String oldPhone, String oldCode, String newPhone, String newCode, String newZone) {
            this.oldPhone = oldPhone;
            this.oldCode = oldCode;
            this.newPhone = newPhone;
            this.newCode = newCode;
            this.newZone = newZone;
        }

        public String getNewCode() {
            return newCode;
        }

        public String getNewPhone() {
            return newPhone;
        }

        public String getNewZone() {
            return newZone;
        }
    }


}
