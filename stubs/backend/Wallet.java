// Part of the backend replacement (see Backend): coins, gifts, VIP and red packets. Charging makes an order that stays
// unpaid: the pay channels can't be had, and only a test marks an order paid (Backend.markOrderPaid). Spending coins
// (gifts, VIP, red packets) and withdrawing gift income are real.
package backend;

import static backend.Backend.fail;
import static backend.Backend.m;
import static backend.Backend.ok;
import static backend.Backend.routes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import backend.Backend.Page;
import backend.Backend.Req;
import backend.Store.Bonus;
import backend.Store.Order;
import backend.Store.User;
import backend.Store.Work;

final class Wallet {

    /** Largest custom charge in coins; red packet lifetime; free flowers a day without VIP. */
    static final int MAX_CHARGE_COINS = 5000, FREE_FLOWERS = 1;
    static final long BONUS_LIFE = 24L * 3600 * 1000;

    private Wallet() {
    }

    static void register() {
        routes.put("api/wallet/getUserBalance", (d, r) -> ok("wallet", wallet(Accounts.me(d, r))));
        routes.put("api/wallet/info", (d, r) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (int[] p : d.coinPackages) {
                list.add(m("packageId", p[0], "rmbPrice", p[1], "worldCoinPrice", p[2]));
            }
            return ok("data", list);
        });
        routes.put("api/wallet/getPayItems", (d, r) -> {
            User me = Accounts.me(d, r);
            List<Store.PayItem> list = new ArrayList<>();
            for (Store.PayItem p : d.payItems) {
                if (p.userId == me.id) {
                    list.add(0, p);
                }
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Store.PayItem p : new Page<>(list, r, 20).items) {
                out.add(m("id", p.id, "targetValue", p.coins, "description", p.description,
                        "createTime", Store.time(p.createTime)));
            }
            return ok("count", list.size(), "items", out);
        });
        routes.put("api/wallet/chargeCheckToken", (d, r) -> {
            User me = Accounts.me(d, r);
            Order o = order(d, me, "charge");
            int[] pkg = d.coinPackages.stream().filter(p -> p[0] == r.i("packageId")).findFirst().orElse(null);
            if (pkg != null) {
                o.packageId = pkg[0];
                o.amount = pkg[1] * 100; // in cents, as the app sends it
                o.coin = pkg[2];
            } else {
                o.coin = r.i("coin");
                o.amount = r.i("amount");
                if (o.coin < 1 || o.coin > MAX_CHARGE_COINS || o.amount < 1) {
                    d.orders.remove(o.id);
                    throw fail("charge 1 to " + MAX_CHARGE_COINS + " coins");
                }
            }
            o.chargeType = r.i("chargeType");
            return ok("order", orderView(o));
        });
        routes.put("api/wallet/queryOrder", (d, r) -> {
            User me = Accounts.me(d, r);
            Order o = d.orders.get(r.i("orderId"));
            if (o == null || o.userId != me.id) {
                throw fail("no such order");
            }
            return ok("order", orderView(o));
        });
        routes.put("api/order/pay", (d, r) -> {
            User me = Accounts.me(d, r);
            Order o = d.orders.get(r.i("orderId"));
            if (o == null || o.userId != me.id || o.status != 0 || !"vip".equals(o.kind)) {
                throw fail("no such unpaid order");
            }
            int[] pkg = Views.vipPackage(d, o.vipId);
            spend(d, me, r.s("pwd"), pkg[3], "VIP");
            o.status = 1;
            grantVip(d, d.user(o.toUserId), pkg);
            return ok();
        });
        routes.put("api/gift/getFreeGiftStatus", (d, r) -> {
            User u = d.user(r.i("senderId"));
            if (u == null) {
                throw fail("no such user");
            }
            return ok("todayLastCount", freeLeft(d, u), "wallet", wallet(u));
        });
        routes.put("api/vip/info", (d, r) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (int[] p : d.vipPackages) {
                list.add(m("vipId", p[0], "vipLevel", p[1], "howManyMonth", p[2], "worldCoinPrice", p[3],
                        "orgWorldCoinPrice", p[4], "draftCount", p[5], "freeFlower", p[6], "multiPic", p[7],
                        "menuContent", "", "selected", p == d.vipPackages.get(0)));
            }
            return ok("data", list);
        });
        routes.put("api/bonus/searchStatus", (d, r) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (int id : r.ints("bonusId")) {
                Bonus b = d.bonuses.get(id);
                if (b != null) {
                    expire(d, b);
                    list.add(m("id", b.id, "status", b.status));
                }
            }
            return ok("data", list);
        });
    }

    static Map<String, Object> wallet(User u) {
        return m("balance", u.balance, "userId", String.valueOf(u.id), "isPayPwdSeted", u.payPwd != null,
                "isPhoneSeted", u.phone != null);
    }

    // ---- NetPresenter requests ----

    /** #102001: gift income (in yuan), the rates, and what a withdrawal needs. */
    static Map<String, Object> checkMoney(Store d, User me) {
        return m("money", me.giftIncome / (float) d.coinRate, "realName", null, "rmbRate", 1f / d.coinRate,
                "worldCoinRate", d.coinRate, "isWxBinded", me.wxOpenid != null, "isPayPwdSeted", me.payPwd != null,
                "isPhoneSeted", me.phone != null);
    }

    /** #102002: who gave the user gifts, with the coins each spent, the most first. */
    static List<Map<String, Object>> givers(Store d, Req r, User me) {
        Map<Integer, Integer> spent = new LinkedHashMap<>();
        for (Store.GiftRecord g : d.gifts) {
            if (g.toUserId == me.id) {
                spent.merge(g.fromUserId, g.coins, Integer::sum);
            }
        }
        List<Integer> ids = new ArrayList<>(spent.keySet());
        ids.sort((a, b) -> spent.get(b) - spent.get(a));
        List<Map<String, Object>> out = new ArrayList<>();
        for (int id : new Page<>(ids, r, 20).items) {
            Map<String, Object> u = Views.baseUser(d, id, me.id);
            u.put("costMoney", spent.get(id));
            out.add(u);
        }
        return out;
    }

    /** #102003: the user's withdrawals, the latest first. */
    static List<Map<String, Object>> withdrawals(Store d, Req r, User me) {
        List<Store.Withdrawal> list = new ArrayList<>();
        for (Store.Withdrawal w : d.withdrawals) {
            if (w.userId == me.id) {
                list.add(0, w);
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Withdrawal w : new Page<>(list, r, 20).items) {
            out.add(m("amount", w.amount / 100f, "toType", w.toType, "status", w.status,
                    "createTime", Store.time(w.createTime)));
        }
        return out;
    }

    /**
     * #102004: withdraws (amount in cents) from the gift income (wallet 1) or the coins (else); the payout waits
     * (status 0), as no payout channel can be had.
     */
    static Object withdraw(Store d, Req r) {
        User me = Accounts.me(d, r);
        checkPayPwd(me, r.s("payPwd"));
        int cents = r.i("amount");
        int coins = cents * d.coinRate / 100;
        if (cents <= 0 || coins <= 0) {
            throw fail("enter an amount");
        }
        boolean income = r.i("wallet") == 1;
        if ((income ? me.giftIncome : me.balance) < coins) {
            throw fail("not enough money");
        }
        if (income) {
            me.giftIncome -= coins;
        } else {
            me.balance -= coins;
            payItem(d, me, -coins, "withdrawal");
        }
        Store.Withdrawal w = new Store.Withdrawal();
        w.id = d.next("withdrawal");
        w.userId = me.id;
        w.wallet = r.i("wallet");
        w.toType = r.i("type");
        w.amount = cents;
        w.account = r.s("aliPayAccount");
        w.realName = r.s("realName");
        w.createTime = System.currentTimeMillis();
        d.withdrawals.add(w);
        return ok();
    }

    /** #102005: buys a VIP package with coins, for the user or a friend. */
    static Object payVip(Store d, Req r) {
        User me = Accounts.me(d, r);
        int[] pkg = Views.vipPackage(d, r.i("vipId"));
        User to = d.user(r.i("toUserId") > 0 ? r.i("toUserId") : me.id);
        if (pkg == null || to == null) {
            throw fail(pkg == null ? "no such VIP package" : "no such user");
        }
        spend(d, me, r.s("pwd"), pkg[3], "VIP");
        grantVip(d, to, pkg);
        return ok("data", m("userId", to.id, "vipId", to.vipId, "vipPackage", Views.vipPackageView(pkg),
                "vipStartTime", Store.time(to.vipStart), "vipExpireTime", Store.time(to.vipExpire)));
    }

    /** #102006: gives a gift to a work (a free flower, or with coins); data is the balance left. */
    static Object giveGift(Store d, Req r) {
        User me = Accounts.me(d, r);
        Work w = Works.work(d, r.i("workId"), me.id);
        Integer price = d.giftPrices.get(r.i("giftId"));
        if (price == null) {
            throw fail("no such gift");
        }
        if (w.userId == me.id) {
            throw fail("give gifts to the works of others");
        }
        if (price == 0) {
            if (freeLeft(d, me) <= 0) {
                throw fail("no free gifts left today");
            }
            me.freeGiftsUsed++;
        } else {
            spend(d, me, r.s("pwd"), price, "gift");
            d.user(w.userId).giftIncome += price;
        }
        Store.GiftRecord g = new Store.GiftRecord();
        g.id = d.next("gift");
        g.giftId = r.i("giftId");
        g.fromUserId = me.id;
        g.toUserId = w.userId;
        g.workId = w.id;
        g.coins = price;
        g.words = r.s("words");
        g.createTime = System.currentTimeMillis();
        d.gifts.add(g);
        Works.notify(d, w.userId, Works.MSG_GIFT, me.id, w.id, 0, g.words);
        return ok("data", me.balance);
    }

    /** #102007: a VIP order to pay through a pay channel; it stays unpaid here. */
    static Object vipOrder(Store d, Req r) {
        User me = Accounts.me(d, r);
        int[] pkg = Views.vipPackage(d, r.i("vipId"));
        if (pkg == null) {
            throw fail("no such VIP package");
        }
        Order o = order(d, me, "vip");
        o.vipId = pkg[0];
        o.toUserId = r.i("toUserId") > 0 ? r.i("toUserId") : me.id;
        o.chargeType = r.i("type");
        return ok("data", m("prepareId", "prepay-" + o.id, "sign", sign(o)));
    }

    /** #108001: a red packet to a user, paid with coins; it lasts a day. */
    static Object sendBonus(Store d, Req r) {
        User me = Accounts.me(d, r);
        User to = d.user(r.i("toUserId"));
        if (to == null || to.id == me.id) {
            throw fail("no such user");
        }
        int coin = r.i("coin");
        if (coin <= 0) {
            throw fail("enter the coins");
        }
        spend(d, me, r.s("pwd"), coin, "red packet");
        Bonus b = new Bonus();
        b.id = d.next("bonus");
        b.userId = me.id;
        b.toUserId = to.id;
        b.coin = coin;
        b.msg = r.s("msg");
        b.createTime = System.currentTimeMillis();
        b.expireTime = b.createTime + BONUS_LIFE;
        d.bonuses.put(b.id, b);
        return ok("dataType", "bonus", "data", m("id", b.id, "userId", String.valueOf(b.userId),
                "toUserId", String.valueOf(b.toUserId), "coin", b.coin, "msg", b.msg, "status", b.status,
                "createTime", Store.time(b.createTime), "expireTime", Store.time(b.expireTime)));
    }

    /** #108002: the receiver opens a red packet (status 1); an expired one went back to the sender (status 2). */
    static Object openBonus(Store d, Req r) {
        User me = Accounts.me(d, r);
        Bonus b = d.bonuses.get(r.i("bonusId"));
        if (b == null || b.toUserId != me.id) {
            throw fail("no such red packet");
        }
        expire(d, b);
        if (b.status != 0) {
            throw fail(b.status == 1 ? "already opened" : "expired");
        }
        b.status = 1;
        me.balance += b.coin;
        payItem(d, me, b.coin, "red packet");
        return ok();
    }

    /** #110001: a merchant's products. */
    static Object products(Store d, Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Product p : d.products.values()) {
            if (p.userId == r.i("merchantId")) {
                list.add(m("id", p.id, "userId", p.userId));
            }
        }
        return ok("data", m("products", new Page<>(list, r, 20).items));
    }

    /** #110002 */
    static Object deleteProduct(Store d, Req r) {
        User me = Accounts.me(d, r);
        Store.Product p = d.products.get(r.i("productId"));
        if (p == null || p.userId != me.id) {
            throw fail("not your product");
        }
        d.products.remove(p.id);
        return ok();
    }

    /** #113001: whether the user took the one-time VIP exchange. */
    static Map<String, Object> exchangeStatus(Store d, User me) {
        int[] pkg = d.vipPackages.get(0);
        return m("isExchanged", me.vipExchanged ? 1 : 0, "txt", "", "vipId", pkg[0], "vipLevel", pkg[1]);
    }

    static boolean markPaid(Store d, int orderId) {
        Order o = d.orders.get(orderId);
        if (o == null || o.status != 0) {
            return false;
        }
        o.status = 1;
        User u = d.user(o.userId);
        if ("charge".equals(o.kind)) {
            u.balance += o.coin;
            payItem(d, u, o.coin, "charge");
        } else {
            grantVip(d, d.user(o.toUserId), Views.vipPackage(d, o.vipId));
        }
        return true;
    }

    // ---- helpers ----

    private static void spend(Store d, User me, String pwd, int coins, String what) {
        checkPayPwd(me, pwd);
        if (me.balance < coins) {
            throw fail("not enough coins");
        }
        me.balance -= coins;
        payItem(d, me, -coins, what);
    }

    /** A set payment password must match (the app sends it hashed). */
    private static void checkPayPwd(User me, String pwd) {
        if (me.payPwd != null && !me.payPwd.equals(pwd)) {
            throw fail("wrong payment password");
        }
    }

    static void grantVip(Store d, User u, int[] pkg) {
        long now = System.currentTimeMillis();
        long from = Views.vipId(u) > 0 ? u.vipExpire : now;
        if (Views.vipId(u) == 0) {
            u.vipStart = now;
        }
        u.vipId = pkg[0];
        u.vipExpire = from + pkg[2] * 30L * 24 * 3600 * 1000;
    }

    private static int freeLeft(Store d, User u) {
        String today = Store.today();
        if (!today.equals(u.freeGiftDate)) {
            u.freeGiftDate = today;
            u.freeGiftsUsed = 0;
        }
        int[] pkg = Views.vipPackage(d, Views.vipId(u));
        return Math.max(0, (pkg == null ? FREE_FLOWERS : pkg[6]) - u.freeGiftsUsed);
    }

    private static void expire(Store d, Bonus b) {
        if (b.status == 0 && System.currentTimeMillis() > b.expireTime) {
            b.status = 2;
            User from = d.user(b.userId);
            from.balance += b.coin;
            payItem(d, from, b.coin, "red packet returned");
        }
    }

    private static void payItem(Store d, User u, int coins, String what) {
        Store.PayItem p = new Store.PayItem();
        p.id = d.next("payItem");
        p.userId = u.id;
        p.coins = coins;
        p.description = what;
        p.createTime = System.currentTimeMillis();
        d.payItems.add(p);
    }

    private static Order order(Store d, User me, String kind) {
        Order o = new Order();
        o.id = d.next("order");
        o.userId = me.id;
        o.kind = kind;
        o.createTime = System.currentTimeMillis();
        d.orders.put(o.id, o);
        return o;
    }

    private static Map<String, Object> orderView(Order o) {
        return m("orderId", o.id, "status", o.status, "prepay_id", "prepay-" + o.id, "nonce", nonce(o),
                "sign", sign(o), "sigType", "HMAC-SHA256", "sig", sign(o), "tokenId", "token-" + o.id,
                "bargainorId", "", "pubAcc", "");
    }

    private static String nonce(Order o) {
        return UUID.nameUUIDFromBytes(("order" + o.id + o.createTime).getBytes()).toString().replace("-", "");
    }

    private static String sign(Order o) {
        return Integer.toHexString((o.id + ":" + o.kind + ":" + o.createTime).hashCode());
    }
}
