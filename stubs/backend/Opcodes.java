// Part of the backend replacement (see Backend): the requests of NetPresenter (net/param/**). Their path (url()) is
// hidden in the app and blank, so they all reach the base URL; they are told apart by the method and by the names of
// the fields they send (ParamUtil sends every non-null field of the param class; numbers are always there).
package backend;

import static backend.Backend.fail;
import static backend.Backend.m;
import static backend.Backend.ok;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.Backend.Handler;
import backend.Backend.Req;
import backend.Store.User;

final class Opcodes {

    /** A request form: GET or POST, its field names (a trailing ? marks one that may be left out), its handler. */
    private static final class Form {
        final boolean get;
        final Set<String> required = new HashSet<>();
        final Set<String> all = new HashSet<>();
        final Handler handler;

        Form(boolean get, String fields, Handler handler) {
            this.get = get;
            this.handler = handler;
            for (String f : fields.split(" ")) {
                if (f.isEmpty()) {
                    continue;
                }
                boolean optional = f.endsWith("?");
                String name = optional ? f.substring(0, f.length() - 1) : f;
                all.add(name);
                if (!optional) {
                    required.add(name);
                }
            }
        }
    }

    private static final List<Form> forms = new ArrayList<>();

    private static void get(String fields, Handler h) {
        forms.add(new Form(true, fields, h));
    }

    private static void post(String fields, Handler h) {
        forms.add(new Form(false, fields, h));
    }

    static {
        // ---- GET ----
        get("", (d, r) -> Works.recommendTypes(d)); // #0 (also #106001, which nothing sends)
        // #100002 #100005 #106011 #111006 #112001 #112003 #113001 #113002 send the same field: one reply
        get("userId", Opcodes::userInfo);
        get("userId factionId", Topics::detail); // #101003
        get("userId type pageNo factionId pageIndex?", Topics::works); // #101004
        get("userId pageNo keyword pageIndex", Topics::search); // #101011
        get("userId pageNo level", Topics::mine); // #101012
        get("userId pageNo factionId keyword", Topics::members); // #101017
        get("userId factionId pageNo", Topics::notices); // #101022
        get("userId targetValue targetType pageNo orderType", Works::commentList); // #103001
        get("userId targetType targetValue pageNo mainFloorId", Works::replyList); // #103004
        get("userId targetValue targetType pageNo", Works::commentsByUser); // #103008
        get("userId targetUserId pageNo content?", Social::searchMembers); // #104001, #104002
        get("userId pageNo pageSize content?", Social::searchUsers); // #104003
        get("userId typeId pageNo pageSize pageIndex?", Works::byRecommendType); // #105002
        get("userId keyword? orderType pageNo", Ideas::list); // #106006
        get("userId keyword? pageNo status", Ideas::auditList); // #106008
        get("userId keyword? pageNo status typeId", Ideas::list); // #106002
        get("workId userId", Albums::list); // #107001
        get("userId albumId", Albums::pages); // #107004
        // #107008 and #109001 send the same fields, and their replies don't fit one another: the subscribed albums
        // (two screens) answer; MedalActivity's list gets them too
        get("userId pageNo", Albums::subscribed);
        get("merchantId userId pageNo pageSize", Wallet::products); // #110001

        // ---- POST ----
        post("userId", Opcodes::moneyInfo); // #102001, #100006 (the same field)
        post("tokenId userId deviceId?", Accounts::deleteDevice); // #100003
        post("userId oldPhone? oldCode? newPhone newCode? newZone?", Accounts::bindPhone); // #100001
        post("userId phone? zone? code pwd", Accounts::resetPayPassword); // #100004
        post("userId name description? coverUrl?", Topics::create); // #101001
        post("userId factionId name description? coverUrl?", Topics::update); // #101002
        post("userId factionId", Topics::joinOrLeave); // #101005, #101006
        post("userId factionWorkId factionId", Topics::feature); // #101007, #101009, #101010
        post("userId factionWorkId action factionId", Topics::pinWork); // #101008
        post("userId factionId willBeAdminId", Topics::upgrade); // #101013
        post("userId factionId normalUserId", Topics::downgrade); // #101014
        post("userId factionId outUserId", Topics::removeMember); // #101015
        post("userId factionId creatorId", Topics::transfer); // #101016
        post("userId action factionId", Topics::pinTopic); // #101018
        post("userId factionId title content? isTop", Topics::addNotice); // #101019
        post("userId noticeId title content? isTop", Topics::updateNotice); // #101020
        post("userId noticeId", Topics::deleteNotice); // #101021
        post("userId pageNo", Opcodes::walletLists); // #102002, #102003 (the same fields)
        post("userId wallet payPwd? type amount aliPayAccount? realName?", Wallet::withdraw); // #102004
        post("userId vipId toUserId pwd?", Wallet::payVip); // #102005
        post("userId giftId workId words? pwd?", Wallet::giveGift); // #102006
        post("userId vipId toUserId type", Wallet::vipOrder); // #102007
        post("userId workId targetValue targetType", Opcodes::praiseComment); // #103002, #103003
        post("userId targetValue targetType commentId actionType", Works::pinComment); // #103005
        post("userId targetType targetValue distinct limit", Works::drawCommenters); // #103006
        post("userId tags? title? status", Works::publishDrawResult); // #103007
        post("userId workId recommendContent?", Works::sendToFans); // #105001
        String idea = "userId draftId? name summary? fullContent? content? draftUrl? coverUrl? isActive activeStartTime?"
                + " activeEndTime?";
        post(idea, Ideas::save); // #106003
        post(idea + " ideaId", Ideas::save); // #106010
        // #106004 #106005 #106007 send the same fields: the detail answers (it reads as a plain success too)
        post("ideaId userId", Ideas::detail);
        post("ideaId orderType pageNo userId", Ideas::works); // #106009
        post("userId albumId", Albums::deleteOrSubscribe); // #107002, #107005, #107006
        post("userId albumId action", Albums::pin); // #107003
        post("type workId content? userId", Albums::pushDanmu); // #107009
        post("userId type pageNo workId", Albums::danmuList); // #107010
        post("userId albumId barrageId", Albums::deleteDanmu); // #107011
        post("userId token? coin msg? pwd? toUserId", Wallet::sendBonus); // #108001
        post("userId bonusId", Wallet::openBonus); // #108002
        post("userId productId", Wallet::deleteProduct); // #110002
        post("name introduction? faceUrl? type? userId", Cloud::createGroup); // #111001
        post("userId groupId name introduction? faceUrl?", Cloud::updateGroup); // #111002
        post("groupId userId", Cloud::deleteGroup); // #111003
        post("keyword userId", Cloud::searchGroups); // #111005
        post("userId factionId minLimitLevel needSubsribe", Topics::contributeSetting); // #112002
    }

    private Opcodes() {
    }

    static Object dispatch(Store d, Req r) throws Exception {
        Set<String> names = new HashSet<>(r.params.keySet());
        names.remove("");
        for (Form f : forms) {
            if (f.get == r.isGet() && names.containsAll(f.required) && f.all.containsAll(names)) {
                return f.handler.handle(d, r);
            }
        }
        throw fail("unknown request: " + (r.isGet() ? "GET " : "POST ") + names);
    }

    /**
     * The GET requests that send only userId: security info (#100005), the level today (#112001) and its queue
     * (#112003), the VIP exchange status (#113001) and the idea check (#106011) share one data object; the device
     * list (#100002), the group count (#111006) and the VIP exchange (#113002) expect another type of data and
     * can't be answered on this path.
     */
    private static Object userInfo(Store d, Req r) {
        User me = Accounts.me(d, r);
        Map<String, Object> data = new LinkedHashMap<>(Accounts.security(me));
        data.putAll(Levels.today(d, me));
        data.putAll(m("myIndex", 0, "runIndex", 0));
        data.putAll(Wallet.exchangeStatus(d, me));
        return ok("data", data);
    }

    /** #102001 (money) and #100006 (unbinding WeChat, which is not done on this path) share one data object. */
    private static Object moneyInfo(Store d, Req r) {
        User me = Accounts.me(d, r);
        Map<String, Object> data = new LinkedHashMap<>(Wallet.checkMoney(d, me));
        data.putAll(Accounts.security(me));
        return ok("data", data);
    }

    /** #102002 (gift givers) and #102003 (withdrawals) share one list: the givers, then the withdrawals. */
    private static Object walletLists(Store d, Req r) {
        User me = Accounts.me(d, r);
        List<Map<String, Object>> list = new ArrayList<>(Wallet.givers(d, r, me));
        list.addAll(Wallet.withdrawals(d, r, me));
        return ok("data", list);
    }

    /** #103002 / #103003 (the same fields): praises the comment, or takes the praise back when given. */
    private static Object praiseComment(Store d, Req r) {
        User me = Accounts.me(d, r);
        boolean praised = d.praisesOf(2, r.i("targetValue")).contains(me.id);
        return Works.praiseComment(d, r, !praised);
    }
}
