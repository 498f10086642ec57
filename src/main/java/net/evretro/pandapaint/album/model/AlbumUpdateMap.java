/*
 * Keeps, for each album id, the last update time seen for that album in milliseconds, and stores
 * the map in preferences as JSON. getInstance must run first: on its first call it loads the map
 * from the stored JSON, or starts with an empty map when nothing is stored. add records an album's
 * lastUpdateTime, and hasUpdate compares a newly reported time against the recorded one. Changes
 * stay in memory until save writes the whole map back.
 */
package net.evretro.pandapaint.album.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.DateTimeUtils;

public class AlbumUpdateMap {
    /**
     * Preference key under which the JSON form of the map is read and written.
     */
    private static final String ALBUM_KEY = StringDecoder.decode("");
    /**
     * Static and set only inside getInstance, so every instance method works on this one shared
     * map; keys are album ids turned into strings.
     */
    private static Map<String, Long> map;
    private static AlbumUpdateMap instance;

    private AlbumUpdateMap() {
    }

    public static AlbumUpdateMap getInstance() {
        if (instance == null) {
            instance = new AlbumUpdateMap();
            String str = PrefsHelper.getString4(ALBUM_KEY, "");
            if (!TextUtils.isEmpty(str)) {
                Type type = new TypeToken<HashMap<String, Long>>() {
                }.getType();
                map = new Gson().fromJson(str, type);
            } else {
                map = new HashMap<>();
            }
        }
        return instance;
    }

    public void add(PaintAlbum paintAlbum) {
        // The time is parsed with the same decoded pattern argument as hasUpdate, so stored and
        // compared values come from the same parsing. Adding the same album again overwrites its
        // earlier time.
        Long timeMillis = DateTimeUtils.parseTimeMillis(paintAlbum.getLastUpdateTime(), StringDecoder.decode(""));
        map.put(String.valueOf(paintAlbum.getId()), timeMillis);
    }

    public boolean contains(PaintAlbum paintAlbum) {
        Long time = map.get(String.valueOf(paintAlbum.getId()));
        return time != null;
    }

    /**
     * Returns false for an album that was never added, and true only when the recorded time is
     * strictly earlier. For example, a stored 1000 against a parsed 2000 gives true, while an
     * equal value gives false.
     */
    public boolean hasUpdate(long paintAlbumId, String dataStr) {
        Long time = DateTimeUtils.parseTimeMillis(dataStr, StringDecoder.decode(""));
        Long curTime = map.get(String.valueOf(paintAlbumId));
        return curTime != null && curTime < time;
    }

    /**
     * The whole map is written on each call, replacing the previously stored JSON.
     */
    public void save() {
        String str = new Gson().toJson(map);
        PrefsHelper.setString(ALBUM_KEY, str);
    }
}
