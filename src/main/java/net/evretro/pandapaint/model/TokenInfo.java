/*
 * Carries login credentials parsed by Jackson: the access token, a refresh token, an overtime
 * value and an int login type. Unknown JSON properties are ignored during parsing.
 */
package net.evretro.pandapaint.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenInfo {
    /**
     * These fields are package-private, so code in the same package can read or write them without
     * going through the accessors.
     */
    String token;
    String refreshToken;
    /**
     * Kept as raw text; nothing here parses or validates it as a time.
     */
    String overtime;
    int loginType;

    public int getLoginType() {
        return loginType;
    }

    public String getOvertime() {
        return overtime;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getToken() {
        return token;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setOvertime(String overtime) {
        this.overtime = overtime;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
