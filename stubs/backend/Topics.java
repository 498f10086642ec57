// Part of the backend replacement (see Backend): topics (factions). Creating and editing them, joining and leaving,
// their works (featured, pinned, removed), members and admins, notices and contribution limits.
package backend;

import static backend.Backend.fail;
import static backend.Backend.m;
import static backend.Backend.ok;
import static backend.Backend.status;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import backend.Backend.Page;
import backend.Backend.Req;
import backend.Store.Notice;
import backend.Store.Topic;
import backend.Store.TopicWork;
import backend.Store.User;
import backend.Store.Work;

/**
 * Serves topic (faction) requests against the in-memory Store. Each handler reads fields from Req
 * and finds the caller with Accounts.me, or with Accounts.viewer for read-only lists. It then
 * changes the Store's maps, or builds its reply from Views maps wrapped by ok or status.
 * Permission checks go through manage, which compares Views.topicLevel (3 creator, 2 admin, 1
 * member, 0 none) with the level asked for and throws fail when it is lower. Bad ids throw fail
 * through topic, link, notice and member. List handlers filter, then sort, then page 20 items at a
 * time with Page. A topic's members map holds each user id with the time they joined; mine sorts
 * on that time and Views.topic counts unread works from it.
 */
final class Topics {

    /** The user level needed to create a topic, and to set contribution limits. */
    static final int CREATE_LEVEL = 1, SETTINGS_LEVEL = 4;

    private Topics() {
    }

    /** #101001 */
    static Object create(Store d, Req r) {
        User me = Accounts.me(d, r);
        if (Levels.level(d, me) < CREATE_LEVEL) {
            throw fail("your level is too low to create a topic");
        }
        String name = r.s("name", "").trim();
        if (name.isEmpty() || d.topics.values().stream().anyMatch(t -> t.name.equals(name))) {
            throw fail(name.isEmpty() ? "name the topic" : "a topic has this name");
        }
        Topic t = new Topic();
        t.id = d.next("topic");
        t.name = name;
        t.description = r.s("description");
        t.coverUrl = r.s("coverUrl");
        t.creator = me.id;
        t.createTime = System.currentTimeMillis();
        t.members.put(me.id, t.createTime);
        d.topics.put(t.id, t);
        return ok("data", Views.topic(d, t, me.id, true));
    }

    /** #101002 */
    static Object update(Store d, Req r) {
        User me = Accounts.me(d, r);
        Topic t = manage(d, r, me, 3);
        String name = r.s("name", t.name).trim();
        if (d.topics.values().stream().anyMatch(x -> x != t && x.name.equals(name))) {
            throw fail("a topic has this name");
        }
        t.name = name;
        t.description = r.s("description", t.description);
        t.coverUrl = r.s("coverUrl", t.coverUrl);
        return ok();
    }

    /** #101003 */
    static Object detail(Store d, Req r) {
        int viewer = Accounts.viewer(d, r);
        Topic t = topic(d, r.i("factionId"));
        t.readCount++;
        return ok("data", Views.topic(d, t, viewer, true));
    }

    /** #101004: the topic's works; type 3 featured only, 2 by heat, 6 oldest first, else newest (pinned first). */
    static Object works(Store d, Req r) {
        int viewer = Accounts.viewer(d, r);
        Topic t = topic(d, r.i("factionId"));
        int type = r.i("type");
        List<TopicWork> links = new ArrayList<>();
        for (TopicWork tw : d.topicWorks.values()) {
            Work w = d.works.get(tw.workId);
            if (tw.topicId == t.id && w != null && Works.visible(d, w, viewer) && (type != 3 || tw.boutique)) {
                links.add(tw);
            }
        }
        Comparator<TopicWork> order = switch (type) {
            case 2 -> Comparator.comparingInt(tw -> -(d.praisesOf(1, tw.workId).size()
                    + 2 * Works.commentsOf(d, 1, tw.workId).size()));
            case 6 -> Comparator.comparingLong(tw -> tw.time);
            default -> Comparator.comparingLong(tw -> -tw.time);
        };
        links.sort(type == 1 || type == 5 ? Comparator.comparing((TopicWork tw) -> !tw.top).thenComparing(order)
                : order);
        Page<TopicWork> page = new Page<>(links, r, 20);
        List<Map<String, Object>> out = new ArrayList<>();
        for (TopicWork tw : page.items) {
            Map<String, Object> map = Views.work(d, d.works.get(tw.workId), viewer);
            map.put("factionWorkId", tw.id);
            map.put("isToped", tw.top);
            map.put("isBoutique", tw.boutique);
            out.add(map);
        }
        return ok("faction", List.of(Views.topic(d, t, viewer, false)), "works", out, "count", links.size(),
                "pageIndex", page.next);
    }

    /** #101005 / #101006 (they send the same fields): joins the topic, or leaves it when a member. */
    static Object joinOrLeave(Store d, Req r) {
        User me = Accounts.me(d, r);
        Topic t = topic(d, r.i("factionId"));
        if (t.members.containsKey(me.id)) {
            if (t.creator == me.id) {
                throw fail("hand the topic over before leaving it");
            }
            t.members.remove(me.id);
            t.admins.remove(me.id);
            me.pinnedTopics.remove(t.id);
            return status(1, "left");
        }
        t.members.put(me.id, System.currentTimeMillis());
        return status(1, "joined");
    }

    /**
     * #101007 / #101009 / #101010 (they send the same fields): an admin features a work of the topic, or takes the
     * feature back when it has one.
     */
    static Object feature(Store d, Req r) {
        User me = Accounts.me(d, r);
        manage(d, r, me, 2);
        TopicWork tw = link(d, r);
        tw.boutique = !tw.boutique;
        return ok();
    }

    /** #101008: an admin pins a work of the topic (action 1) or unpins it. */
    static Object pinWork(Store d, Req r) {
        User me = Accounts.me(d, r);
        manage(d, r, me, 2);
        link(d, r).top = r.i("action") == 1;
        return ok();
    }

    /** #101011: topics whose name or description holds the keyword, the biggest first. */
    static Object search(Store d, Req r) {
        int viewer = Accounts.viewer(d, r);
        String keyword = r.s("keyword", "").trim();
        List<Topic> list = new ArrayList<>();
        for (Topic t : d.topics.values()) {
            if (t.status == 1 && (keyword.isEmpty() || t.name.contains(keyword)
                    || (t.description != null && t.description.contains(keyword)))) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparingInt((Topic t) -> -t.members.size()).thenComparingInt(t -> t.id));
        return topicPage(d, r, list, viewer);
    }

    /** #101012: the topics where the user's level is at least the one asked (members: 1), pinned first. */
    static Object mine(Store d, Req r) {
        int viewer = Accounts.viewer(d, r);
        User u = d.user(r.i("userId"));
        if (u == null) {
            throw fail("no such user");
        }
        int level = Math.max(1, r.i("level"));
        List<Topic> list = new ArrayList<>();
        for (Topic t : d.topics.values()) {
            if (Views.topicLevel(t, u.id) >= level) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparingLong((Topic t) -> -u.pinnedTopics.getOrDefault(t.id, 0L))
                .thenComparingLong(t -> -t.members.get(u.id)));
        return topicPage(d, r, list, viewer);
    }

    /** #101013: the creator makes a member an admin. */
    static Object upgrade(Store d, Req r) {
        Topic t = manage(d, r, Accounts.me(d, r), 3);
        t.admins.add(member(t, r.i("willBeAdminId")));
        return ok();
    }

    /** #101014: the creator makes an admin a plain member. */
    static Object downgrade(Store d, Req r) {
        Topic t = manage(d, r, Accounts.me(d, r), 3);
        t.admins.remove(r.i("normalUserId"));
        return ok();
    }

    /** #101015: an admin removes a member (admins only the creator). */
    static Object removeMember(Store d, Req r) {
        User me = Accounts.me(d, r);
        Topic t = manage(d, r, me, 2);
        int out = member(t, r.i("outUserId"));
        if (Views.topicLevel(t, out) >= Views.topicLevel(t, me.id)) {
            throw fail("you can't remove this member");
        }
        t.members.remove(out);
        t.admins.remove(out);
        return ok();
    }

    /** #101016: the creator hands the topic to a member and stays as an admin. */
    static Object transfer(Store d, Req r) {
        User me = Accounts.me(d, r);
        Topic t = manage(d, r, me, 3);
        t.creator = member(t, r.i("creatorId"));
        t.admins.remove(t.creator);
        t.admins.add(me.id);
        return ok();
    }

    /** #101017: the members whose nick holds the keyword, the creator and admins first. */
    static Object members(Store d, Req r) {
        int viewer = Accounts.viewer(d, r);
        Topic t = topic(d, r.i("factionId"));
        String keyword = r.s("keyword", "").trim();
        List<Integer> ids = new ArrayList<>();
        for (int id : t.members.keySet()) {
            User u = d.user(id);
            if (u != null && (keyword.isEmpty() || (u.nick != null && u.nick.contains(keyword)))) {
                ids.add(id);
            }
        }
        ids.sort(Comparator.comparingInt(id -> -Views.topicLevel(t, id)));
        List<Map<String, Object>> out = new ArrayList<>();
        for (int id : new Page<>(ids, r, 20).items) {
            out.add(m("level", Views.topicLevel(t, id), "user", Views.baseUser(d, id, viewer)));
        }
        return ok("data", out);
    }

    /** #101018: the user pins a topic (action 1) in their list or unpins it. */
    static Object pinTopic(Store d, Req r) {
        User me = Accounts.me(d, r);
        Topic t = topic(d, r.i("factionId"));
        if (r.i("action") == 1) {
            me.pinnedTopics.put(t.id, System.currentTimeMillis());
        } else {
            me.pinnedTopics.remove(t.id);
        }
        return ok();
    }

    /** #101019 */
    static Object addNotice(Store d, Req r) {
        Topic t = manage(d, r, Accounts.me(d, r), 2);
        Notice n = new Notice();
        n.id = d.next("notice");
        n.topicId = t.id;
        d.notices.put(n.id, n);
        return editNotice(n, r);
    }

    /** #101020 */
    static Object updateNotice(Store d, Req r) {
        return editNotice(notice(d, r), r);
    }

    /** #101021 */
    static Object deleteNotice(Store d, Req r) {
        d.notices.remove(notice(d, r).id);
        return ok();
    }

    /** #101022: the topic's notices, pinned first, then the latest. */
    static Object notices(Store d, Req r) {
        Topic t = topic(d, r.i("factionId"));
        List<Notice> list = new ArrayList<>();
        d.notices.values().stream().filter(n -> n.topicId == t.id)
                .sorted(Comparator.comparingInt((Notice n) -> -n.isTop).thenComparingLong(n -> -n.editTime))
                .forEach(list::add);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Notice n : new Page<>(list, r, 20).items) {
            out.add(Views.notice(n));
        }
        return ok("data", out);
    }

    /** #112002: an admin of level 4 or more sets who may contribute (lowest level, members only). */
    static Object contributeSetting(Store d, Req r) {
        User me = Accounts.me(d, r);
        Topic t = manage(d, r, me, 2);
        if (Levels.level(d, me) < SETTINGS_LEVEL) {
            throw fail("your level is too low for this");
        }
        t.minLimitLevel = r.i("minLimitLevel");
        t.needSubscribe = r.i("needSubsribe");
        return ok();
    }

    private static Object editNotice(Notice n, Req r) {
        String title = r.s("title", n.title);
        if (title == null || title.trim().isEmpty()) {
            throw fail("give the notice a title");
        }
        n.title = title.trim();
        n.content = r.s("content", n.content);
        n.isTop = r.i("isTop", n.isTop);
        n.editTime = System.currentTimeMillis();
        return ok();
    }

    private static Notice notice(Store d, Req r) {
        Notice n = d.notices.get(r.i("noticeId"));
        if (n == null) {
            throw fail("no such notice");
        }
        User me = Accounts.me(d, r);
        Topic t = d.topics.get(n.topicId);
        if (t == null || Views.topicLevel(t, me.id) < 2) {
            throw fail("only the topic's admins do this");
        }
        return n;
    }

    private static Object topicPage(Store d, Req r, List<Topic> list, int viewer) {
        Page<Topic> page = new Page<>(list, r, 20);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Topic t : page.items) {
            out.add(Views.topic(d, t, viewer, false));
        }
        return ok("data", out, "pageIndex", page.next);
    }

    private static TopicWork link(Store d, Req r) {
        TopicWork tw = d.topicWorks.get(r.i("factionWorkId"));
        if (tw == null || tw.topicId != r.i("factionId")) {
            throw fail("the work is not in this topic");
        }
        return tw;
    }

    static Topic topic(Store d, int id) {
        Topic t = d.topics.get(id);
        if (t == null) {
            throw fail("no such topic");
        }
        return t;
    }

    /** The request's topic, when the user's level in it is at least the one asked (2 admin, 3 creator). */
    private static Topic manage(Store d, Req r, User me, int level) {
        Topic t = topic(d, r.i("factionId"));
        if (Views.topicLevel(t, me.id) < level) {
            throw fail(level == 3 ? "only the topic's creator does this" : "only the topic's admins do this");
        }
        return t;
    }

    private static int member(Topic t, int userId) {
        if (!t.members.containsKey(userId)) {
            throw fail("not a member of the topic");
        }
        return userId;
    }
}
