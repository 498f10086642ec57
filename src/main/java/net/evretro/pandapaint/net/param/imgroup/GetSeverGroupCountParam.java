/*
 * Bundles a user id with a constant request code, a url() string decoded by StringDecoder, and
 * GroupCountBean as the result class.
 */
package net.evretro.pandapaint.net.param.imgroup;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.bean.GroupCountBean;
import net.evretro.pandapaint.net.param.IParam;

public class GetSeverGroupCountParam implements IParam {

    private int userId;

    @Override
    public int code() {
        return 111006;
    }

    /**
     * The id comes from the caller, so this class reads nothing from AppState and needs no login
     * user.
     */
    public GetSeverGroupCountParam(int userId) {
        this.userId = userId;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return GroupCountBean.class;
    }
}
