package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.evretro.pandapaint.model.LoginUser;

/**
 * Reply of the log-in calls (api/user/phoneLogin, api/login/checkCodeAndLogin): the user with its token info.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResult extends ResultBase {
    private LoginUser user;

    public LoginUser getUser() {
        return user;
    }

    public void setUser(LoginUser user) {
        this.user = user;
    }
}
