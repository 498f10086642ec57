// Part of the backend replacement (see Backend): albums (pages from works or imported pictures), subscribing and
// pinning them, and the danmaku (bullet comments) on their pages.
package backend;

import static backend.Backend.fail;
import static backend.Backend.m;
import static backend.Backend.ok;
import static backend.Backend.routes;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import backend.Backend.Page;
import backend.Backend.Req;
import backend.Store.Album;
import backend.Store.AlbumPage;
import backend.Store.User;
import backend.Store.Work;

final class Albums {

    /** Album status: public, private. */
    static final int PUBLIC = 1, PRIVATE = 3;

    private Albums() {
    }

    static void register() {
        routes.put("api/album/add", (d, r) -> {
            User me = Accounts.me(d, r);
            Album a;
            if (r.i("albumId") > 0) {
                a = own(d, me, r.i("albumId"));
            } else {
                a = new Album();
                a.id = d.next("album");
                a.userId = me.id;
                a.createTime = System.currentTimeMillis();
                d.albums.put(a.id, a);
            }
            String name = r.s("albumName", a.name);
            if (name == null || name.trim().isEmpty()) {
                throw fail("name the album");
            }
            a.name = name.trim();
            a.introduction = r.s("introduction", a.introduction);
            a.scanMode = r.i("scanMode", a.scanMode);
            a.theme = r.i("theme", a.theme);
            a.status = r.i("status", a.status == 0 ? PUBLIC : a.status);
            a.picUrl = r.s("picUrl", a.picUrl);
            a.lastUpdate = System.currentTimeMillis();
            return ok("data", a.id);
        });
        routes.put("api/album/addWorkToAlbum", (d, r) -> {
            User me = Accounts.me(d, r);
            Work w = d.works.get(r.i("workId"));
            if (w == null || w.userId != me.id) {
                throw fail("not your work");
            }
            setWorkAlbums(d, me, w, r.ints("albumId"));
            return ok();
        });
        routes.put("api/album/addWorksToOneAlbumV2", (d, r) -> {
            User me = Accounts.me(d, r);
            Album a = own(d, me, r.i("albumId"));
            JsonNode list = Backend.JSON.readTree(r.body);
            List<AlbumPage> pages = new ArrayList<>();
            for (JsonNode n : list) {
                int workId = n.path("workId").asInt();
                Work w = d.works.get(workId);
                if (workId > 0 && (w == null || w.userId != me.id)) {
                    throw fail("not your work: " + workId);
                }
                AlbumPage p = a.pages.stream().filter(x -> workId > 0 ? x.workId == workId
                        : x.workId == 0 && x.imgPath != null && x.imgPath.equals(key(n.path("imgPath").asText())))
                        .findFirst().orElse(null);
                if (p == null) {
                    p = page(d, w, key(n.path("imgPath").asText(null)), n.path("width").asInt(),
                            n.path("height").asInt());
                    p.type = n.path("type").asInt();
                }
                pages.add(p);
            }
            a.pages.clear();
            a.pages.addAll(pages);
            a.lastUpdate = System.currentTimeMillis();
            return ok();
        });
        routes.put("api/album/getWorksByAlbumIdWithUserInfo", Albums::pages);
    }

    /** The album's pages with its author (api/album/getWorksByAlbumIdWithUserInfo, #107004). */
    static Object pages(Store d, Req r) {
        int viewer = Accounts.viewer(d, r);
        Album a = visible(d, r.i("albumId"), viewer);
        List<Map<String, Object>> works = new ArrayList<>();
        for (AlbumPage p : a.pages) {
            Work w = d.works.get(p.workId);
            if (p.workId > 0 && (w == null || !Works.visible(d, w, viewer))) {
                continue;
            }
            works.add(m("id", p.workId, "rid", p.id, "createTime", Store.time(p.createTime),
                    "workCreateTime", w == null ? null : Store.time(w.createTime),
                    "tags", w == null ? p.tags : w.tags, "width", p.width, "height", p.height,
                    "imgPath", Oss.url(p.imgPath), "content", w == null ? p.content : w.title, "type", p.type,
                    "pic", w == null ? null : Views.picture(w), "showBarAndDesc", false, "selected", false));
        }
        User v = d.user(viewer);
        boolean subscribed = v != null && v.subscribedAlbums.contains(a.id);
        return ok("data", m("user", Views.baseUser(d, a.userId, viewer), "works", works,
                "isSubscribed", subscribed, "subscribed", subscribed));
    }

    /** #107001: a user's albums, pinned first, then the latest; private ones only for the author. */
    static Object list(Store d, Req r) {
        int viewer = Accounts.viewer(d, r);
        int owner = r.i("userId");
        List<Album> list = new ArrayList<>();
        for (Album a : d.albums.values()) {
            if (a.userId == owner && (a.status != PRIVATE || owner == viewer)) {
                list.add(a);
            }
        }
        list.sort(Comparator.comparingInt((Album a) -> -a.topSeq).thenComparingLong(a -> -a.lastUpdate));
        return ok("dataType", "album", "data", views(d, list, viewer));
    }

    /** #107002 / #107005 / #107006 (they send the same fields): the author deletes the album, others
     * subscribe to it or, when subscribed, unsubscribe. */
    static Object deleteOrSubscribe(Store d, Req r) {
        User me = Accounts.me(d, r);
        Album a = visible(d, r.i("albumId"), me.id);
        if (a.userId == me.id) {
            d.albums.remove(a.id);
            d.users.values().forEach(u -> u.subscribedAlbums.remove(a.id));
        } else if (!me.subscribedAlbums.remove(a.id)) {
            me.subscribedAlbums.add(a.id);
        }
        return ok();
    }

    /** #107003: pins the author's album (action 1) or unpins it. */
    static Object pin(Store d, Req r) {
        User me = Accounts.me(d, r);
        Album a = own(d, me, r.i("albumId"));
        int top = d.albums.values().stream().filter(x -> x.userId == me.id).mapToInt(x -> x.topSeq).max().orElse(0);
        a.topSeq = r.i("action") == 1 ? top + 1 : 0;
        return ok();
    }

    /** #107008: the albums the user subscribed to, the latest first. */
    static Object subscribed(Store d, Req r) {
        int viewer = Accounts.viewer(d, r);
        User u = d.user(r.i("userId"));
        List<Album> list = new ArrayList<>();
        if (u != null) {
            for (int id : u.subscribedAlbums) {
                Album a = d.albums.get(id);
                if (a != null && (a.status != PRIVATE || a.userId == viewer)) {
                    list.add(0, a);
                }
            }
        }
        return ok("data", views(d, new Page<>(list, r, 20).items, viewer));
    }

    /** #107009: a danmaku on a page (type, workId as the page names it). */
    static Object pushDanmu(Store d, Req r) {
        User me = Accounts.me(d, r);
        String content = r.s("content", "").trim();
        if (content.isEmpty()) {
            throw fail("write something first");
        }
        Store.Danmu x = new Store.Danmu();
        x.id = d.next("danmu");
        x.userId = me.id;
        x.type = r.i("type");
        x.workId = Long.parseLong(r.s("workId", "0"));
        x.content = content;
        x.createTime = System.currentTimeMillis();
        d.danmus.put(x.id, x);
        return ok("data", x.id);
    }

    /** #107010: the danmaku of a page, oldest first. */
    static Object danmuList(Store d, Req r) {
        int viewer = Accounts.viewer(d, r);
        long workId = Long.parseLong(r.s("workId", "0"));
        List<Store.Danmu> list = new ArrayList<>();
        for (Store.Danmu x : d.danmus.values()) {
            if (x.type == r.i("type") && x.workId == workId) {
                list.add(x);
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Danmu x : new Page<>(list, r, 50).items) {
            out.add(m("id", x.id, "userId", x.userId, "content", x.content, "user", Views.baseUser(d, x.userId, viewer)));
        }
        return ok("data", out, "pageNo", r.i("pageNo", 1));
    }

    /** #107011: its author, or the album's, deletes a danmaku. */
    static Object deleteDanmu(Store d, Req r) {
        User me = Accounts.me(d, r);
        Store.Danmu x = d.danmus.get(r.i("barrageId"));
        Album a = d.albums.get(r.i("albumId"));
        if (x == null || (x.userId != me.id && (a == null || a.userId != me.id))) {
            throw fail("not your danmaku");
        }
        d.danmus.remove(x.id);
        return ok();
    }

    /** Puts the work into the author's albums that are listed and takes it out of the others. */
    static void setWorkAlbums(Store d, User me, Work w, List<Integer> albumIds) {
        for (Album a : d.albums.values()) {
            if (a.userId != me.id) {
                continue;
            }
            boolean has = a.pages.stream().anyMatch(p -> p.workId == w.id);
            if (albumIds.contains(a.id) && !has) {
                a.pages.add(page(d, w, w.imgPath, w.width, w.height));
                a.lastUpdate = System.currentTimeMillis();
            } else if (!albumIds.contains(a.id) && has) {
                a.pages.removeIf(p -> p.workId == w.id);
            }
        }
    }

    private static AlbumPage page(Store d, Work w, String imgPath, int width, int height) {
        AlbumPage p = new AlbumPage();
        p.id = d.next("albumPage");
        p.workId = w == null ? 0 : w.id;
        p.imgPath = w == null ? imgPath : w.imgPath;
        p.width = w == null ? width : w.width;
        p.height = w == null ? height : w.height;
        p.type = w == null ? 0 : w.targetType;
        p.createTime = System.currentTimeMillis();
        return p;
    }

    /** The object key of a picture the app names by its URL (as this server gave it) or by its key. */
    private static String key(String path) {
        String prefix = Oss.prefix();
        return path != null && path.startsWith(prefix) ? path.substring(prefix.length()) : path;
    }

    private static List<Map<String, Object>> views(Store d, List<Album> list, int viewer) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Album a : list) {
            out.add(Views.album(d, a, viewer));
        }
        return out;
    }

    private static Album own(Store d, User me, int id) {
        Album a = d.albums.get(id);
        if (a == null || a.userId != me.id) {
            throw fail("not your album");
        }
        return a;
    }

    private static Album visible(Store d, int id, int viewer) {
        Album a = d.albums.get(id);
        if (a == null || (a.status == PRIVATE && a.userId != viewer)) {
            throw fail("no such album");
        }
        return a;
    }
}
