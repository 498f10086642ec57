/*
 * Carries the account the server returns after a WeChat registration, as a LoginUser beside the
 * status/msg envelope. Unknown JSON fields are ignored.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.evretro.pandapaint.model.LoginUser;

/**
 * Reply of api/login/initWx: the new account, signed in.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WeChatRegisterResult extends ResultBase {
    private LoginUser user;

    public LoginUser getUser() {
        return user;
    }

    public void setUser(LoginUser user) {
        this.user = user;
    }
}
