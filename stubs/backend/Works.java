// Part of the backend replacement (see Backend): works. Publishing and editing, the feeds, detail, likes, collections,
// comments and replies, fans recommendations, gifts lists, reports, deleting and restoring, search, rating and the
// notification messages.
package backend;

import static backend.Backend.fail;
import static backend.Backend.m;
import static backend.Backend.ok;
import static backend.Backend.routes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend.Page;
import backend.Backend.Req;
import backend.Store.Comment;
import backend.Store.Topic;
import backend.Store.User;
import backend.Store.Work;

final class Works {

    /** Work status: public, deleted (restorable), fans only, private, mutual fans, scheduled. */
    static final int PUBLIC = 1, DELETED = 2, FANS = 3, PRIVATE = 4, MUTUAL = 6, SCHEDULED = 7;
    /** Message types: like, comment, follow, mention, gift, system. */
    static final int MSG_LIKE = 1, MSG_COMMENT = 2, MSG_FOLLOW = 3, MSG_AT = 4, MSG_GIFT = 5, MSG_SYSTEM = 6;
    /** Fans recommendations a user may send a day; minutes within which one may be taken back. */
    static final int RECOMMENDS_A_DAY = 3, RECOMMEND_UNDO_MINUTES = 5;
    private static final Pattern MENTION = Pattern.compile("@([^\\s@:：,，]+)");

    private Works() {
    }

    static void register() {
        routes.put("api/publish/publishImage", (d, r) -> publish(d, r, r.i("targetType", 2)));
        routes.put("api/publish/publishPicture", (d, r) -> publish(d, r, 1));
        routes.put("api/publish/publishMood", (d, r) -> publish(d, r, r.i("targetType", 0)));
        routes.put("api/publish/editWork2Panda", Works::edit);
        routes.put("api/publish/getFactions", (d, r) -> {
            int viewer = Accounts.viewer(d, r);
            List<Map<String, Object>> list = new ArrayList<>();
            d.topics.values().stream().filter(t -> t.status == 1)
                    .sorted(Comparator.comparingInt((Topic t) -> -t.members.size()))
                    .forEach(t -> list.add(Views.topic(d, t, viewer, false)));
            return ok("data", list, "pageIndex", "");
        });
        routes.put("api/work/getWorks", (d, r) -> {
            User me = Accounts.me(d, r);
            return worksPage(d, r, followFeed(d, me, r.i("targetType", -1)), me.id);
        });
        routes.put("api/work/getSpecialWorks", (d, r) -> {
            User me = Accounts.me(d, r);
            List<Work> list = sorted(d, w -> me.mask.getOrDefault(w.userId, 0) == 2 && visible(d, w, me.id));
            return worksPage(d, r, list, me.id);
        });
        routes.put("api/work/getUserWorks", (d, r) -> {
            int viewer = Accounts.viewer(d, r);
            int owner = r.i("userId");
            String keyword = r.s("keyword");
            List<Work> list;
            if (r.i("status") == DELETED) {
                if (viewer != owner) {
                    throw fail("only the author sees deleted works");
                }
                list = sorted(d, w -> w.userId == owner && w.deleted && matches(w, keyword));
            } else {
                int type = r.has("targetType") ? r.i("targetType") : -1;
                list = new ArrayList<>(visibleWorks(d, owner, viewer, type));
                list.removeIf(w -> !matches(w, keyword));
                list.sort(Comparator.comparingLong((Work w) -> -w.topTime).thenComparingLong(w -> -w.createTime));
            }
            return worksPage(d, r, list, viewer);
        });
        routes.put("api/work/detail", (d, r) -> {
            int viewer = Accounts.viewer(d, r);
            Work w = d.works.get(r.i("workId"));
            if (w == null || !visible(d, w, viewer)) {
                throw fail("the work is gone or not shown to you");
            }
            return ok("data", Views.work(d, w, viewer));
        });
        routes.put("api/work/shareDetail", (d, r) -> {
            User me = Accounts.me(d, r);
            Work w = work(d, r.i("workId"), me.id);
            Object[] rec = w.recommends.get(me.id);
            return ok("data", m("isCollect", w.collects.containsKey(me.id) ? 1 : 0,
                    "lastShareCount", recommendsLeft(d, me.id), "isRecommended2Fans", rec != null,
                    "recommendTime", rec == null ? null : Store.time((Long) rec[0])));
        });
        routes.put("api/work/notifyShare", (d, r) -> {
            work(d, r.i("workId"), Accounts.viewer(d, r)).shares++;
            return ok();
        });
        routes.put("api/work/toTop", (d, r) -> {
            own(d, r).topTime = System.currentTimeMillis();
            return ok();
        });
        routes.put("api/work/noneTop", (d, r) -> {
            own(d, r).topTime = 0;
            return ok();
        });
        routes.put("api/work/delWorkBatch", (d, r) -> {
            User me = Accounts.me(d, r);
            for (int id : r.ints("workIds")) {
                Work w = d.works.get(id);
                if (w == null || w.userId != me.id) {
                    throw fail("not your work: " + id);
                }
            }
            for (int id : r.ints("workIds")) {
                Work w = d.works.get(id);
                w.deleted = true;
                w.deleteTime = System.currentTimeMillis();
            }
            return ok();
        });
        routes.put("api/vip/recovoryWork", (d, r) -> {
            User me = Accounts.me(d, r);
            Work w = d.works.get(r.i("workId"));
            if (w == null || w.userId != me.id || !w.deleted) {
                throw fail("no such deleted work");
            }
            if (Views.vipId(me) < 1) {
                throw fail("restoring works is for VIP members");
            }
            if (System.currentTimeMillis() - w.deleteTime > 30L * 24 * 3600 * 1000) {
                throw fail("deleted more than 30 days ago");
            }
            w.deleted = false;
            return ok();
        });
        routes.put("api/work/delWorkLink", (d, r) -> {
            Accounts.me(d, r).hiddenLinks.add(r.i("workId"));
            return ok();
        });
        routes.put("api/praise/praise", (d, r) -> praise(d, r, true));
        routes.put("api/praise/unPraise", (d, r) -> praise(d, r, false));
        routes.put("api/praise/getPraiseList", (d, r) -> {
            List<Integer> ids = new ArrayList<>(d.praisesOf(r.i("targetType"), r.i("targetValue")));
            Collections.reverse(ids);
            Page<Integer> page = new Page<>(ids, r, 20);
            return ok("users", Views.users(d, page.items, Accounts.viewer(d, r)), "count", ids.size());
        });
        routes.put("api/collect/collect", (d, r) -> {
            User me = Accounts.me(d, r);
            work(d, r.i("workId"), me.id).collects.put(me.id, System.currentTimeMillis());
            return ok();
        });
        routes.put("api/collect/unCollect", (d, r) -> {
            User me = Accounts.me(d, r);
            work(d, r.i("workId"), me.id).collects.remove(me.id);
            return ok();
        });
        routes.put("api/collect/getUserCollectsV2", (d, r) -> {
            User me = Accounts.me(d, r);
            List<Work> list = new ArrayList<>();
            for (Work w : d.works.values()) {
                if (w.collects.containsKey(me.id) && visible(d, w, me.id)) {
                    list.add(w);
                }
            }
            list.sort(Comparator.comparingLong(w -> -w.collects.get(me.id)));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Work w : new Page<>(list, r, 20).items) {
                out.add(m("workId", w.id, "createTime", Store.time(w.collects.get(me.id)),
                        "work", Views.work(d, w, me.id)));
            }
            return ok("collect", out, "count", list.size());
        });
        routes.put("api/comment/addComment", Works::addComment);
        routes.put("api/recommend/cancelRecommend", (d, r) -> {
            User me = Accounts.me(d, r);
            Work w = work(d, r.i("workId"), me.id);
            Object[] rec = w.recommends.get(me.id);
            if (rec == null) {
                throw fail("you did not recommend this work");
            }
            if (System.currentTimeMillis() - (Long) rec[0] > RECOMMEND_UNDO_MINUTES * 60_000L) {
                throw fail("too late to take it back");
            }
            w.recommends.remove(me.id);
            return ok();
        });
        routes.put("api/work/getRecommendTypes", (d, r) -> recommendTypes(d));
        routes.put("api/gift/getGifts", (d, r) -> {
            int owner = r.i("userId");
            return gifts(d, r, g -> g.toUserId == owner);
        });
        routes.put("api/gift/getWorkGifts", (d, r) -> {
            int workId = r.i("workId");
            return gifts(d, r, g -> g.workId == workId);
        });
        routes.put("api/report/report", (d, r) -> {
            User me = Accounts.me(d, r);
            d.reports.add(m("userId", me.id, "targetType", r.i("targetType"), "targetValue", r.s("targetValue"),
                    "reasonType", r.i("reasonType"), "reason", r.s("reason"), "urls", new ArrayList<>(r.list("urls")),
                    "albumRefId", r.i("albumRefId"), "createTime", Store.time(System.currentTimeMillis())));
            return ok();
        });
        routes.put("api/search/searchWork", (d, r) -> {
            int viewer = Accounts.viewer(d, r);
            String content = r.s("content", "").trim();
            if (content.isEmpty()) {
                return ok("works", new ArrayList<>(), "count", 0);
            }
            return worksPage(d, r, sorted(d, w -> visible(d, w, viewer) && matches(w, content)), viewer);
        });
        // notifications
        routes.put("api/message/getMessageByTypeV2", (d, r) -> messages(d, r, r.i("messageType")));
        routes.put("api/message/getSystemMessage", (d, r) -> messages(d, r, MSG_SYSTEM));
        routes.put("api/message/getNewMsgCount", (d, r) -> {
            User me = Accounts.me(d, r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (int type : r.has("msgType") ? List.of(r.i("msgType")) : List.of(1, 2, 3, 4, 5, 6)) {
                long n = d.messages.stream().filter(x -> x.toUserId == me.id && x.type == type && !x.read).count();
                list.add(ok("messageType", type, "count", (int) n));
            }
            return list;
        });
        Rating.register();
    }

    // ---- NetPresenter requests ----

    /** #0: the recommend zones. */
    static Object recommendTypes(Store d) {
        List<Map<String, Object>> types = new ArrayList<>();
        for (Object[] t : d.recommendTypes) {
            types.add(m("id", t[0], "name", t[1], "difficultStart", t[2]));
        }
        return ok("types", types);
    }

    /** #105002: the works of a recommend zone (typeId 0: every public painting), newest first. */
    static Object byRecommendType(Store d, Req r) {
        int viewer = Accounts.viewer(d, r);
        int type = r.i("typeId");
        List<Work> list = sorted(d, w -> w.status == PUBLIC && !w.deleted && w.recommendState != 2
                && (type <= 0 ? w.targetType == 2 : w.recommendType == type));
        return worksPage(d, r, list, viewer);
    }

    /** #105001: recommends a work to the fans (it shows in their following feed with the words). */
    static Object sendToFans(Store d, Req r) {
        User me = Accounts.me(d, r);
        Work w = work(d, r.i("workId"), me.id);
        if (w.userId == me.id) {
            throw fail("recommend the works of others");
        }
        if (recommendsLeft(d, me.id) <= 0) {
            throw fail("no recommendations left today");
        }
        w.recommends.put(me.id, new Object[]{System.currentTimeMillis(), r.s("recommendContent", "")});
        return ok();
    }

    /** #103001: the top comments of a target, pinned first, then by time (orderType 2: oldest first) or heat (3). */
    static Object commentList(Store d, Req r) {
        int viewer = Accounts.viewer(d, r);
        List<Comment> list = commentsOf(d, r.i("targetType"), r.i("targetValue"));
        list.removeIf(c -> c.mainFloorId != 0);
        Comparator<Comment> order = switch (r.i("orderType")) {
            case 2 -> Comparator.comparingLong(c -> c.createTime);
            case 3 -> Comparator.comparingInt(c -> -(d.praisesOf(2, c.id).size() + replies(d, c.id).size()));
            default -> Comparator.comparingLong(c -> -c.createTime);
        };
        list.sort(Comparator.comparingInt((Comment c) -> -c.topSeq).thenComparing(order));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Comment c : new Page<>(list, r, 20).items) {
            out.add(Views.comment(d, c, viewer));
        }
        return ok("data", m("comments", out));
    }

    /** #103004: a comment and its replies, oldest first. */
    static Object replyList(Store d, Req r) {
        int viewer = Accounts.viewer(d, r);
        Comment floor = d.comments.get(r.i("mainFloorId"));
        if (floor == null || floor.mainFloorId != 0) {
            floor = d.comments.get(r.i("targetValue"));
        }
        if (floor == null || floor.mainFloorId != 0) {
            throw fail("no such comment");
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Comment c : new Page<>(replies(d, floor.id), r, 20).items) {
            out.add(Views.comment(d, c, viewer));
        }
        return ok("data", m("mainFloor", Views.comment(d, floor, viewer), "children", out));
    }

    /** #103008: the user's comments on a target, newest first. */
    static Object commentsByUser(Store d, Req r) {
        int viewer = Accounts.viewer(d, r);
        int userId = r.i("userId");
        List<Comment> list = commentsOf(d, r.i("targetType"), r.i("targetValue"));
        list.removeIf(c -> c.userId != userId);
        list.sort(Comparator.comparingLong(c -> -c.createTime));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Comment c : new Page<>(list, r, 20).items) {
            out.add(Views.comment(d, c, viewer));
        }
        return ok("data", out);
    }

    /** #103002 / #103003: praises a comment, or takes the praise back. */
    static Object praiseComment(Store d, Req r, boolean on) {
        User me = Accounts.me(d, r);
        Comment c = d.comments.get(r.i("targetValue"));
        if (c == null) {
            throw fail("no such comment");
        }
        if (on) {
            d.praisesOf(2, c.id).add(me.id);
        } else {
            d.praisesOf(2, c.id).remove(me.id);
        }
        return ok();
    }

    /** #103005: the author of a work pins a comment on it (actionType 1) or unpins it. */
    static Object pinComment(Store d, Req r) {
        User me = Accounts.me(d, r);
        Comment c = d.comments.get(r.i("commentId"));
        if (c == null) {
            throw fail("no such comment");
        }
        if (c.targetType == 1 && (d.works.get(c.targetValue) == null || d.works.get(c.targetValue).userId != me.id)) {
            throw fail("only the author pins comments");
        }
        int top = commentsOf(d, c.targetType, c.targetValue).stream().mapToInt(x -> x.topSeq).max().orElse(0);
        c.topSeq = r.i("actionType") == 1 ? top + 1 : 0;
        return ok();
    }

    /** #103006: draws lucky commenters of the user's work (distinct 1: one draw per person). */
    static Object drawCommenters(Store d, Req r) {
        User me = Accounts.me(d, r);
        Work w = d.works.get(r.i("targetValue"));
        if (r.i("targetType") == 1 && (w == null || w.userId != me.id)) {
            throw fail("only the author draws");
        }
        List<Comment> pool = commentsOf(d, r.i("targetType"), r.i("targetValue"));
        pool.removeIf(c -> c.userId == me.id);
        Collections.shuffle(pool, new Random());
        List<Map<String, Object>> winners = new ArrayList<>();
        Set<Integer> seen = new java.util.HashSet<>();
        for (Comment c : pool) {
            if (winners.size() >= Math.max(1, r.i("limit", 1))) {
                break;
            }
            if (r.i("distinct") == 1 && !seen.add(c.userId)) {
                continue;
            }
            Map<String, Object> u = Views.baseUser(d, c.userId, me.id);
            u.put("content", c.content);
            u.put("createTime", Store.time(c.createTime));
            winners.add(u);
        }
        return ok("data", winners);
    }

    /** #103007: publishes the draw's result as a post. */
    static Object publishDrawResult(Store d, Req r) {
        User me = Accounts.me(d, r);
        Work w = newWork(d, me, 0, r.i("status", PUBLIC));
        w.title = r.s("title");
        w.tags = r.s("tags");
        mention(d, me, w.title, w.id, 0);
        return ok();
    }

    // ---- publishing ----

    private static Object publish(Store d, Req r, int targetType) {
        User me = Accounts.me(d, r);
        List<Integer> factionIds = r.ints("factionId");
        Map<String, Object> blocked = topicLimits(d, me, factionIds);
        if (blocked != null) {
            return Backend.status(61, "some topics do not take this work", "data", blocked);
        }
        Work w = newWork(d, me, targetType, r.i("status", PUBLIC));
        w.title = r.s("title");
        w.realTitle = r.s("realTitle");
        w.tags = r.s("tags");
        w.imgPath = r.s("imgPath");
        w.filePath = r.s("filePath");
        w.videoPath = r.s("videoPath");
        w.width = r.i("width");
        w.height = r.i("height");
        w.coverWidth = r.i("coverWidth", w.width);
        w.coverHeight = r.i("coverHeight", w.height);
        w.totalLineCount = r.i("totalLineCount");
        w.animFrameCount = r.i("animFrameCount");
        w.paintVer = r.i("paintVer");
        w.device = r.s("device");
        w.recommendType = r.i("recommendType");
        w.recommendStyle = r.i("recommendStyle");
        w.noScreenshot = r.i("noScreenshot");
        w.roomId = r.i("roomId");
        w.painters.addAll(r.ints("roomMemberId"));
        w.scheduleTime = r.s("scheduleTime");
        w.ideaId = d.ideas.containsKey(r.i("ideaId")) ? r.i("ideaId") : 0;
        List<String> paths = r.list("imagePath");
        List<Integer> widths = r.ints("width");
        List<Integer> heights = r.ints("height");
        for (int i = 0; i < paths.size(); i++) {
            w.pics.add(new Object[]{paths.get(i), i < widths.size() ? widths.get(i) : 0,
                    i < heights.size() ? heights.get(i) : 0});
        }
        if (w.imgPath == null && !w.pics.isEmpty()) {
            w.imgPath = (String) w.pics.get(0)[0];
        }
        setTopics(d, w, factionIds);
        Albums.setWorkAlbums(d, me, w, r.ints("albumIds"));
        mention(d, me, w.title, w.id, 0);
        Levels.addExp(d, me, "publish", 10);
        return ok();
    }

    private static Object edit(Store d, Req r) {
        User me = Accounts.me(d, r);
        Work w = d.works.get(r.i("workId"));
        if (w == null || w.userId != me.id || w.deleted) {
            throw fail("not your work");
        }
        List<Integer> factionIds = r.ints("factionId");
        List<Integer> added = new ArrayList<>(factionIds);
        added.removeAll(w.factionIds);
        Map<String, Object> blocked = topicLimits(d, me, added);
        if (blocked != null) {
            return Backend.status(61, "some topics do not take this work", "data", blocked);
        }
        w.title = r.s("title", w.title);
        w.tags = r.s("tags", w.tags);
        w.status = r.i("status", w.status);
        w.noScreenshot = r.i("noScreenshot", w.noScreenshot);
        w.ideaId = d.ideas.containsKey(r.i("ideaId")) ? r.i("ideaId") : 0;
        setTopics(d, w, factionIds);
        Albums.setWorkAlbums(d, me, w, r.ints("albumIds"));
        return ok();
    }

    static Work newWork(Store d, User me, int targetType, int status) {
        Work w = new Work();
        w.id = d.next("work");
        w.userId = me.id;
        w.targetType = targetType;
        w.status = status;
        w.createTime = System.currentTimeMillis();
        d.works.put(w.id, w);
        return w;
    }

    /** The topics that refuse the user's work: level too low, or members only. Null when all take it. */
    private static Map<String, Object> topicLimits(Store d, User me, List<Integer> topicIds) {
        List<Map<String, Object>> level = new ArrayList<>();
        List<Map<String, Object>> subscribe = new ArrayList<>();
        for (int id : topicIds) {
            Topic t = d.topics.get(id);
            if (t == null) {
                continue;
            }
            if (t.minLimitLevel > Levels.level(d, me)) {
                level.add(m("id", t.id, "name", t.name));
            }
            if (t.needSubscribe == 1 && !t.members.containsKey(me.id)) {
                subscribe.add(m("id", t.id, "name", t.name));
            }
        }
        return level.isEmpty() && subscribe.isEmpty() ? null : m("minLimitLevel", level, "needSubscribe", subscribe);
    }

    private static void setTopics(Store d, Work w, List<Integer> topicIds) {
        w.factionIds.clear();
        d.topicWorks.values().removeIf(tw -> tw.workId == w.id && !topicIds.contains(tw.topicId));
        for (int id : topicIds) {
            if (!d.topics.containsKey(id) || w.factionIds.contains(id)) {
                continue;
            }
            w.factionIds.add(id);
            if (d.topicWorks.values().stream().noneMatch(tw -> tw.workId == w.id && tw.topicId == id)) {
                Store.TopicWork tw = new Store.TopicWork();
                tw.id = d.next("topicWork");
                tw.topicId = id;
                tw.workId = w.id;
                tw.time = System.currentTimeMillis();
                d.topicWorks.put(tw.id, tw);
            }
        }
    }

    // ---- likes and comments ----

    private static Object praise(Store d, Req r, boolean on) {
        User me = Accounts.me(d, r);
        int type = r.i("targetType");
        int value = r.i("targetValue");
        Set<Integer> set = d.praisesOf(type, value);
        if (on && set.add(me.id) && type == 1) {
            Work w = work(d, value, me.id);
            notify(d, w.userId, MSG_LIKE, me.id, w.id, 0, null);
            Levels.addExp(d, d.user(w.userId), "liked", 1);
        } else if (!on) {
            set.remove(me.id);
        }
        return ok();
    }

    private static Object addComment(Store d, Req r) {
        User me = Accounts.me(d, r);
        String content = r.s("content", "").trim();
        if (content.isEmpty()) {
            throw fail("write something first");
        }
        Comment c = new Comment();
        c.targetType = r.i("targetType");
        c.targetValue = r.i("targetValue");
        Comment replied = d.comments.get(r.i("repliedId"));
        if (replied != null) {
            // a reply sits under the replied comment's floor, on its target
            c.repliedId = replied.id;
            c.repliedUserId = replied.userId;
            c.mainFloorId = replied.mainFloorId != 0 ? replied.mainFloorId : replied.id;
            c.targetType = replied.targetType;
            c.targetValue = replied.targetValue;
        } else if (c.targetType == 1) {
            work(d, c.targetValue, me.id);
        }
        c.id = d.next("comment");
        c.userId = me.id;
        c.content = content;
        c.createTime = System.currentTimeMillis();
        d.comments.put(c.id, c);
        Work w = c.targetType == 1 ? d.works.get(c.targetValue) : null;
        if (replied != null) {
            notify(d, replied.userId, MSG_COMMENT, me.id, w == null ? 0 : w.id, c.id, content);
        } else if (w != null) {
            notify(d, w.userId, MSG_COMMENT, me.id, w.id, c.id, content);
        }
        mention(d, me, content, w == null ? 0 : w.id, c.id);
        Levels.addExp(d, me, "comment", 2);
        return ok("comment", Views.comment(d, c, me.id));
    }

    static List<Comment> commentsOf(Store d, int targetType, int targetValue) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : d.comments.values()) {
            if (c.targetType == targetType && c.targetValue == targetValue) {
                list.add(c);
            }
        }
        return list;
    }

    static List<Comment> replies(Store d, int floorId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : d.comments.values()) {
            if (c.mainFloorId == floorId) {
                list.add(c);
            }
        }
        return list;
    }

    /** Tells each user named as @nick in the text. */
    private static void mention(Store d, User me, String text, int workId, int commentId) {
        if (text == null) {
            return;
        }
        Matcher mt = MENTION.matcher(text);
        while (mt.find()) {
            for (User u : d.users.values()) {
                if (u.id != me.id && mt.group(1).equals(u.nick)) {
                    notify(d, u.id, MSG_AT, me.id, workId, commentId, text);
                }
            }
        }
    }

    static void notify(Store d, int toUserId, int type, int fromUserId, int workId, int commentId, String content) {
        if (toUserId == fromUserId || d.user(toUserId) == null) {
            return;
        }
        Store.Message msg = new Store.Message();
        msg.id = d.next("message");
        msg.toUserId = toUserId;
        msg.type = type;
        msg.fromUserId = fromUserId;
        msg.workId = workId;
        msg.commentId = commentId;
        msg.content = content;
        msg.time = System.currentTimeMillis();
        d.messages.add(msg);
    }

    private static Object messages(Store d, Req r, int type) {
        User me = Accounts.me(d, r);
        List<Store.Message> list = new ArrayList<>();
        for (int i = d.messages.size() - 1; i >= 0; i--) {
            Store.Message x = d.messages.get(i);
            if (x.toUserId == me.id && x.type == type) {
                list.add(x);
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Message x : new Page<>(list, r, 20).items) {
            x.read = true;
            Map<String, Object> comment = null;
            Comment c = d.comments.get(x.commentId);
            if (c != null) {
                comment = Views.commentBase(d, c, me.id);
                comment.put("status", 1);
                Comment rc = d.comments.get(c.repliedId);
                if (rc != null) {
                    Map<String, Object> replied = Views.commentBase(d, rc, me.id);
                    replied.put("status", 1);
                    comment.put("repliedComment", replied);
                }
            }
            Work w = d.works.get(x.workId);
            out.add(m("id", x.id, "messageType", x.type, "content", x.content, "createTime", Store.time(x.time),
                    "sendUser", Views.baseUser(d, x.fromUserId, me.id),
                    "work", w == null ? null : Views.work(d, w, me.id), "comment", comment));
        }
        return ok("message", out);
    }

    private static Object gifts(Store d, Req r, Predicate<Store.GiftRecord> which) {
        int viewer = Accounts.viewer(d, r);
        List<Store.GiftRecord> list = new ArrayList<>();
        for (int i = d.gifts.size() - 1; i >= 0; i--) {
            if (which.test(d.gifts.get(i))) {
                list.add(d.gifts.get(i));
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.GiftRecord g : new Page<>(list, r, 20).items) {
            out.add(Views.giftItem(d, g, viewer));
        }
        return ok("gifts", out);
    }

    // ---- lists ----

    /** Whether the viewer may see the work: its author always; others by its status. */
    static boolean visible(Store d, Work w, int viewerId) {
        if (w.userId == viewerId) {
            return !w.deleted;
        }
        User author = d.user(w.userId);
        if (w.deleted || author == null || author.black.contains(viewerId)) {
            return false;
        }
        User v = d.user(viewerId);
        boolean fan = v != null && v.following.containsKey(w.userId);
        return switch (w.status) {
            case PUBLIC -> true;
            case FANS -> fan;
            case MUTUAL -> fan && author.following.containsKey(viewerId);
            case SCHEDULED -> scheduledTime(w) <= System.currentTimeMillis();
            default -> false;
        };
    }

    private static long scheduledTime(Work w) {
        String s = w.scheduleTime;
        if (s == null || s.isEmpty()) {
            return 0;
        }
        if (s.matches("\\d{10,}")) {
            long t = Long.parseLong(s);
            return t < 100_000_000_000L ? t * 1000 : t;
        }
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
            try {
                return new SimpleDateFormat(f).parse(s).getTime();
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        return 0;
    }

    /** Posts are targetType 0 and 3, paintings 2; -1 takes every kind. */
    static boolean ofType(Work w, int type) {
        return type < 0 || (type == 0 ? w.targetType == 0 || w.targetType == 3 : w.targetType == type);
    }

    static List<Work> visibleWorks(Store d, int ownerId, int viewerId, int type) {
        return sorted(d, w -> w.userId == ownerId && ofType(w, type) && visible(d, w, viewerId));
    }

    /** The works that pass, newest first. */
    static List<Work> sorted(Store d, Predicate<Work> which) {
        List<Work> list = new ArrayList<>();
        for (Work w : d.works.values()) {
            if (which.test(w)) {
                list.add(w);
            }
        }
        list.sort(Comparator.comparingLong((Work w) -> -w.createTime).thenComparingInt(w -> -w.id));
        return list;
    }

    /**
     * The following feed: the user's own works, those of the users followed (but muted ones) and works that they
     * recommended; -1 every kind, 0 posts, 2 paintings.
     */
    private static List<Work> followFeed(Store d, User me, int type) {
        Map<Integer, Long> order = new LinkedHashMap<>();
        for (Work w : d.works.values()) {
            if (!ofType(w, type) || !visible(d, w, me.id)) {
                continue;
            }
            if (w.userId == me.id || (me.following.containsKey(w.userId) && me.mask.getOrDefault(w.userId, 0) != 1)) {
                order.put(w.id, w.createTime);
            }
            for (Map.Entry<Integer, Object[]> rec : w.recommends.entrySet()) {
                if (me.following.containsKey(rec.getKey()) && !me.hiddenLinks.contains(w.id)) {
                    order.merge(w.id, (Long) rec.getValue()[0], Math::max);
                }
            }
        }
        List<Work> list = new ArrayList<>();
        order.entrySet().stream().sorted((a, b) -> Long.compare(b.getValue(), a.getValue()))
                .forEach(e -> list.add(d.works.get(e.getKey())));
        return list;
    }

    static Map<String, Object> worksPage(Store d, Req r, List<Work> list, int viewer) {
        Page<Work> page = new Page<>(list, r, 20);
        List<Map<String, Object>> out = new ArrayList<>();
        User v = d.user(viewer);
        for (Work w : page.items) {
            Map<String, Object> map = Views.work(d, w, viewer);
            // in the following feed a work that a followed user recommended names them
            if (v != null) {
                for (Map.Entry<Integer, Object[]> rec : w.recommends.entrySet()) {
                    User by = d.user(rec.getKey());
                    if (by != null && v.following.containsKey(by.id) && w.userId != viewer) {
                        map.put("recommender", m("id", by.id, "nick", by.nick, "avatar", Oss.url(by.avatar)));
                        map.put("recommendContent", rec.getValue()[1]);
                    }
                }
            }
            out.add(map);
        }
        return ok("works", out, "count", list.size(), "pageIndex", page.next);
    }

    static Work work(Store d, int id, int viewer) {
        Work w = d.works.get(id);
        if (w == null || !visible(d, w, viewer)) {
            throw fail("the work is gone or not shown to you");
        }
        return w;
    }

    private static Work own(Store d, Req r) {
        User me = Accounts.me(d, r);
        Work w = d.works.get(r.i("workId"));
        if (w == null || w.userId != me.id || w.deleted) {
            throw fail("not your work");
        }
        return w;
    }

    private static boolean matches(Work w, String keyword) {
        if (keyword == null || keyword.isEmpty()) {
            return true;
        }
        for (String s : new String[]{w.title, w.realTitle, w.tags}) {
            if (s != null && s.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private static int recommendsLeft(Store d, int userId) {
        long dayStart = System.currentTimeMillis() - System.currentTimeMillis() % 86_400_000L;
        long used = d.works.values().stream().filter(w -> {
            Object[] rec = w.recommends.get(userId);
            return rec != null && (Long) rec[0] >= dayStart;
        }).count();
        return (int) Math.max(0, RECOMMENDS_A_DAY - used);
    }

    static String recommendTypeName(Store d, int id) {
        for (Object[] t : d.recommendTypes) {
            if ((Integer) t[0] == id) {
                return (String) t[1];
            }
        }
        return null;
    }

    // ---- scores ----

    static float average(Map<String, Float> scores) {
        return scores.isEmpty() ? 0 : (float) scores.values().stream().mapToDouble(f -> f).average().orElse(0);
    }

    /** The work's score: the mean of its raters' mean scores. */
    static float score(Work w) {
        return w.scores.isEmpty() ? 0 : (float) w.scores.values().stream().mapToDouble(Works::average).average()
                .orElse(0);
    }
}
