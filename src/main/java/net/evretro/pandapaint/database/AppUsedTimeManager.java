/*
 * Keeps each user's daily app usage time in a model read from and written to a JSON file, and
 * decides when the logged-in user has gone past a limit. Each user's item holds a date string, the
 * used time so far, a begin time where the current measured stretch started, and an exceed time
 * before which the limit is waived. onResume restarts the stretch, updateUsedTime adds elapsed
 * time to the total, onPause and the app-exit path persist it, and isExceeded compares the total
 * with exceedLimit. When AppState.loginUser is null, methods that need the user do nothing, and
 * isExceeded returns false.
 */
package net.evretro.pandapaint.database;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.AppUsedTimeModel;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.JsonUtils;

public class AppUsedTimeManager {
    private static AppUsedTimeManager instance;

    /**
     * 3600000 ms, one hour; markExceeded also adds this amount to set the waiver.
     */
    public static long exceedLimit = 3600000L;

    private AppUsedTimeModel model;

    /**
     * Fills in a missing model or item list, then drops items whose date differs from the current
     * formatted date; i-- re-checks the index that the removal shifted onto.
     */
    private AppUsedTimeManager() {
        model = JsonUtils.readObject(FileHelper.getAppUsedTimePath(), AppUsedTimeModel.class);
        if (model == null) {
            model = new AppUsedTimeModel();
        }
        if (model.getItems() == null) {
            model.setItems(new ArrayList<AppUsedTimeModel.AppUsedTimeItem>());
        }
        // drop items that were not recorded today
        String nowDate = formatDate(System.currentTimeMillis());
        for (int i = 0; i < model.getItems().size(); i++) {
            AppUsedTimeModel.AppUsedTimeItem item = model.getItems().get(i);
            if (!nowDate.equals(item.getUsed_date())) {
                model.getItems().remove(item);
                i--;
            }
        }
    }

    public static AppUsedTimeManager getInstance() {
        if (instance == null) {
            synchronized (BLogManager.class) {
                if (instance == null) {
                    instance = new AppUsedTimeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Linear search by user id; a missing user gets a new item stamped with the current date and
     * added to the list, so callers never receive null.
     */
    private AppUsedTimeModel.AppUsedTimeItem getOrCreateItem(int userId) {
        for (AppUsedTimeModel.AppUsedTimeItem item : model.getItems()) {
            if (item.getUserId() == userId) {
                return item;
            }
        }
        AppUsedTimeModel.AppUsedTimeItem item = new AppUsedTimeModel.AppUsedTimeItem();
        item.setUserId(userId);
        item.setUsed_date(formatDate(System.currentTimeMillis()));
        model.getItems().add(item);
        return item;
    }

    private String formatDate(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat(StringDecoder.decode(""), Locale.getDefault());
        return format.format(date);
    }

    public void save() {
        if (model != null) {
            JsonUtils.writeObject(FileHelper.getAppUsedTimePath(), model);
        }
    }

    /**
     * Restarts the stretch at now, so background time is not counted by the next updateUsedTime; a
     * date change zeroes the total.
     */
    public void onResume() {
        BaseUser loginUser = AppState.loginUser;
        if (loginUser == null) {
            return;
        }
        AppUsedTimeModel.AppUsedTimeItem item = getOrCreateItem(loginUser.getId());
        long nowTime = System.currentTimeMillis();
        item.setBegin_time(nowTime);
        if (!formatDate(nowTime).equals(item.getUsed_date())) {
            item.setUsed_time(0);
        }
    }

    public void resetUsage() {
        BaseUser loginUser = AppState.loginUser;
        if (loginUser == null) {
            return;
        }
        AppUsedTimeModel.AppUsedTimeItem item = getOrCreateItem(loginUser.getId());
        item.setExceed_time(0);
        item.setBegin_time(System.currentTimeMillis());
        item.setUsed_time(0);
        save();
    }

    /**
     * Waives the limit for exceedLimit from now: with a one-hour limit, a call at 14:00 keeps
     * isExceeded false until 15:00, even if used time is already past an hour.
     */
    public void markExceeded() {
        BaseUser loginUser = AppState.loginUser;
        if (loginUser == null) {
            return;
        }
        AppUsedTimeModel.AppUsedTimeItem item = getOrCreateItem(loginUser.getId());
        item.setExceed_time(System.currentTimeMillis() + AppUsedTimeManager.exceedLimit);
    }

    /**
     * 今天的使用时长是否已超过限制（解锁后 exceed_time 之前不算）
     */
    public boolean isExceeded() {
        BaseUser loginUser = AppState.loginUser;
        if (loginUser == null) {
            return false;
        }
        AppUsedTimeModel.AppUsedTimeItem item = getOrCreateItem(loginUser.getId());
        // A zero begin time means no stretch has started, so the clock starts here and the check
        // reports not exceeded.
        if (item.getBegin_time() == 0) {
            item.setBegin_time(System.currentTimeMillis());
            return false;
        }
        updateUsedTime();
        return item.getUsed_time() >= exceedLimit && System.currentTimeMillis() >= item.getExceed_time();
    }

    public void onPause() {
        updateUsedTime();
        save();
    }

    /**
     * Same steps as resetUsage: clears the waiver, restarts the stretch, zeroes the total and
     * saves at once.
     */
    public void clearUsage() {
        BaseUser loginUser = AppState.loginUser;
        if (loginUser == null) {
            return;
        }
        AppUsedTimeModel.AppUsedTimeItem item = getOrCreateItem(loginUser.getId());
        item.setExceed_time(0);
        item.setBegin_time(System.currentTimeMillis());
        item.setUsed_time(0);
        save();
    }

    public void updateUsedTime() {
        BaseUser loginUser = AppState.loginUser;
        if (loginUser == null) {
            return;
        }
        AppUsedTimeModel.AppUsedTimeItem item = getOrCreateItem(loginUser.getId());

        long nowTime = System.currentTimeMillis();
        String nowDate = formatDate(nowTime);
        String usedDate = item.getUsed_date();
        long usedTime = item.getUsed_time();
        long beginTime = item.getBegin_time();

        // Same date: add the stretch, e.g. used 30 min, begin 10:00 and now 10:20 give 50 min.
        if (nowDate.equals(usedDate)) {
            usedTime += nowTime - beginTime;
        } else {
            // New date: the previous total is dropped and replaced by the time since local
            // midnight, e.g. begin 23:50 and now 00:15 give 15 min; if now is not after begin, the
            // old total stays.
            if (nowTime > beginTime) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                long dayStartTime = calendar.getTime().getTime();
                long lastTime = nowTime - dayStartTime;
                if (lastTime > 0) {
                    usedTime = lastTime;
                }
            }
        }

        item.setBegin_time(nowTime);
        item.setUsed_date(nowDate);
        item.setUsed_time(usedTime);
    }
}
