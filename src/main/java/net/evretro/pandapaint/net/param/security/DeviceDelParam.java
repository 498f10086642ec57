/*
 * Pairs a token id and a device id with the login user's id, under a constant code, a url() string
 * decoded by StringDecoder and ResultBase as the result class.
 */
package net.evretro.pandapaint.net.param.security;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;

public class DeviceDelParam implements IParam {

    /**
     * Only userId has an initializer; tokenId starts at 0 and is then set by the constructor,
     * which runs after userId has been read from AppState.loginUser.
     */
    int tokenId, userId = AppState.loginUser.getId();
    String deviceId;

    public DeviceDelParam( int tokenId,String deviceId) {
        this.tokenId = tokenId;
        this.deviceId = deviceId;
    }

    @Override
    public int code() {
        return 100003;
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return ResultBase.class;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }
}
