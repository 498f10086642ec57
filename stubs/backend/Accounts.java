// Part of the backend replacement (see Backend): accounts. Registering, logging in with a phone and a password or an
// SMS code, WeChat sign-in (its code stands for the openid: WeChat's server can't be had), sessions and devices,
// security settings, profile entries and the app dictionary.
package backend;

import static backend.Backend.fail;
import static backend.Backend.m;
import static backend.Backend.ok;
import static backend.Backend.routes;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Store.Session;
import backend.Store.User;
import cn.smssdk.SMSSDK;

final class Accounts {

    private static final SecureRandom random = new SecureRandom();
    /** Codes sent by api/login/smsCode, by phone. */
    private static final Map<String, String> lastCodes = new java.util.HashMap<>();
    /** Login types of a session: password, SMS code, WeChat. */
    static final int LOGIN_PASSWORD = 1, LOGIN_SMS = 2, LOGIN_WECHAT = 3;

    private Accounts() {
    }

    static void register() {
        routes.put("api/login/smsCode", (d, r) -> {
            String phone = required(r, "phone");
            String code = String.format("%04d", random.nextInt(10000));
            synchronized (lastCodes) {
                lastCodes.put(phone, code);
            }
            // the text message that can't be sent: the log shows it
            System.out.println("backend: SMS code for " + phone + ": " + code);
            return ok();
        });
        routes.put("api/login/checkSmsCode", (d, r) -> {
            checkCode(r.s("phone"), r.s("code"));
            return ok();
        });
        routes.put("api/login/checkCodeAndRegistWithPwd", (d, r) -> {
            String phone = required(r, "phone");
            checkCode(phone, r.s("code"));
            if (d.userByPhone(phone) != null) {
                throw fail("this phone is already registered");
            }
            String nick = required(r, "nick");
            String password = required(r, "password");
            User u = newUser(d, nick);
            u.phone = phone;
            u.zone = r.s("zone");
            u.password = password;
            u.avatar = r.s("faceUrl");
            Im.profile(u);
            return ok();
        });
        routes.put("api/user/phoneLogin", (d, r) -> {
            User u = d.userByPhone(required(r, "phone"));
            if (u == null || u.password == null || !u.password.equals(r.s("password"))) {
                throw fail("wrong phone or password");
            }
            return loggedIn(d, u, r, LOGIN_PASSWORD);
        });
        routes.put("api/login/checkCodeAndLogin", (d, r) -> {
            String phone = required(r, "phone");
            checkCode(phone, r.s("code"));
            User u = d.userByPhone(phone);
            if (u == null) {
                throw fail("this phone is not registered");
            }
            return loggedIn(d, u, r, LOGIN_SMS);
        });
        routes.put("api/login/resetPassword", (d, r) -> {
            String phone = required(r, "phone");
            checkCode(phone, r.s("code"));
            User u = d.userByPhone(phone);
            if (u == null) {
                throw fail("this phone is not registered");
            }
            u.password = required(r, "password");
            return ok();
        });
        routes.put("api/login/wxCallback", (d, r) -> {
            String openid = "wx-" + required(r, "code");
            String accessToken = UUID.randomUUID().toString();
            User me = session(d, r);
            if (me != null) {
                if (owner(d, openid) != null && owner(d, openid) != me) {
                    throw fail("this WeChat account is bound to another user");
                }
                me.wxOpenid = openid;
                return ok("data", m("code", 1, "user", Views.loginUser(d, me, d.sessions.get(r.token)),
                        "openid", openid, "accessToken", accessToken));
            }
            User u = owner(d, openid);
            if (u == null) {
                return ok("data", m("code", 2, "openid", openid, "accessToken", accessToken));
            }
            return ok("data", m("code", 1, "user", loginUser(d, u, r, LOGIN_WECHAT), "openid", openid,
                    "accessToken", accessToken));
        });
        routes.put("api/login/initWx", (d, r) -> {
            String openid = required(r, "openid");
            if (owner(d, openid) != null) {
                throw fail("this WeChat account already has a user");
            }
            User u = newUser(d, "user" + (d.users.size() + 1));
            u.wxOpenid = openid;
            Im.profile(u);
            return ok("user", loginUser(d, u, r, LOGIN_WECHAT));
        });
        routes.put("api/user/getPerson", (d, r) -> {
            User u = d.user(r.i("userId"));
            if (u == null) {
                throw fail("no such user");
            }
            User me = session(d, r);
            if (me == null && r.i("needLoginType") == 1 && r.sessionUserId == u.id) {
                throw new Fail(50, "please log in again");
            }
            int viewer = me != null ? me.id : r.i("visitorId", -1);
            if (me != null && me.id == u.id) {
                Levels.addExp(d, me, "login", 5);
                return Views.loginUser(d, u, d.sessions.get(r.token));
            }
            Map<String, Object> map = Views.hhUser(d, u, viewer);
            map.put("status", 1);
            return map;
        });
        routes.put("api/user/updateProfile", (d, r) -> {
            User me = me(d, r);
            if (r.has("nick")) {
                me.nick = r.s("nick");
            }
            if (r.has("sex")) {
                me.sex = r.i("sex");
            }
            if (r.has("avatar")) {
                me.avatar = r.s("avatar");
            }
            if (r.has("addr")) {
                me.addr = r.s("addr");
            }
            if (r.has("instruction")) {
                me.instruction = r.s("instruction");
            }
            if (r.has("backgroundUrl")) {
                me.backgroundUrl = r.s("backgroundUrl");
            }
            Im.profile(me);
            return ok("data", m("backgroundUrl", Oss.url(me.backgroundUrl), "avatar", Oss.url(me.avatar)));
        });
        routes.put("api/user/upsertUserExt", (d, r) -> {
            User me = me(d, r);
            List<Integer> types = r.ints("type");
            List<String> vals = r.list("val");
            for (int i = 0; i < types.size() && i < vals.size(); i++) {
                me.ext.put(types.get(i), vals.get(i));
            }
            return ok();
        });
        routes.put("api/user/checkEqualsUserExt", (d, r) -> {
            User me = me(d, r);
            return ok("data", Objects.equals(me.ext.get(r.i("type")), r.s("val")));
        });
        routes.put("api/user/getOtherProfiles", (d, r) -> {
            User u = d.user(r.i("userId"));
            List<Map<String, Object>> list = new ArrayList<>();
            if (u != null) {
                for (int type : r.ints("type")) {
                    if (type != 16 && u.ext.containsKey(type)) {
                        list.add(m("type", type, "val", u.ext.get(type)));
                    }
                }
            }
            return ok("data", list);
        });
        routes.put("api/safe/applyNewPhone", (d, r) -> {
            User me = me(d, r);
            String phone = required(r, "phone");
            checkCode(phone, r.s("code"));
            if (d.userByPhone(phone) != null) {
                throw fail("this phone is already registered");
            }
            d.phoneChanges.add(m("userId", me.id, "phone", phone, "zone", r.s("zone"), "imageUrls", r.list("imageUrls"),
                    "changeReason", r.s("changeReason"), "createTime", Store.time(System.currentTimeMillis())));
            return ok();
        });
        routes.put("api/dictionary/all", (d, r) -> {
            User me = session(d, r);
            Store.Idea ad = null;
            for (Store.Idea i : d.ideas.values()) {
                if (i.status == 2 && i.isActive == 1) {
                    ad = i;
                }
            }
            return ok("userSig", me == null ? null : userSig(me),
                    "drawIdeaAd", ad == null ? null : m("type", 2, "imageUrl", Oss.url(ad.coverUrl),
                            "openUrl", Backend.baseUrl() + "idea?id=" + ad.id, "showMore", true),
                    "firstScreen", d.firstScreenImage == null ? null
                            : m("imgUrl", Oss.url(d.firstScreenImage), "clickUrl", d.firstScreenUrl),
                    "notice", d.noticeTitle == null ? null : m("title", d.noticeTitle, "date", d.noticeDate, "desc",
                            d.noticeDesc, "qrcodeUrl", Oss.url(d.noticeQrcode), "qrcodeDesc", d.noticeQrcodeDesc),
                    "paintVer", m("paint_data_ver", 27, "tips", ""));
        });
    }

    // ---- NetPresenter requests ----

    /** #100001: binds a phone, or moves the account to a new phone (the old one's code first). */
    static Object bindPhone(Store d, Req r) {
        User me = me(d, r);
        String newPhone = required(r, "newPhone");
        if (me.phone != null) {
            if (!me.phone.equals(r.s("oldPhone"))) {
                throw fail("the old phone is not this account's");
            }
            checkCode(me.phone, r.s("oldCode"));
        }
        checkCode(newPhone, r.s("newCode"));
        User other = d.userByPhone(newPhone);
        if (other != null && other != me) {
            throw fail("this phone is already registered");
        }
        me.phone = newPhone;
        me.zone = r.s("newZone", me.zone);
        return ok("user", Views.loginUser(d, me, d.sessions.get(r.token)));
    }

    /** #100003: ends a session of the user. */
    static Object deleteDevice(Store d, Req r) {
        User me = me(d, r);
        boolean removed = d.sessions.values().removeIf(s -> s.userId == me.id && s.tokenId == r.i("tokenId"));
        if (!removed) {
            throw fail("no such device");
        }
        return ok();
    }

    /** #100004: sets the payment password after an SMS code. */
    static Object resetPayPassword(Store d, Req r) {
        User me = me(d, r);
        String phone = r.s("phone", me.phone);
        if (me.phone == null || !me.phone.equals(phone)) {
            throw fail("bind a phone first");
        }
        checkCode(phone, r.s("code"));
        me.payPwd = required(r, "pwd");
        return ok("user", Views.loginUser(d, me, d.sessions.get(r.token)));
    }

    /** #100005: phone and WeChat of the account. */
    static Map<String, Object> security(User me) {
        return m("phone", me.phone, "wx", me.wxOpenid == null ? "" : me.wxOpenid);
    }

    // ---- sessions ----

    /** The user of the request's session, or null when it has none or its token is not valid. */
    static User session(Store d, Req r) {
        Session s = r.token == null ? null : d.sessions.get(r.token);
        return s != null && s.userId == r.sessionUserId ? d.user(s.userId) : null;
    }

    /** The user of the request's session; status 50 when the token is not valid. */
    static User me(Store d, Req r) {
        User u = session(d, r);
        if (u == null) {
            throw new Fail(50, "please log in again");
        }
        return u;
    }

    /** The viewer's id: the session's user, else -1. */
    static int viewer(Store d, Req r) {
        User u = session(d, r);
        return u == null ? -1 : u.id;
    }

    static String lastCode(String phone) {
        synchronized (lastCodes) {
            String own = lastCodes.get(phone);
            return own != null ? own : SMSSDK.getLastCode(phone);
        }
    }

    static void reset() {
        synchronized (lastCodes) {
            lastCodes.clear();
        }
    }

    /** A code is good when it is the last one the phone got from the SMS stand-in or from api/login/smsCode. */
    private static void checkCode(String phone, String code) {
        if (phone == null || code == null || code.isEmpty()) {
            throw fail("enter the verification code");
        }
        String own;
        synchronized (lastCodes) {
            own = lastCodes.get(phone);
        }
        if (!code.trim().equals(own) && !code.trim().equals(SMSSDK.getLastCode(phone))) {
            throw fail("wrong verification code");
        }
    }

    private static String required(Req r, String key) {
        String v = r.s(key);
        if (v == null || v.trim().isEmpty()) {
            throw fail(key + " is missing");
        }
        return v.trim();
    }

    private static User owner(Store d, String openid) {
        for (User u : d.users.values()) {
            if (openid.equals(u.wxOpenid)) {
                return u;
            }
        }
        return null;
    }

    static User newUser(Store d, String nick) {
        User u = new User();
        u.id = d.next("user");
        u.nick = nick;
        u.createTime = System.currentTimeMillis();
        d.users.put(u.id, u);
        return u;
    }

    static String userSig(User u) {
        return Integer.toHexString(Objects.hash(u.id, u.createTime)) + "-" + u.id;
    }

    private static Map<String, Object> loginUser(Store d, User u, Req r, int loginType) {
        if (u.frost != 0) {
            throw fail("this account is frozen");
        }
        // one session per device: a new login on the device ends the one before
        String deviceId = r.s("deviceId", r.deviceId);
        d.sessions.values().removeIf(s -> s.userId == u.id && deviceId != null && deviceId.equals(s.deviceId));
        Session s = new Session();
        s.token = UUID.randomUUID().toString().replace("-", "");
        s.tokenId = d.next("session");
        s.userId = u.id;
        s.deviceId = deviceId;
        s.loginType = loginType;
        s.createTime = System.currentTimeMillis();
        d.sessions.put(s.token, s);
        String openid = r.s("openid");
        if (openid != null && !openid.isEmpty() && owner(d, openid) == null) {
            u.wxOpenid = openid;
        }
        Levels.addExp(d, u, "login", 5);
        return Views.loginUser(d, u, s);
    }

    private static Object loggedIn(Store d, User u, Req r, int loginType) {
        return ok("user", loginUser(d, u, r, loginType));
    }
}
