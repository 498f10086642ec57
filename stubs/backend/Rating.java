// Part of the backend replacement (see Backend): rating works. The rating test, scoring, the rating history, moving a
// work off the recommend zones as poor, and the votes that bring it back.
package backend;

import static backend.Backend.fail;
import static backend.Backend.m;
import static backend.Backend.ok;
import static backend.Backend.routes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Backend.Page;
import backend.Store.User;
import backend.Store.Work;

final class Rating {

    /** Works in the rating test; the largest miss that still counts; agree votes that restore a work. */
    static final int TEST_SIZE = 10, RESTORE_VOTES = 3;
    static final float MISS = 1.5f;

    private Rating() {
    }

    static void register() {
        routes.put("api/evaluate/getTestList", (d, r) -> {
            User me = Accounts.me(d, r);
            List<Work> rated = Works.sorted(d, w -> candidate(d, w, me) && hasOthersScores(w, me.id));
            List<Work> list = rated.isEmpty() ? Works.sorted(d, w -> candidate(d, w, me)) : rated;
            return ok("data", Views.works(d, list.subList(0, Math.min(TEST_SIZE, list.size())), me.id));
        });
        routes.put("api/evaluate/submitTest", (d, r) -> {
            User me = Accounts.me(d, r);
            List<Integer> ids = r.ints("workIds");
            List<String> given = r.list("score");
            List<Work> missed = new ArrayList<>();
            int judged = 0;
            for (int i = 0; i < ids.size() && i < given.size(); i++) {
                Work w = d.works.get(ids.get(i));
                if (w == null || !hasOthersScores(w, me.id)) {
                    continue;
                }
                judged++;
                if (Math.abs(Float.parseFloat(given.get(i)) - Works.score(w)) > MISS) {
                    missed.add(w);
                }
            }
            boolean passed = missed.size() * 3 <= judged;
            me.ratingPassed |= passed;
            return ok("data", m("errorScore", Views.works(d, missed, me.id), "scoreResult", passed ? 1 : 0));
        });
        routes.put("api/evaluate/hasScoreWeight", (d, r) -> ok("data", Accounts.me(d, r).ratingPassed));
        routes.put("api/evaluate/getList", (d, r) -> {
            User me = Accounts.me(d, r);
            List<Work> list = r.i("type") == 1 ? Works.sorted(d, w -> w.scores.containsKey(me.id))
                    : Works.sorted(d, w -> candidate(d, w, me) && !w.scores.containsKey(me.id));
            return ok("data", Views.works(d, new Page<>(list, r, 20).items, me.id));
        });
        routes.put("api/evaluate/score", (d, r) -> {
            User me = rater(d, r);
            Work w = Works.work(d, r.i("workId"), me.id);
            if (w.userId == me.id) {
                throw fail("rate the works of others");
            }
            // the score map's names may come blank from the app: those scores count under "score"
            Map<String, Float> scores = new LinkedHashMap<>();
            r.params.forEach((k, v) -> {
                if (!k.equals("userId") && !k.equals("workId")) {
                    for (int i = 0; i < v.size(); i++) {
                        String key = k.isEmpty() ? "score" + (i == 0 ? "" : i) : k;
                        scores.put(key, parse(v.get(i)));
                    }
                }
            });
            if (scores.isEmpty()) {
                throw fail("no score given");
            }
            w.scores.put(me.id, scores);
            Map<String, float[]> sums = new LinkedHashMap<>();
            for (Map<String, Float> s : w.scores.values()) {
                s.forEach((k, v) -> {
                    float[] sum = sums.computeIfAbsent(k, x -> new float[2]);
                    sum[0] += v;
                    sum[1]++;
                });
            }
            List<Map<String, Object>> out = new ArrayList<>();
            sums.forEach((k, v) -> out.add(m("key", k, "value", v[0] / v[1])));
            Levels.addExp(d, me, "rate", 1);
            return ok("data", out);
        });
        routes.put("api/evaluate/editRecommend", (d, r) -> {
            User me = Accounts.me(d, r);
            Work w = Works.work(d, r.i("workId"), me.id);
            if (w.userId != me.id && me.identityLevel < 101) {
                throw fail("not your work");
            }
            w.recommendType = r.i("recommendType");
            w.recommendStyle = r.i("recommendStyle");
            return ok();
        });
        routes.put("api/evaluate/editPoorRecommend", (d, r) -> {
            User me = rater(d, r);
            Work w = Works.work(d, r.i("workId"), me.id);
            w.recommendState = 2;
            w.votes.clear();
            return ok();
        });
        routes.put("api/evaluate/getRecoveryList", (d, r) -> {
            User me = Accounts.me(d, r);
            boolean voted = r.i("status") != 1;
            List<Work> list = Works.sorted(d, w -> w.recommendState == 2 && !w.deleted
                    && w.votes.containsKey(me.id) == voted);
            return Works.worksPage(d, r, list, me.id);
        });
        routes.put("api/evaluate/vote", (d, r) -> {
            User me = rater(d, r);
            Work w = Works.work(d, r.i("workId"), me.id);
            if (w.recommendState != 2) {
                throw fail("this work is not waiting for votes");
            }
            w.votes.put(me.id, r.i("vote"));
            long agree = w.votes.values().stream().filter(v -> v == 1).count();
            if (agree >= RESTORE_VOTES && agree * 2 > w.votes.size()) {
                w.recommendState = 0;
            }
            return ok();
        });
    }

    private static User rater(Store d, Backend.Req r) {
        User me = Accounts.me(d, r);
        if (!me.ratingPassed && me.identityLevel < 101) {
            throw fail("pass the rating test first");
        }
        return me;
    }

    /** A public painting of someone else. */
    private static boolean candidate(Store d, Work w, User me) {
        return w.targetType == 2 && w.userId != me.id && w.status == Works.PUBLIC && Works.visible(d, w, me.id);
    }

    private static boolean hasOthersScores(Work w, int userId) {
        return w.scores.keySet().stream().anyMatch(id -> id != userId);
    }

    private static float parse(String s) {
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
