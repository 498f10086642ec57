/*
 * Pairs a keyword with the login user's id, both held as strings, and gives a constant code, a
 * url() string decoded by StringDecoder and GroupBean as the result class.
 */
package net.evretro.pandapaint.net.param.imgroup;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.bean.GroupBean;
import net.evretro.pandapaint.net.param.IParam;

public class SearchGroupParam implements IParam {


    String keyword, userId;

    public SearchGroupParam( String keyword) {

        this.keyword = keyword;
        // Read once at construction, so a later change of login user does not reach an instance
        // that already exists.
        this.userId = String.valueOf(AppState.loginUser.getId());
    }

    @Override
    public int code() {
        return 111005;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return GroupBean.class;
    }
}
