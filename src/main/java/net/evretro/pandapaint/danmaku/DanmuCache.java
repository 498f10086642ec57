/*
 * Keeps one process-wide store of danmaku lists keyed by work id, so pages fetched for a work stay
 * available across presenter bindings. getInstance lazily builds the single instance. getDanmuList
 * hands back the shared list object for a work, and removeDanmu deletes one entry from it by
 * danmaku id.
 */
package net.evretro.pandapaint.danmaku;

import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.net.bean.DanmuBean;
import net.evretro.pandapaint.net.bean.DanmuList;

public class DanmuCache {

    private static DanmuCache instance;

    private static LongSparseArray<DanmuList> danmuLists;

    private DanmuCache() {
        danmuLists = new LongSparseArray<>();
    }

    public static DanmuCache getInstance() {
        if (instance == null) {
            instance = new DanmuCache();
        }
        return instance;
    }

    /**
     * Never returns null: a miss stores a new list with an empty, mutable data list, so callers
     * can add to getData() right away, and later calls for the same id get the same object.
     */
    public DanmuList getDanmuList(long workId) {
        DanmuList list;
        if (danmuLists.get(workId) != null) {
            list = danmuLists.get(workId);
        } else {
            list = new DanmuList();
            List<DanmuBean> data = new ArrayList<>();
            list.setData(data);
            danmuLists.put(workId, list);
        }

        return list;
    }

    public void removeDanmu(long workId, int danmuId) {
        DanmuList list = danmuLists.get(workId);
        if (list != null && list.getData() != null) {
            List<DanmuBean> danmuBeans = list.getData();
            // The break is required because removing from the list and then advancing this
            // for-each iterator can throw ConcurrentModificationException; only the first match is
            // removed.
            for (DanmuBean danmuBean : danmuBeans) {
                if (danmuBean.getId() == danmuId) {
                    danmuBeans.remove(danmuBean);
                    break;
                }
            }
        }
    }
}
