// Stands in for the app backend's database: the data of the backend replacement, kept in memory (see Backend).
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Every record of the backend; a request holds the lock of the Store while it runs. */
public final class Store {

    private final Map<String, Integer> seq = new HashMap<>();

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, Session> sessions = new LinkedHashMap<>();
    public final Map<Integer, Work> works = new LinkedHashMap<>();
    public final Map<Integer, Comment> comments = new LinkedHashMap<>();
    /** Praises by target: "targetType:targetValue" to the users who praised it (type 1 = a work). */
    public final Map<String, Set<Integer>> praises = new HashMap<>();
    public final Map<Integer, Topic> topics = new LinkedHashMap<>();
    public final Map<Integer, TopicWork> topicWorks = new LinkedHashMap<>();
    public final Map<Integer, Notice> notices = new LinkedHashMap<>();
    public final Map<Integer, Idea> ideas = new LinkedHashMap<>();
    public final Map<Integer, Album> albums = new LinkedHashMap<>();
    public final Map<Integer, Danmu> danmus = new LinkedHashMap<>();
    public final List<Message> messages = new ArrayList<>();
    public final Map<Integer, Draft> drafts = new LinkedHashMap<>();
    public final Map<Integer, Watermark> watermarks = new LinkedHashMap<>();
    public final Map<Integer, Order> orders = new LinkedHashMap<>();
    public final List<PayItem> payItems = new ArrayList<>();
    public final List<Withdrawal> withdrawals = new ArrayList<>();
    public final List<GiftRecord> gifts = new ArrayList<>();
    public final Map<Integer, Bonus> bonuses = new LinkedHashMap<>();
    public final Map<Integer, Product> products = new LinkedHashMap<>();
    public final Map<String, ImGroup> imGroups = new LinkedHashMap<>();
    /** Reports, phone-change requests and uploaded logs, as they came. */
    public final List<Map<String, Object>> reports = new ArrayList<>();
    public final List<Map<String, Object>> phoneChanges = new ArrayList<>();
    public final List<Object> logs = new ArrayList<>();

    // catalogs: what the service sells and shows; a deployment's settings
    /** Recommend zones: id, name, lowest difficulty. */
    public final List<Object[]> recommendTypes = new ArrayList<>(List.of(
            new Object[]{1, "Illustration", 0f}, new Object[]{2, "Comic", 0f}, new Object[]{3, "Sketch", 0f},
            new Object[]{4, "Pixel art", 0f}, new Object[]{5, "Master class", 3.5f}));
    /** VIP packages: vipId, vipLevel, months, coin price, list price, drafts, free flowers a day, pictures a post. */
    public final List<int[]> vipPackages = new ArrayList<>(List.of(
            new int[]{1, 1, 1, 300, 300, 20, 3, 9}, new int[]{2, 2, 3, 800, 900, 50, 5, 9},
            new int[]{3, 3, 12, 2800, 3600, 200, 10, 18}));
    /** Coin packages: packageId, price in yuan, coins. */
    public final List<int[]> coinPackages = new ArrayList<>(List.of(
            new int[]{1, 6, 60}, new int[]{2, 30, 300}, new int[]{3, 98, 980}, new int[]{4, 198, 1980}));
    /** Gift prices in coins by gift id; gift 1 (a flower) is free a few times a day. */
    public final Map<Integer, Integer> giftPrices = new LinkedHashMap<>(Map.of(1, 0, 2, 10, 3, 50, 4, 100, 5, 500));
    /** Coins per yuan when gift income is withdrawn. */
    public final int coinRate = 10;
    /** Medals: group, level, name, what earns it (counted by Levels.medalValue), threshold. */
    public final List<Object[]> medals = new ArrayList<>(List.of(
            new Object[]{1, 1, "First work", "works", 1}, new Object[]{1, 2, "Ten works", "works", 10},
            new Object[]{1, 3, "Fifty works", "works", 50}, new Object[]{2, 1, "First fan", "fans", 1},
            new Object[]{2, 2, "Hundred fans", "fans", 100}, new Object[]{3, 1, "Liked", "likes", 10},
            new Object[]{3, 2, "Much liked", "likes", 500}, new Object[]{4, 1, "Talkative", "comments", 50}));
    /** The latest app release (0: none published): version code and name, APK URL, notes, whether it must be had. */
    public int releaseVersion;
    public String releaseName, releaseUrl, releaseNotes;
    public boolean releaseForced;
    /** The splash's ad (none while the image is null): its image (an object key or a URL) and the URL a tap opens. */
    public String firstScreenImage, firstScreenUrl;
    /** The notice that the home screen pops up (none while the title is null): title, date, text, QR code, words. */
    public String noticeTitle, noticeDate, noticeDesc, noticeQrcode, noticeQrcodeDesc;
    /** Exp needed for levels 2, 3, ...; a new user is level 1. */
    public final int[] levelExp = {100, 300, 800, 2000, 5000, 10000};

    /** The next id of a kind of record (1, 2, ...). */
    public int next(String kind) {
        return seq.merge(kind, 1, Integer::sum);
    }

    public User user(int id) {
        return users.get(id);
    }

    public User userByPhone(String phone) {
        for (User u : users.values()) {
            if (phone != null && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    public Set<Integer> praisesOf(int targetType, int targetValue) {
        return praises.computeIfAbsent(targetType + ":" + targetValue, k -> new LinkedHashSet<>());
    }

    public List<Integer> fansOf(int userId) {
        List<Integer> fans = new ArrayList<>();
        for (User u : users.values()) {
            if (u.following.containsKey(userId)) {
                fans.add(u.id);
            }
        }
        return fans;
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    // ---- records ----

    public static final class User {
        public int id;
        public String phone, zone, password, nick, avatar, addr = "", instruction = "", backgroundUrl, payPwd, wxOpenid;
        public int sex, exp, identityLevel, vipId, balance, giftIncome, frost;
        public long createTime, vipStart, vipExpire;
        public boolean ratingPassed, vipExchanged;
        /** Profile entries (privacy switches 5-9, youth password 16 and lock 17, ...) by type. */
        public final Map<Integer, String> ext = new LinkedHashMap<>();
        /** Users followed, with the time. */
        public final Map<Integer, Long> following = new LinkedHashMap<>();
        /** Mask state by followed user: 1 muted in the feed, 2 special focus. */
        public final Map<Integer, Integer> mask = new LinkedHashMap<>();
        public final Set<Integer> black = new LinkedHashSet<>();
        public final Map<Integer, String> alias = new LinkedHashMap<>();
        public int aliasVersion;
        public final Set<Integer> subscribedAlbums = new LinkedHashSet<>();
        /** Works that followed users recommended and this user took off the feed. */
        public final Set<Integer> hiddenLinks = new LinkedHashSet<>();
        /** Topics pinned by this user, with the time. */
        public final Map<Integer, Long> pinnedTopics = new LinkedHashMap<>();
        /** Exp earned today by action, and the day it counts for. */
        public final Map<String, Integer> todayAction = new LinkedHashMap<>();
        public String todayDate, freeGiftDate;
        public int freeGiftsUsed;
    }

    public static final class Session {
        public String token, deviceId;
        public int tokenId, userId, loginType;
        public long createTime;
    }

    public static final class Work {
        public int id, userId, targetType, status, ideaId, recommendType, recommendStyle, recommendState, noScreenshot;
        public int width, height, coverWidth, coverHeight, totalLineCount, animFrameCount, paintVer, roomId, shares;
        public String title, realTitle, tags, imgPath, filePath, videoPath, device, scheduleTime;
        public long createTime, topTime, deleteTime;
        public boolean deleted;
        public final List<Integer> factionIds = new ArrayList<>();
        public final List<Integer> painters = new ArrayList<>();
        /** Post pictures: path, width, height. */
        public final List<Object[]> pics = new ArrayList<>();
        /** Collectors, with the time. */
        public final Map<Integer, Long> collects = new LinkedHashMap<>();
        /** Rating scores by rater. */
        public final Map<Integer, Map<String, Float>> scores = new LinkedHashMap<>();
        /** Recovery votes by voter: 1 agree, 2 against. */
        public final Map<Integer, Integer> votes = new LinkedHashMap<>();
        /** Fans recommendations by recommender: time and words. */
        public final Map<Integer, Object[]> recommends = new LinkedHashMap<>();
    }

    public static final class Comment {
        public int id, userId, repliedId, repliedUserId, targetType, targetValue, mainFloorId, topSeq;
        public String content;
        public long createTime;
        public boolean hidden;
    }

    public static final class Topic {
        public int id, creator, type = 1, status = 1, orderSeq, defaultTab, minLimitLevel, needSubscribe, readCount;
        public String name, description, coverUrl;
        public long createTime;
        public final Set<Integer> admins = new LinkedHashSet<>();
        /** Members, with the time they joined. */
        public final Map<Integer, Long> members = new LinkedHashMap<>();
    }

    public static final class TopicWork {
        public int id, topicId, workId;
        public boolean top, boutique;
        public long time;
    }

    public static final class Notice {
        public int id, topicId, isTop;
        public String title, content, clickUrl;
        public long editTime;
    }

    public static final class Idea {
        public int id, userId, status, isActive, downloads;
        public String name, summary, content, fullContent, coverUrl, draftId, draftUrl, activeStartTime, activeEndTime;
        public long createTime;
    }

    public static final class Album {
        public int id, userId, scanMode, theme, status, topSeq;
        public String name, introduction, picUrl;
        public long createTime, lastUpdate;
        public final List<AlbumPage> pages = new ArrayList<>();
    }

    public static final class AlbumPage {
        public int id, workId, width, height, type;
        public String imgPath, content, tags;
        public long createTime;
    }

    public static final class Danmu {
        public int id, userId, type;
        public long workId;
        public String content;
        public long createTime;
    }

    public static final class Message {
        public int id, toUserId, type, fromUserId, workId, commentId;
        public String content;
        public long time;
        public boolean read;
    }

    public static final class Draft {
        public int id, userId, coverWidth, coverHeight;
        public String uuid, name, fileUrl, coverUrl;
        public long createTime, updateTime;
        public boolean deleted;
    }

    public static final class Watermark {
        public int id, userId, width, height, type;
        public String fileUrl;
        public long createTime;
    }

    public static final class Order {
        public int id, userId, amount, coin, chargeType, packageId, vipId, toUserId, status;
        public String kind;
        public long createTime;
    }

    public static final class PayItem {
        public int id, userId, coins;
        public String description;
        public long createTime;
    }

    public static final class Withdrawal {
        public int id, userId, wallet, toType, amount, status;
        public String account, realName;
        public long createTime;
    }

    public static final class GiftRecord {
        public int id, giftId, fromUserId, toUserId, workId, coins;
        public String words;
        public long createTime;
    }

    public static final class Bonus {
        public int id, userId, toUserId, coin, status;
        public String msg;
        public long createTime, expireTime;
    }

    public static final class Product {
        public int id, userId;
    }

    public static final class ImGroup {
        public String groupId, name, introduction, faceUrl, type;
        public int owner;
        public long createTime;
        public final Set<Integer> members = new LinkedHashSet<>();
        public final Set<Integer> admins = new LinkedHashSet<>();
    }
}
