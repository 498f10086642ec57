/*
 * Holds a group id, a name, an introduction and a face URL plus the login user's id, with a
 * constant code, a url() string decoded by StringDecoder and ResultBase as the result class.
 */
package net.evretro.pandapaint.net.param.imgroup;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;

public class ImGroupUpdateParam implements IParam {


    /**
     * Filled from AppState.loginUser before the constructor body runs; every field is public, so
     * callers can still change any of them after construction.
     */
    public int userId = AppState.loginUser.getId();
    public String groupId,name, introduction,faceUrl;

    public ImGroupUpdateParam( String groupId, String name, String introduction, String faceUrl) {
        this.groupId = groupId;
        this.name = name;
        this.introduction = introduction;
        this.faceUrl = faceUrl;
    }


    @Override
    public int code() {
        return 111002;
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
