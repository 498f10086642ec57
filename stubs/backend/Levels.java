// Part of the backend replacement (see Backend): levels and medals. Actions earn exp (login once a day, publishing,
// commenting, rating, being liked); the level follows the exp; medals follow what a user has done.
package backend;

import static backend.Backend.m;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Store.User;

final class Levels {

    private Levels() {
    }

    static int level(Store d, User u) {
        if (u == null) {
            return 0;
        }
        int level = 1;
        for (int exp : d.levelExp) {
            if (u.exp >= exp) {
                level++;
            }
        }
        return level;
    }

    /** Adds exp for an action; logging in counts once a day. */
    static void addExp(Store d, User u, String action, int exp) {
        if (u == null) {
            return;
        }
        String today = Store.today();
        if (!today.equals(u.todayDate)) {
            u.todayDate = today;
            u.todayAction.clear();
        }
        if (action.equals("login") && u.todayAction.containsKey(action)) {
            return;
        }
        u.todayAction.merge(action, exp, Integer::sum);
        u.exp += exp;
    }

    static int medalValue(Store d, User u, String what) {
        return switch (what) {
            case "works" -> (int) d.works.values().stream().filter(w -> w.userId == u.id && !w.deleted).count();
            case "fans" -> d.fansOf(u.id).size();
            case "likes" -> d.works.values().stream().filter(w -> w.userId == u.id)
                    .mapToInt(w -> d.praisesOf(1, w.id).size()).sum();
            case "comments" -> (int) d.comments.values().stream().filter(c -> c.userId == u.id).count();
            default -> 0;
        };
    }

    /** The medals (MedalBean): all of them, or only those the user has. */
    static List<Map<String, Object>> medals(Store d, User u, boolean gotOnly) {
        Map<Integer, Integer> topLevel = new LinkedHashMap<>();
        for (Object[] md : d.medals) {
            topLevel.merge((Integer) md[0], (Integer) md[1], Math::max);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object[] md : d.medals) {
            boolean got = medalValue(d, u, (String) md[3]) >= (Integer) md[4];
            if (got || !gotOnly) {
                list.add(m("fullId", md[0] + "-" + md[1], "group", md[0], "level", md[1], "name", md[2],
                        "description", md[3] + " ≥ " + md[4], "isGetted", got,
                        "topLevel", topLevel.get(md[0]).equals(md[1])));
            }
        }
        return list;
    }

    /** #112001: exp, level and today's exp by action. */
    static Map<String, Object> today(Store d, User me) {
        addExp(d, me, "login", 5);
        return m("exp", me.exp, "levelInfo", m("level", level(d, me)), "todayAction", new LinkedHashMap<>(me.todayAction));
    }
}
