package net.evretro.pandapaint.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.model.result.user.HHUser;

/**
 * The signed-in user: the profile plus the session token; kept in SQLite by PaintLocalDao (saveLoginUser/loadLoginUser).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginUser extends HHUser {
    /** local session state: 0 refreshing, 1 signed in, -1 refresh failed */
    private int status;
    private TokenInfo tokeninfo;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public TokenInfo getTokeninfo() {
        return tokeninfo;
    }

    public void setTokeninfo(TokenInfo tokeninfo) {
        this.tokeninfo = tokeninfo;
    }

    /** Signed in: a real user id and a session token. */
    public boolean hasLogin() {
        return getId() > 0 && tokeninfo != null && !TextUtils.isEmpty(tokeninfo.getToken());
    }

    public boolean isSelf(BaseUser user) {
        return user != null && user.getId() == getId();
    }

    /** Drops the session: the user becomes the anonymous one (id -1) that FlashActivity makes when no one is signed in. */
    public void loginOut() {
        setId(-1);
        tokeninfo = null;
        status = 0;
    }

    /** Youth mode is on when profile entry 17 (the youth lock) holds a non-zero value. */
    public boolean checkHasOpenYouth() {
        UserPrivateItem item = findProfile(17);
        if (item == null || TextUtils.isEmpty(item.getVal())) {
            return false;
        }
        try {
            return Integer.parseInt(item.getVal()) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Stores the youth lock value (profile entry 17) as the server now has it. */
    public void updateUserYouthMode(String lockValue) {
        UserPrivateItem item = findProfile(17);
        if (item == null) {
            item = new UserPrivateItem();
            item.setType(17);
            if (getProfile() == null) {
                setProfile(new ArrayList<UserPrivateItem>());
            }
            getProfile().add(item);
        }
        item.setVal(lockValue);
    }

    private UserPrivateItem findProfile(int type) {
        if (getProfile() != null) {
            for (UserPrivateItem item : getProfile()) {
                if (item != null && item.getType() == type) {
                    return item;
                }
            }
        }
        return null;
    }
}
