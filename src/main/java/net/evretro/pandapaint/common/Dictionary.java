/*
 * Keeps app configuration from the server in process-wide static state, with the last copy saved
 * in preferences as JSON. DictionaryStore.init restores that copy at startup and save replaces
 * both memory and the cached text, so the getters return null until one of them has supplied a
 * dictionary. The maintenance notice, first screen, drawing idea ad, paint version and IM user
 * signature are read from the current dictionary. The gift table lives in memory only and is set
 * separately, and the INSTANCE singleton carries just a medal table.
 */
package net.evretro.pandapaint.common;

import android.text.TextUtils;

import net.evretro.pandapaint.model.DrawIdeaAd;
import net.evretro.pandapaint.model.PaintVer;
import net.evretro.pandapaint.model.result.DictionaryResult;
import net.evretro.pandapaint.model.result.FirstScreenResult;
import net.evretro.pandapaint.model.result.GiftsTable;
import net.evretro.pandapaint.model.result.MedalTable;
import net.evretro.pandapaint.utils.JsonUtils;
import net.evretro.pandapaint.utils.PrefsHelper;

/**
 * 应用字典：服务器下发的配置（api/dictionary/all），本地缓存一份供下次启动使用
 */
public class Dictionary {

    public static final Dictionary INSTANCE = new Dictionary();

    private final MedalTable medalTable = new MedalTable();

    public MedalTable getMedalTable() {
        return medalTable;
    }

    /**
     * 维护通知：有值时首页弹出维护窗口，绘画页不能发布
     */
    public static class DictionaryItem {
        private String title;
        private String date;
        private String desc;
        private String qrcodeUrl;
        private String qrcodeDesc;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getQrcodeUrl() {
            return qrcodeUrl;
        }

        public void setQrcodeUrl(String qrcodeUrl) {
            this.qrcodeUrl = qrcodeUrl;
        }

        public String getQrcodeDesc() {
            return qrcodeDesc;
        }

        public void setQrcodeDesc(String qrcodeDesc) {
            this.qrcodeDesc = qrcodeDesc;
        }
    }

    public static class DictionaryStore {

        /**
         * Preference key that save writes the JSON to and init reads it from.
         */
        private static final String CACHE_KEY = "dictionary_cache";

        private static DictionaryResult dictionary;

        /**
         * Serialized form of dictionary, kept in step with it by init and save.
         */
        private static String dictionaryText;

        private static GiftsTable giftsTable;

        /**
         * 读取上次缓存的字典
         */
        public static synchronized void init() {
            String text = PrefsHelper.getString(CACHE_KEY, null);
            if (!TextUtils.isEmpty(text)) {
                // When parsing gives null, the state already in memory is kept.
                DictionaryResult cached = JsonUtils.parseObject(DictionaryResult.class, text);
                if (cached != null) {
                    dictionary = cached;
                    dictionaryText = text;
                }
            }
        }

        /**
         * 保存新下发的字典并缓存
         */
        public static synchronized void save(DictionaryResult result) {
            // A null result leaves both memory and the cache unchanged.
            if (result == null) {
                return;
            }
            dictionary = result;
            dictionaryText = JsonUtils.toJson(result);
            PrefsHelper.setString(CACHE_KEY, dictionaryText);
        }

        public static String getDictionaryText() {
            return dictionaryText;
        }

        /**
         * @return 维护通知，没有时为 null
         */
        public static DictionaryItem get() {
            return dictionary == null ? null : dictionary.getNotice();
        }

        public static FirstScreenResult getFirstScreen() {
            return dictionary == null ? null : dictionary.getFirstScreen();
        }

        public static DrawIdeaAd getDrawIdeaAd() {
            return dictionary == null ? null : dictionary.getDrawIdeaAd();
        }

        public static PaintVer getPaintVer() {
            return dictionary == null ? null : dictionary.getPaintVer();
        }

        public static String getUserSig() {
            return dictionary == null ? null : dictionary.getUserSig();
        }

        public static void setUserSig(String userSig) {
            // With no dictionary loaded the new signature is dropped; it also changes only memory,
            // so dictionaryText and the cache keep the old value.
            if (dictionary != null) {
                dictionary.setUserSig(userSig);
            }
        }

        /**
         * IM 登录前是否要先（重新）加载字典取得 userSig
         */
        public static boolean needsLoad() {
            // True for a null or empty signature, which includes the case where no dictionary is
            // loaded.
            return TextUtils.isEmpty(getUserSig());
        }

        public static GiftsTable getGiftsTable() {
            return giftsTable;
        }

        public static void setGiftsTable(GiftsTable gifts) {
            // Held in memory only, so it is gone after a restart until it is set again.
            giftsTable = gifts;
        }

        public static GiftsTable.GiftItem getGiftItem(int giftId) {
            if (giftsTable == null || giftsTable.getGiftItems() == null) {
                return null;
            }
            // Linear search that returns the first gift with this id, or null when none matches or
            // no table is set.
            for (GiftsTable.GiftItem item : giftsTable.getGiftItems()) {
                if (item.getId() == giftId) {
                    return item;
                }
            }
            return null;
        }
    }
}
