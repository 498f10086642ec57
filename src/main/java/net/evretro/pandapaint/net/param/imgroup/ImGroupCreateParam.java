/*
 * Carries a name, introduction, face URL, type and the login user's id, along with a constant code
 * 111001, a url() string decoded by StringDecoder and plain ResultBase as the result class.
 */
package net.evretro.pandapaint.net.param.imgroup;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.imhelper.GroupManager;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;

public class ImGroupCreateParam implements IParam {

    String name,introduction,faceUrl,type;

    /**
     * This initializer runs before the constructor body, so AppState.loginUser must already be
     * set; a null login user makes construction throw NullPointerException.
     */
    int userId = AppState.loginUser.getId();

    public ImGroupCreateParam(String name, String introduction, String faceUrl) {
        this.name = name;
        this.introduction = introduction;
        this.faceUrl = faceUrl;
        // The caller does not pick the type; it is copied from GroupManager.Keys.label at
        // construction.
        this.type = GroupManager.Keys.label;
    }


    @Override
    public int code() {
        return 111001;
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
