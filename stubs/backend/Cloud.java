// Part of the backend replacement (see Backend): drafts kept in the cloud (each sync a version), watermarks, uploaded
// usage logs, and the records of IM groups (the IM service itself is another stand-in's).
package backend;

import static backend.Backend.fail;
import static backend.Backend.m;
import static backend.Backend.ok;
import static backend.Backend.routes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.Backend.Req;
import backend.Store.Draft;
import backend.Store.ImGroup;
import backend.Store.User;

final class Cloud {

    /** Cloud drafts without VIP (VIP packages name their own); members a group may have. */
    static final int FREE_DRAFTS = 3, GROUP_LIMIT = 200;

    private Cloud() {
    }

    static void register() {
        routes.put("api/draft/getDraft", (d, r) -> {
            User me = Accounts.me(d, r);
            return ok("data", items(d, latest(d, me).values()));
        });
        routes.put("api/draft/syncDraft", (d, r) -> {
            User me = Accounts.me(d, r);
            String uuid = r.s("uuid");
            if (uuid == null || uuid.isEmpty() || r.s("fileUrl") == null) {
                throw fail("the draft has no file");
            }
            Map<String, Draft> latest = latest(d, me);
            int[] pkg = Views.vipPackage(d, Views.vipId(me));
            if (!latest.containsKey(uuid) && latest.size() >= (pkg == null ? FREE_DRAFTS : pkg[5])) {
                throw fail("no room for more drafts in the cloud");
            }
            Draft first = latest.get(uuid);
            Draft x = new Draft();
            x.id = d.next("draft");
            x.userId = me.id;
            x.uuid = uuid;
            x.name = r.s("name");
            x.fileUrl = r.s("fileUrl");
            x.coverUrl = r.s("coverUrl");
            x.coverWidth = r.i("coverWidth");
            x.coverHeight = r.i("coverHeight");
            x.updateTime = System.currentTimeMillis();
            x.createTime = first == null ? x.updateTime : first.createTime;
            d.drafts.put(x.id, x);
            return ok("draftId", x.id);
        });
        routes.put("api/draft/getLog", (d, r) -> {
            User me = Accounts.me(d, r);
            Draft x = d.drafts.get(r.i("draftId"));
            if (x == null || x.userId != me.id) {
                throw fail("no such draft");
            }
            List<Draft> versions = new ArrayList<>();
            for (Draft v : d.drafts.values()) {
                if (v.userId == me.id && v.uuid.equals(x.uuid) && !v.deleted) {
                    versions.add(0, v);
                }
            }
            return ok("data", items(d, versions));
        });
        routes.put("api/draft/delDraft", (d, r) -> {
            User me = Accounts.me(d, r);
            Set<String> uuids = new LinkedHashSet<>();
            for (int id : r.ints("draftId")) {
                Draft x = d.drafts.get(id);
                if (x != null && x.userId == me.id) {
                    uuids.add(x.uuid);
                }
            }
            d.drafts.values().forEach(v -> v.deleted |= v.userId == me.id && uuids.contains(v.uuid));
            return ok();
        });
        routes.put("api/watermark/add", (d, r) -> {
            User me = Accounts.me(d, r);
            Store.Watermark w = new Store.Watermark();
            w.id = d.next("watermark");
            w.userId = me.id;
            w.fileUrl = r.s("fileUrl");
            w.width = r.i("width");
            w.height = r.i("height");
            w.type = r.i("type");
            w.createTime = System.currentTimeMillis();
            d.watermarks.put(w.id, w);
            return ok();
        });
        routes.put("api/watermark/del", (d, r) -> {
            User me = Accounts.me(d, r);
            Store.Watermark w = d.watermarks.get(r.i("waterMarkId"));
            if (w == null || w.userId != me.id) {
                throw fail("no such watermark");
            }
            d.watermarks.remove(w.id);
            return ok();
        });
        routes.put("api/watermark/getList", (d, r) -> {
            User me = Accounts.me(d, r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Watermark w : d.watermarks.values()) {
                if (w.userId == me.id) {
                    list.add(m("id", w.id, "userId", w.userId, "fileUrl", Oss.url(w.fileUrl), "width", w.width,
                            "height", w.height, "type", w.type, "createTime", Store.time(w.createTime)));
                }
            }
            return ok("data", list);
        });
        routes.put("api/log/upload", (d, r) -> {
            d.logs.add(m("userId", r.i("userId"), "type", r.i("type"),
                    "items", r.body.length == 0 ? null : Backend.JSON.readTree(r.body)));
            return ok("userId", r.i("userId"));
        });
        routes.put("api/tim/updateAdmins", (d, r) -> {
            User me = Accounts.me(d, r);
            ImGroup g = ownGroup(d, me, r.s("groupId"));
            g.admins.clear();
            g.admins.addAll(r.ints("admins"));
            return ok();
        });
    }

    /** GET /{versionCode} (UpdateChecker): the latest release; with none published newer, the asking version. */
    static Object appUpdate(Store d, Req r) {
        int asking = Integer.parseInt(r.path);
        boolean newer = d.releaseVersion > asking;
        return m("update_url", newer ? d.releaseUrl : null, "update_content", newer ? d.releaseNotes : "",
                "update_ver_code", Math.max(asking, d.releaseVersion), "update_ver_name", newer ? d.releaseName : null,
                "update_force", newer && d.releaseForced, "update_show_ignore", !(newer && d.releaseForced));
    }

    /** #111001: records a group the user creates (the quota: 1 with VIP, 2 with VIP 3, one more at level 5). */
    static Object createGroup(Store d, Req r) {
        User me = Accounts.me(d, r);
        if (ownedGroups(d, me) >= groupQuota(d, me)) {
            throw fail("no more groups for you");
        }
        String name = r.s("name", "").trim();
        if (name.isEmpty()) {
            throw fail("name the group");
        }
        ImGroup g = new ImGroup();
        g.groupId = "g" + d.next("imGroup");
        g.owner = me.id;
        g.members.add(me.id);
        g.createTime = System.currentTimeMillis();
        d.imGroups.put(g.groupId, g);
        editGroup(g, r);
        Im.createGroup(g.groupId, g.type, g.name, me.id, Oss.url(g.faceUrl), g.introduction);
        return ok();
    }

    /** #111002 */
    static Object updateGroup(Store d, Req r) {
        ImGroup g = ownGroup(d, Accounts.me(d, r), r.s("groupId"));
        editGroup(g, r);
        Im.updateGroup(g.groupId, g.name, Oss.url(g.faceUrl), g.introduction);
        return ok();
    }

    /** #111003 */
    static Object deleteGroup(Store d, Req r) {
        d.imGroups.remove(ownGroup(d, Accounts.me(d, r), r.s("groupId")).groupId);
        Im.dismissGroup(r.s("groupId"));
        return ok();
    }

    /** #111005: groups whose name or id holds the keyword. */
    static Object searchGroups(Store d, Req r) {
        int viewer = Accounts.viewer(d, r);
        String keyword = r.s("keyword", "").trim();
        List<Map<String, Object>> list = new ArrayList<>();
        for (ImGroup g : d.imGroups.values()) {
            if (!keyword.isEmpty() && (g.name.contains(keyword) || g.groupId.equals(keyword))) {
                list.add(m("groupId", g.groupId, "name", g.name, "faceUrl", Oss.url(g.faceUrl),
                        "introduction", g.introduction, "memberCount", g.members.size(), "memberLimit", GROUP_LIMIT,
                        "joined", g.members.contains(viewer)));
            }
        }
        return ok("data", list);
    }

    static int ownedGroups(Store d, User me) {
        return (int) d.imGroups.values().stream().filter(g -> g.owner == me.id).count();
    }

    static int groupQuota(Store d, User me) {
        int[] pkg = Views.vipPackage(d, Views.vipId(me));
        int quota = pkg == null ? 0 : pkg[1] >= 3 ? 2 : 1;
        return quota + (Levels.level(d, me) >= 5 ? 1 : 0);
    }

    private static void editGroup(ImGroup g, Req r) {
        g.name = r.s("name", g.name);
        g.introduction = r.s("introduction", g.introduction);
        g.faceUrl = r.s("faceUrl", g.faceUrl);
        g.type = r.s("type", g.type);
    }

    private static ImGroup ownGroup(Store d, User me, String groupId) {
        ImGroup g = groupId == null ? null : d.imGroups.get(groupId);
        if (g == null || g.owner != me.id) {
            throw fail("not your group");
        }
        return g;
    }

    /** The latest version of each of the user's drafts, by uuid. */
    private static Map<String, Draft> latest(Store d, User me) {
        Map<String, Draft> map = new LinkedHashMap<>();
        for (Draft x : d.drafts.values()) {
            if (x.userId == me.id && !x.deleted) {
                map.put(x.uuid, x);
            }
        }
        return map;
    }

    private static List<Map<String, Object>> items(Store d, Iterable<Draft> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Draft x : list) {
            out.add(m("id", x.id, "uuid", x.uuid, "name", x.name, "fileUrl", Oss.url(x.fileUrl),
                    "coverUrl", Oss.url(x.coverUrl), "coverWidth", x.coverWidth, "coverHeight", x.coverHeight,
                    "createTime", Store.time(x.createTime), "updateTime", Store.time(x.updateTime)));
        }
        return out;
    }
}
