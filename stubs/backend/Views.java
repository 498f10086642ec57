// Part of the backend replacement (see Backend): how its records are shown, with the JSON names of the app's model
// classes (BaseUser, HHUser, LoginUser, Work, Comment, TopicBean.DataBean, PaintAlbum, DrawIdea, ...).
package backend;

import static backend.Backend.m;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import backend.Store.Album;
import backend.Store.Comment;
import backend.Store.Idea;
import backend.Store.Session;
import backend.Store.Topic;
import backend.Store.User;
import backend.Store.Work;

/**
 * Turns Store records into maps keyed by the client's JSON field names, each built with Backend.m.
 * The views build on one another: hhUser extends baseUser, loginUser extends hhUser, and work
 * embeds the user, topic, album and idea views. Counts such as likes, comments, gifts, members,
 * works and unread works are worked out on each call by scanning the Store's collections. Fields
 * that depend on the viewer, such as nick alias, block and mask state, pinned topics and album
 * subscription, are read from the viewer's own User record. When that record is missing, those
 * fields fall back to null, 0 or false.
 */
final class Views {

    private Views() {
    }

    static int vipId(User u) {
        return u.vipExpire > System.currentTimeMillis() ? u.vipId : 0;
    }

    static int[] vipPackage(Store d, int vipId) {
        for (int[] p : d.vipPackages) {
            if (p[0] == vipId) {
                return p;
            }
        }
        return null;
    }

    /** 0 none, 1 the viewer follows the user, 2 both follow each other, 3 the user follows the viewer. */
    static int followState(Store d, User u, int viewerId) {
        User v = d.user(viewerId);
        boolean mine = v != null && v.following.containsKey(u.id);
        boolean theirs = u.following.containsKey(viewerId);
        return mine && theirs ? 2 : mine ? 1 : theirs ? 3 : 0;
    }

    /** Profile entries: all but the youth password for the user, the privacy switches (5-9) for others. */
    static List<Map<String, Object>> profile(User u, boolean self) {
        List<Map<String, Object>> list = new ArrayList<>();
        u.ext.forEach((type, val) -> {
            if (self ? type != 16 : type >= 5 && type <= 9) {
                list.add(m("type", type, "val", val));
            }
        });
        return list;
    }

    static Map<String, Object> baseUser(Store d, User u, int viewerId) {
        if (u == null) {
            return null;
        }
        User v = d.user(viewerId);
        String alias = v == null ? null : v.alias.get(u.id);
        return m("id", u.id, "nick", alias != null && !alias.isEmpty() ? alias : u.nick, "realName", u.nick,
                "avatar", Oss.url(u.avatar), "sex", u.sex, "level", Levels.level(d, u), "vipId", vipId(u),
                "certificationSig", 0, "isFollow", followState(d, u, viewerId),
                "isBlack", v != null && v.black.contains(u.id) ? 1 : 0,
                "maskState", v == null ? 0 : v.mask.getOrDefault(u.id, 0), "profile", profile(u, u.id == viewerId));
    }

    static Map<String, Object> baseUser(Store d, int userId, int viewerId) {
        return baseUser(d, d.user(userId), viewerId);
    }

    static List<Map<String, Object>> users(Store d, List<Integer> ids, int viewerId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int id : ids) {
            if (d.user(id) != null) {
                list.add(baseUser(d, id, viewerId));
            }
        }
        return list;
    }

    static Map<String, Object> hhUser(Store d, User u, int viewerId) {
        Map<String, Object> map = baseUser(d, u, viewerId);
        boolean self = u.id == viewerId;
        int vip = vipId(u);
        int[] pkg = vipPackage(d, vip);
        List<Map<String, Object>> gifts = new ArrayList<>();
        int giftCount = 0;
        for (int i = d.gifts.size() - 1; i >= 0; i--) {
            Store.GiftRecord g = d.gifts.get(i);
            if (g.toUserId == u.id) {
                giftCount++;
                if (gifts.size() < 10) {
                    gifts.add(giftItem(d, g, viewerId));
                }
            }
        }
        map.putAll(m("createTime", Store.time(u.createTime), "addr", u.addr, "instruction", u.instruction,
                "phone", self ? u.phone : null, "zone", u.zone, "backgroundUrl", Oss.url(u.backgroundUrl),
                "srcType", u.wxOpenid != null && u.phone == null ? 3 : 1,
                "fansCount", d.fansOf(u.id).size(), "attentionCount", u.following.size(),
                "worksCount", Works.visibleWorks(d, u.id, viewerId, -1).size(),
                "factionCount", (int) d.topics.values().stream().filter(t -> t.members.containsKey(u.id)).count(),
                "paintAlbumCount", (int) d.albums.values().stream().filter(a -> a.userId == u.id).count(),
                "giftCount", giftCount, "medalGettedCount", Levels.medals(d, u, true).size(), "isFrost", u.frost,
                "identityLevel", u.identityLevel, "vipLevel", pkg == null ? 0 : pkg[1],
                "vipStartTime", vip > 0 ? Store.time(u.vipStart) : null,
                "vipExpireTime", vip > 0 ? Store.time(u.vipExpire) : null,
                "vipPackage", pkg == null ? null : vipPackageView(pkg), "gifts", gifts,
                "medal", Levels.medals(d, u, true)));
        return map;
    }

    static Map<String, Object> vipPackageView(int[] p) {
        return m("id", p[0], "name", "VIP " + p[1], "vipLevel", p[1], "multiPic", p[7]);
    }

    /** The signed-in user with the session token (LoginUser). */
    static Map<String, Object> loginUser(Store d, User u, Session s) {
        Map<String, Object> map = hhUser(d, u, u.id);
        map.put("status", 1);
        if (s != null) {
            map.put("tokeninfo", m("token", s.token, "refreshToken", s.token,
                    "overtime", Store.time(s.createTime + 30L * 24 * 3600 * 1000), "loginType", s.loginType));
        }
        return map;
    }

    static Map<String, Object> giftItem(Store d, Store.GiftRecord g, int viewerId) {
        return m("id", g.id, "giftId", g.giftId, "words", g.words, "createTime", Store.time(g.createTime),
                "user", baseUser(d, g.fromUserId, viewerId));
    }

    static Map<String, Object> picture(Work w) {
        String img = Oss.url(w.imgPath);
        return m("imgPath", img, "orgPath", img, "orgWmPath", img, "noWmPath", img,
                "videoPath", Oss.url(w.videoPath), "filePath", Oss.url(w.filePath), "width", w.width,
                "height", w.height, "coverWidth", w.coverWidth, "coverHeight", w.coverHeight,
                "totalLineCount", w.totalLineCount, "animFrameCount", w.animFrameCount, "paintVer", w.paintVer);
    }

    static Map<String, Object> work(Store d, Work w, int viewerId) {
        List<Map<String, Object>> pics = new ArrayList<>();
        for (Object[] p : w.pics) {
            String url = Oss.url((String) p[0]);
            pics.add(m("imgPath", url, "thumbImagePath", url, "width", p[1], "height", p[2],
                    "thumbWidth", p[1], "thumbHeight", p[2]));
        }
        List<Map<String, Object>> factions = new ArrayList<>();
        StringJoiner factionIds = new StringJoiner(",");
        for (int id : w.factionIds) {
            Topic t = d.topics.get(id);
            if (t != null) {
                factions.add(topic(d, t, viewerId, false));
                factionIds.add(String.valueOf(id));
            }
        }
        List<Map<String, Object>> albums = new ArrayList<>();
        for (Album a : d.albums.values()) {
            if (a.pages.stream().anyMatch(p -> p.workId == w.id)) {
                albums.add(album(d, a, viewerId));
            }
        }
        List<Map<String, Object>> painters = new ArrayList<>();
        for (int id : w.painters) {
            Map<String, Object> u = baseUser(d, id, viewerId);
            if (u != null) {
                u.put("paintCount", 0);
                painters.add(u);
            }
        }
        Object[] rec = w.recommends.get(viewerId);
        int likes = d.praisesOf(1, w.id).size();
        int comments = Works.commentsOf(d, 1, w.id).size();
        int giftCount = (int) d.gifts.stream().filter(g -> g.workId == w.id).count();
        Map<String, Float> mine = w.scores.get(viewerId);
        return m("id", w.id, "userId", w.userId, "user", baseUser(d, w.userId, viewerId), "targetType", w.targetType,
                "status", w.status, "content", w.title, "realTitle", w.realTitle, "tags", w.tags,
                "factionIds", factionIds.toString(), "createTime", Store.time(w.createTime),
                "pic", w.imgPath == null && w.filePath == null ? null : picture(w), "pics", pics, "faction", factions,
                "albums", albums, "multiPainter", painters,
                "idea", w.ideaId > 0 && d.ideas.containsKey(w.ideaId) ? idea(d, d.ideas.get(w.ideaId), viewerId) : null,
                "recommend", w.recommendType > 0 ? m("recommendType", w.recommendType,
                        "recommendTypeName", Works.recommendTypeName(d, w.recommendType),
                        "recommendStyle", w.recommendStyle, "recommendState", w.recommendState,
                        "hasRecommended", rec != null) : null,
                "recommendContent", rec == null ? null : rec[1], "recommendType", w.recommendType,
                "likeCount", likes, "commentCount", comments, "giftCount", giftCount,
                "hotPoint", likes + 2 * comments + 3 * giftCount + w.collects.size(),
                "isLike", d.praisesOf(1, w.id).contains(viewerId) ? 1 : 0,
                "isCollect", w.collects.containsKey(viewerId) ? 1 : 0, "noScreenshot", w.noScreenshot,
                "isMultiPaint", w.painters.size() > 1, "isToped", w.topTime > 0, "isBoutique", false,
                "scoreMine", mine == null ? 0f : Works.average(mine), "scoreActual", Works.score(w));
    }

    static List<Map<String, Object>> works(Store d, List<Work> list, int viewerId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Work w : list) {
            out.add(work(d, w, viewerId));
        }
        return out;
    }

    static Map<String, Object> commentBase(Store d, Comment c, int viewerId) {
        return m("id", c.id, "userId", c.userId, "user", baseUser(d, c.userId, viewerId),
                "repliedUser", c.repliedUserId > 0 ? baseUser(d, c.repliedUserId, viewerId) : null,
                "content", c.content, "createTime", Store.time(c.createTime), "targetType", c.targetType,
                "targetValue", c.targetValue, "mainFloorId", c.mainFloorId);
    }

    static Map<String, Object> comment(Store d, Comment c, int viewerId) {
        Map<String, Object> map = commentBase(d, c, viewerId);
        List<Comment> replies = Works.replies(d, c.id);
        List<Map<String, Object>> children = new ArrayList<>();
        for (Comment r : replies.subList(0, Math.min(3, replies.size()))) {
            children.add(commentBase(d, r, viewerId));
        }
        map.putAll(m("children", children, "repliedCount", replies.size(),
                "praiseCount", d.praisesOf(2, c.id).size(), "isPraised", d.praisesOf(2, c.id).contains(viewerId),
                "isHide", c.hidden, "topSeq", c.topSeq));
        return map;
    }

    /** The viewer's level in a topic: 3 creator, 2 admin, 1 member, 0 none. */
    static int topicLevel(Topic t, int userId) {
        return t.creator == userId ? 3 : t.admins.contains(userId) ? 2 : t.members.containsKey(userId) ? 1 : 0;
    }

    static Map<String, Object> topic(Store d, Topic t, int viewerId, boolean full) {
        StringJoiner admins = new StringJoiner(",");
        t.admins.forEach(a -> admins.add(String.valueOf(a)));
        User v = d.user(viewerId);
        long workCount = d.topicWorks.values().stream().filter(tw -> tw.topicId == t.id
                && d.works.containsKey(tw.workId) && !d.works.get(tw.workId).deleted).count();
        Long joined = t.members.get(viewerId);
        long unread = joined == null ? 0 : d.topicWorks.values().stream()
                .filter(tw -> tw.topicId == t.id && tw.time > joined).count();
        Map<String, Object> map = m("id", t.id, "name", t.name, "description", t.description,
                "coverUrl", Oss.url(t.coverUrl), "creator", t.creator, "admins", admins.toString(), "type", t.type,
                "status", t.status, "orderSeq", t.orderSeq, "defaultTab", t.defaultTab,
                "level", topicLevel(t, viewerId), "minLimitLevel", t.minLimitLevel, "needSubsribe", t.needSubscribe,
                "memberCount", t.members.size(), "workCount", (int) workCount, "readCount", t.readCount,
                "unreadCount", (int) unread, "isToped", v != null && v.pinnedTopics.containsKey(t.id),
                "isBoutique", false);
        if (full) {
            List<Map<String, Object>> notices = new ArrayList<>();
            d.notices.values().stream().filter(n -> n.topicId == t.id)
                    .sorted(Comparator.comparingInt((Store.Notice n) -> -n.isTop).thenComparingLong(n -> -n.editTime))
                    .forEach(n -> notices.add(notice(n)));
            map.put("notices", notices);
            map.put("members", users(d, new ArrayList<>(t.members.keySet()).subList(0, Math.min(10,
                    t.members.size())), viewerId));
        }
        return map;
    }

    static Map<String, Object> notice(Store.Notice n) {
        return m("id", n.id, "factionId", n.topicId, "title", n.title, "content", n.content, "clickUrl", n.clickUrl,
                "editTime", Store.time(n.editTime), "isTop", n.isTop);
    }

    static Map<String, Object> album(Store d, Album a, int viewerId) {
        User v = d.user(viewerId);
        boolean joined = v != null && v.subscribedAlbums.contains(a.id);
        return m("id", a.id, "albumName", a.name, "introduction", a.introduction, "scanMode", a.scanMode,
                "theme", a.theme, "userId", a.userId, "createTime", Store.time(a.createTime),
                "picUrl", Oss.url(a.picUrl), "status", a.status,
                "commentCount", (int) d.danmus.values().stream().filter(x -> x.type == 2 && x.workId == a.id).count(),
                "lastUpdateTime", Store.time(a.lastUpdate), "topSeq", a.topSeq, "isToped", a.topSeq > 0,
                "isJoined", joined, "joined", joined, "user", baseUser(d, a.userId, viewerId));
    }

    static Map<String, Object> idea(Store d, Idea i, int viewerId) {
        long works = d.works.values().stream().filter(w -> w.ideaId == i.id && !w.deleted).count();
        return m("id", i.id, "userId", i.userId, "status", i.status, "name", i.name, "summary", i.summary,
                "content", i.content, "fullContent", i.fullContent, "coverUrl", Oss.url(i.coverUrl),
                "draftId", i.draftId, "draftUrl", Oss.url(i.draftUrl), "isActive", i.isActive,
                "activeStartTime", i.activeStartTime, "activeEndTime", i.activeEndTime,
                "createTime", Store.time(i.createTime), "workCount", (int) works,
                "user", baseUser(d, i.userId, viewerId));
    }
}
