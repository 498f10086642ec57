/*
 * Describes a request that posts a barrage comment, answered as DanmuPushResult, with its data
 * split in two through IQueryFieldParam. The field part holds the type, work id and text, and the
 * query part holds the user id. Both parts start as null, and the getters return null until the
 * matching setters are called.
 */
package net.evretro.pandapaint.net.param.work.album;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.bean.DanmuPushResult;
import net.evretro.pandapaint.net.param.IQueryFieldParam;

public class DanmuPushParam implements IQueryFieldParam {
    IFieldParam fieldParam;
    IQueryParam queryParam;

    @Override
    public Class<? extends ResultBase> clazz() {
        return DanmuPushResult.class;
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

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    @Override
    public int code() {
        return 107009;
    }

    /**
     * This is a non-static inner class, so an instance needs an enclosing DanmuPushParam, as in
     * param.new FieldParam(type, workId, text), which is then passed to setFieldParam.
     */
    public class FieldParam implements IQueryFieldParam.IFieldParam {
        int type;
        long workId;

        String content;

        public FieldParam(int type, long workId, String content) {
            this.type = type;
            this.workId = workId;
            this.content = content;
        }

    }

    public class QueryParam implements IQueryFieldParam.IQueryParam {
        /**
         * Like FieldParam, this needs an enclosing instance. It reads the logged-in user's id when
         * created and throws NullPointerException if no one is logged in.
         */
        int userId = AppState.loginUser.getId();

    }
}
