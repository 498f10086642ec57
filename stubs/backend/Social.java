// Part of the backend replacement (see Backend): users and their relations. Following and fans, feed masks (mute,
// special focus), the blacklist, aliases, and finding users.
package backend;

import static backend.Backend.fail;
import static backend.Backend.m;
import static backend.Backend.ok;
import static backend.Backend.routes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.Backend.Page;
import backend.Backend.Req;
import backend.Store.User;

final class Social {

    private Social() {
    }

    static void register() {
        routes.put("api/user/follow", (d, r) -> {
            User me = Accounts.me(d, r);
            User u = other(d, me, r.i("attentionId"));
            if (u.black.contains(me.id) || me.black.contains(u.id)) {
                throw fail("one of you has blacklisted the other");
            }
            if (me.following.putIfAbsent(u.id, System.currentTimeMillis()) == null) {
                Works.notify(d, u.id, Works.MSG_FOLLOW, me.id, 0, 0, null);
            }
            return ok();
        });
        routes.put("api/user/unFollow", (d, r) -> {
            User me = Accounts.me(d, r);
            int id = r.i("attentionId");
            me.following.remove(id);
            me.mask.remove(id);
            if (me.alias.remove(id) != null) {
                me.aliasVersion++;
            }
            return ok();
        });
        routes.put("api/user/mask", (d, r) -> {
            User me = Accounts.me(d, r);
            int id = r.i("attentionId");
            if (!me.following.containsKey(id)) {
                throw fail("follow the user first");
            }
            if (r.i("action") == 0) {
                me.mask.remove(id);
            } else {
                me.mask.put(id, r.i("action"));
            }
            return ok();
        });
        routes.put("api/user/maskList", (d, r) -> {
            User me = Accounts.me(d, r);
            int state = r.i("maskState");
            List<Integer> ids = new ArrayList<>();
            me.mask.forEach((id, s) -> {
                if (s == state) {
                    ids.add(id);
                }
            });
            return userList(d, r, ids, me.id);
        });
        routes.put("api/black/black", (d, r) -> {
            User me = Accounts.me(d, r);
            User u = other(d, me, r.i("blackId"));
            me.black.add(u.id);
            me.following.remove(u.id);
            me.mask.remove(u.id);
            u.following.remove(me.id);
            u.mask.remove(me.id);
            return ok();
        });
        routes.put("api/black/unBlack", (d, r) -> {
            Accounts.me(d, r).black.remove(r.i("blackId"));
            return ok();
        });
        routes.put("api/black/getAllBlackUsers", (d, r) -> {
            User me = Accounts.me(d, r);
            return userList(d, r, new ArrayList<>(me.black), me.id);
        });
        routes.put("api/user/takeAnAlias", (d, r) -> {
            User me = Accounts.me(d, r);
            other(d, me, r.i("attentionId"));
            String alias = r.s("alias", "").trim();
            if (alias.isEmpty()) {
                me.alias.remove(r.i("attentionId"));
            } else {
                me.alias.put(r.i("attentionId"), alias);
            }
            me.aliasVersion++;
            return ok();
        });
        routes.put("api/user/getAliasMap", (d, r) -> {
            User me = Accounts.me(d, r);
            List<Map<String, Object>> list = new ArrayList<>();
            me.alias.forEach((id, alias) -> list.add(m("fansId", me.id, "attentionId", id, "alias", alias)));
            return ok("version", me.aliasVersion, "data", list);
        });
        routes.put("api/user/getFans", (d, r) -> {
            User u = d.user(r.i("userId"));
            return userList(d, r, u == null ? List.of() : recentFirst(d.fansOf(u.id)), Accounts.viewer(d, r));
        });
        routes.put("api/user/getAttention", (d, r) -> {
            User u = d.user(r.i("userId"));
            return userList(d, r, u == null ? List.of() : recentFirst(new ArrayList<>(u.following.keySet())),
                    Accounts.viewer(d, r));
        });
        routes.put("api/search/searchUser", Social::searchUsers);
    }

    /** api/search/searchUser and #104003: users whose nick holds the text, or whose id it is. */
    static Object searchUsers(Store d, Req r) {
        int viewer = Accounts.viewer(d, r);
        String content = r.s("content", "").trim();
        List<Integer> ids = new ArrayList<>();
        if (!content.isEmpty()) {
            for (User u : d.users.values()) {
                if ((u.nick != null && u.nick.contains(content)) || String.valueOf(u.id).equals(content)) {
                    ids.add(u.id);
                }
            }
        }
        return userList(d, r, ids, viewer);
    }

    /**
     * #104001 / #104002 (they send the same fields): finds among the fans and the followed users of targetUserId
     * those whose nick or alias holds the text.
     */
    static Object searchMembers(Store d, Req r) {
        int viewer = Accounts.viewer(d, r);
        User target = d.user(r.i("targetUserId"));
        if (target == null) {
            throw fail("no such user");
        }
        Set<Integer> ids = new LinkedHashSet<>(d.fansOf(target.id));
        ids.addAll(target.following.keySet());
        String content = r.s("content", "").trim();
        User v = d.user(viewer);
        List<Integer> found = new ArrayList<>();
        for (int id : ids) {
            User u = d.user(id);
            String alias = v == null ? null : v.alias.get(id);
            if (u != null && (content.isEmpty() || (u.nick != null && u.nick.contains(content))
                    || (alias != null && alias.contains(content)))) {
                found.add(id);
            }
        }
        return ok("data", Views.users(d, new Page<>(found, r, 20).items, viewer));
    }

    private static Map<String, Object> userList(Store d, Req r, List<Integer> ids, int viewer) {
        return ok("users", Views.users(d, new Page<>(ids, r, 20).items, viewer), "count", ids.size());
    }

    private static List<Integer> recentFirst(List<Integer> ids) {
        List<Integer> list = new ArrayList<>(ids);
        Collections.reverse(list);
        return list;
    }

    private static User other(Store d, User me, int id) {
        User u = d.user(id);
        if (u == null || u.id == me.id) {
            throw fail("no such user");
        }
        return u;
    }
}
