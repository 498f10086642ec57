// Part of the backend replacement (see Backend): draw ideas. Creating and editing them, the audit, lists and search,
// the detail and the works drawn from an idea, subscriptions and downloads.
package backend;

import static backend.Backend.fail;
import static backend.Backend.m;
import static backend.Backend.ok;
import static backend.Backend.routes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import backend.Backend.Page;
import backend.Backend.Req;
import backend.Store.Idea;
import backend.Store.User;
import backend.Store.Work;

final class Ideas {

    /** Idea status: waiting for the audit, passed, refused. */
    static final int WAITING = 1, PASSED = 2, REFUSED = 3;
    /** Identity level of the auditors; user level needed to create an idea. */
    static final int AUDITOR = 101, CREATE_LEVEL = 2;

    private Ideas() {
    }

    static void register() {
        routes.put("api/idea/pass", (d, r) -> {
            User me = Accounts.me(d, r);
            if (me.identityLevel < AUDITOR) {
                throw fail("only auditors do this");
            }
            int status = r.i("status");
            if (status != PASSED && status != REFUSED) {
                throw fail("pass (2) or refuse (3)");
            }
            idea(d, r.i("ideaId")).status = status;
            return ok();
        });
        routes.put("api/idea/incrDownload", (d, r) -> {
            idea(d, r.i("ideaId")).downloads++;
            return ok();
        });
    }

    /** #106011: whether the user may create an idea. */
    static boolean mayCreate(Store d, User me) {
        return Levels.level(d, me) >= CREATE_LEVEL || me.identityLevel >= AUDITOR;
    }

    /** #106003 / #106010: an auditor's idea passes at once, the others wait for the audit. */
    static Object save(Store d, Req r) {
        User me = Accounts.me(d, r);
        Idea i;
        if (r.has("ideaId")) {
            i = idea(d, r.i("ideaId"));
            if (i.userId != me.id && me.identityLevel < AUDITOR) {
                throw fail("not your idea");
            }
        } else {
            if (!mayCreate(d, me)) {
                throw fail("your level is too low to create an idea");
            }
            i = new Idea();
            i.id = d.next("idea");
            i.userId = me.id;
            i.createTime = System.currentTimeMillis();
            d.ideas.put(i.id, i);
        }
        String name = r.s("name", i.name);
        if (name == null || name.trim().isEmpty()) {
            throw fail("name the idea");
        }
        i.name = name.trim();
        i.summary = r.s("summary", i.summary);
        i.content = r.s("content", i.content);
        i.fullContent = r.s("fullContent", i.fullContent);
        i.draftId = r.s("draftId", i.draftId);
        i.draftUrl = r.s("draftUrl", i.draftUrl);
        i.coverUrl = r.s("coverUrl", i.coverUrl);
        i.isActive = r.i("isActive", i.isActive);
        i.activeStartTime = r.s("activeStartTime", i.activeStartTime);
        i.activeEndTime = r.s("activeEndTime", i.activeEndTime);
        i.status = me.identityLevel >= AUDITOR ? PASSED : WAITING;
        return ok();
    }

    /** #106006: passed ideas; orderType 5 (subscribed; nothing subscribes here) none, 4 the most drawn (at most 30),
     * else newest. */
    static Object list(Store d, Req r) {
        User me = Accounts.session(d, r);
        int viewer = me == null ? -1 : me.id;
        int order = r.i("orderType");
        List<Idea> list = find(d, r, i -> i.status == PASSED && order != 5);
        if (order == 4) {
            list.sort(Comparator.comparingLong(i -> -workCount(d, i)));
            list = list.subList(0, Math.min(30, list.size()));
        }
        return page(d, r, list, viewer);
    }

    /** #106008: ideas of one status; auditors see everyone's, others their own. */
    static Object auditList(Store d, Req r) {
        User me = Accounts.me(d, r);
        int status = r.i("status", WAITING);
        return page(d, r, find(d, r, i -> i.status == status && (me.identityLevel >= AUDITOR || i.userId == me.id)),
                me.id);
    }

    /** #106007: an idea and its author's identity level. */
    static Object detail(Store d, Req r) {
        int viewer = Accounts.viewer(d, r);
        Idea i = idea(d, r.i("ideaId"));
        User me = d.user(viewer);
        if (i.status != PASSED && i.userId != viewer && (me == null || me.identityLevel < AUDITOR)) {
            throw fail("no such idea");
        }
        User author = d.user(i.userId);
        return ok("data", m("idea", Views.idea(d, i, viewer), "authorAdminLevel",
                author == null ? 0 : author.identityLevel));
    }

    /** #106009: the works drawn from an idea; orderType 2 by heat, 3 oldest first, else newest. */
    static Object works(Store d, Req r) {
        int viewer = Accounts.viewer(d, r);
        Idea i = idea(d, r.i("ideaId"));
        List<Work> list = Works.sorted(d, w -> w.ideaId == i.id && Works.visible(d, w, viewer));
        if (r.i("orderType") == 2) {
            list.sort(Comparator.comparingInt(w -> -d.praisesOf(1, w.id).size()));
        } else if (r.i("orderType") == 3) {
            list.sort(Comparator.comparingLong(w -> w.createTime));
        }
        return ok("data", Views.works(d, new Page<>(list, r, 20).items, viewer));
    }

    private static List<Idea> find(Store d, Req r, Predicate<Idea> which) {
        String keyword = r.s("keyword", "").trim();
        List<Idea> list = new ArrayList<>();
        for (Idea i : d.ideas.values()) {
            if (which.test(i) && (keyword.isEmpty() || i.name.contains(keyword)
                    || (i.summary != null && i.summary.contains(keyword)))) {
                list.add(0, i);
            }
        }
        return list;
    }

    private static Object page(Store d, Req r, List<Idea> list, int viewer) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Idea i : new Page<>(list, r, 20).items) {
            out.add(Views.idea(d, i, viewer));
        }
        return ok("data", m("count", list.size(), "idea", out));
    }

    private static long workCount(Store d, Idea i) {
        return d.works.values().stream().filter(w -> w.ideaId == i.id && !w.deleted).count();
    }

    private static Idea idea(Store d, int id) {
        Idea i = d.ideas.get(id);
        if (i == null) {
            throw fail("no such idea");
        }
        return i;
    }
}
