/*
 * Carries a group id and the login user's id, both as strings, with a constant code, a url()
 * string decoded by StringDecoder and ResultBase as the result class.
 */
package net.evretro.pandapaint.net.param.imgroup;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;

public class ImGroupDelParam implements IParam {


    String groupId, userId;

    public ImGroupDelParam(String groupId) {

        this.groupId = groupId;
        // The id is turned into a String here, unlike the int ids in most sibling params;
        // AppState.loginUser must be non-null at this point.
        this.userId = String.valueOf(AppState.loginUser.getId());
    }

    @Override
    public int code() {
        return 111003;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return ResultBase.class;
    }
}
