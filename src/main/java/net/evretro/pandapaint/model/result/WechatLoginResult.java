/*
 * Maps the WeChat callback reply into a nested bean that holds a code alongside a user, an openid
 * and an accessToken. All four sit on one bean, so whichever fields the reply leaves out stay null
 * or zero.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.evretro.pandapaint.model.LoginUser;

/**
 * Reply of api/login/wxCallback. data.code 1: signed in (data.user); 2: no account yet (data.openid/accessToken to bind or register).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WechatLoginResult extends ResultBase {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataBean {
        /**
         * Defaults to 0 when the field is missing, a value that matches neither documented case.
         */
        private int code;
        private LoginUser user;
        private String openid;
        private String accessToken;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public LoginUser getUser() {
            return user;
        }

        public void setUser(LoginUser user) {
            this.user = user;
        }

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }
    }
}
