/*
 * Carries four int values (userId, factionId, minLimitLevel, needSubsribe) with a constant code, a
 * url() string decoded by StringDecoder and ResultBase as the result class.
 */
package net.evretro.pandapaint.net.param.level;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;

public class ContributeSettingParam implements IParam {

    /**
     * These zero initializers are overwritten, because the constructor sets all four fields; they
     * only repeat the default an int field would get anyway.
     */
    public int userId = 0,factionId = 0,
            minLimitLevel = 0,needSubsribe = 0;


    public ContributeSettingParam( int factionId, int minLimitLevel, int needSubsribe) {
        // The user id is taken from AppState.loginUser rather than a parameter, so a login user
        // must exist when this is built.
        this.userId = AppState.loginUser.getId();
        this.factionId = factionId;
        this.minLimitLevel = minLimitLevel;
        this.needSubsribe = needSubsribe;
    }

    @Override
    public int code() {
        return 112002;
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
