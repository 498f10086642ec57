/*
 * Keeps two per-user lists: pinned ("top") conversations, and conversations whose ids
 * MessageNotifier checks to skip notifications. Both are loaded from JSON files when the lazily
 * created singleton is built, and written back when they change. findTopItem and
 * findNotReceiveItem create an empty entry for an unseen user, so the getters never return null.
 * They hand out the live lists, which the add and remove methods change in place. After saving,
 * the methods post StubSix for the not-receive list or StubEight for the pin list on the default
 * EventBus.
 */
package net.evretro.pandapaint.im.support;

import java.util.ArrayList;

import net.evretro.pandapaint.database.BLogManager;
import net.evretro.pandapaint.event.StubSix;
import net.evretro.pandapaint.event.StubEight;
import net.evretro.pandapaint.model.IMConvNotReceive;
import net.evretro.pandapaint.model.IMConvTop;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.JsonUtils;

import org.greenrobot.eventbus.EventBus;

public class ConversationStore {

    private IMConvTop topConversations;
    private IMConvNotReceive notReceiveConversations;
    private static ConversationStore instance;

    /**
     * If readObject yields null, or a loaded object has a null list, an empty one takes its place.
     * Later code relies on both root objects and their lists being non-null.
     */
    private ConversationStore() {
        topConversations = JsonUtils.readObject(FileHelper.getConvTopPath(), IMConvTop.class);
        if (topConversations == null) {
            topConversations = new IMConvTop();
        }
        if (topConversations.getTopItems() == null) {
            topConversations.setTopItems(new ArrayList<IMConvTop.IMConvTopItem>());
        }
        notReceiveConversations = JsonUtils.readObject(FileHelper.getConvNotReceivePath(), IMConvNotReceive.class);
        if (notReceiveConversations == null) {
            notReceiveConversations = new IMConvNotReceive();
        }
        if (notReceiveConversations.getData() == null) {
            notReceiveConversations.setData(new ArrayList<IMConvNotReceive.IMConvNotReceiveItem>());
        }
    }

    /**
     * The instance is created at most once, under a class lock. After that, the unlocked null
     * check returns the existing instance.
     */
    public static ConversationStore getInstance() {
        if (instance == null) {
            synchronized (BLogManager.class) {
                if (instance == null) {
                    instance = new ConversationStore();
                }
            }
        }
        return instance;
    }


    /**
     * The loop does not break, so if a userId occurs twice, the last match wins. A new item for an
     * unseen user is appended to the in-memory data but only reaches disk when a later change
     * writes the file.
     */
    private IMConvNotReceive.IMConvNotReceiveItem findNotReceiveItem(int userId) {
        ArrayList<IMConvNotReceive.IMConvNotReceiveItem> data = notReceiveConversations.getData();

        IMConvNotReceive.IMConvNotReceiveItem result = null;
        for (int i=0;i<data.size();i++) {
            if (data.get(i).getId() == userId) {
                result = data.get(i);
            }
        }
        if (result == null ) {
            result = new IMConvNotReceive.IMConvNotReceiveItem();
            result.setId(userId);
            data.add(result);
        }
        if (result.getConvIds() == null) {
            result.setConvIds(new ArrayList<String>());
        }
        return result;
    }

    /**
     * Mirrors findNotReceiveItem for the pin list: last match wins, an unseen user gets an
     * appended empty entry, and topList is made non-null.
     */
    private IMConvTop.IMConvTopItem findTopItem(int userId) {
        ArrayList<IMConvTop.IMConvTopItem> items = topConversations.getTopItems();
        IMConvTop.IMConvTopItem result = null;
        for (int i=0;i<items.size();i++) {
            if (items.get(i).getId() == userId) {
                result = items.get(i);
            }
        }
        if (result == null) {
            result = new IMConvTop.IMConvTopItem();
            result.setId(userId);
            items.add(result);
        }
        if (result.getTopList() == null) {
            result.setTopList(new ArrayList<IMConvTop.IMConvTopItemVal>());
        }
        return result;
    }

    /**
     * Duplicates are ignored. The file is rewritten and StubSix posted only when the id was
     * actually added.
     */
    public void addNotReceiveConv(int userId, String convId) {
        if (convId == null ) {
            return;
        }
        ArrayList<String> ids = getNotReceiveConvIds(userId);
        if (!ids.contains(convId)) {
            ids.add(convId);
            JsonUtils.writeObject(FileHelper.getConvNotReceivePath(), this.notReceiveConversations);
            EventBus.getDefault().post(new StubSix());

        }
    }

    /**
     * Linear scan of the user's pinned entries. Null entries are skipped, and a null convId is
     * never pinned.
     */
    public boolean isTopConv(int userId, String convId) {
        if (convId == null) return false;
        ArrayList<IMConvTop.IMConvTopItemVal> topIds = getTopItemVals(userId);
        for (IMConvTop.IMConvTopItemVal val:topIds){
            if (val != null && convId.equals(val.getConvId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live stored list. Changes a caller makes to it directly are not saved until an
     * add or remove method writes the file.
     */
    public ArrayList<String> getNotReceiveConvIds(int userId) {
        ArrayList<String> ids = findNotReceiveItem(userId).getConvIds();
        return ids;
    }

    public ArrayList<IMConvTop.IMConvTopItemVal> getTopItemVals(int userId) {
        return findTopItem(userId).getTopList();
    }

    /**
     * ArrayList.remove(Object) returns false when the id is absent, so in that case nothing is
     * saved or posted.
     */
    public void removeNotReceiveConv(int userId, String convId) {
        if (convId == null) {
            return;
        }
        ArrayList<String> ids = getNotReceiveConvIds(userId);
        if (ids.remove(convId)) {
            JsonUtils.writeObject(FileHelper.getConvNotReceivePath(), this.notReceiveConversations);
            EventBus.getDefault().post(new StubSix());
        }
    }

    /**
     * Only the first matching entry is removed. Unlike removeNotReceiveConv, the file is written
     * and StubEight posted even when nothing matched.
     */
    public void removeTopConv(int userId, String convId) {
        if (convId == null) return;
        ArrayList<IMConvTop.IMConvTopItemVal> topIds = getTopItemVals(userId);
        for (int i=0;i<topIds.size();i++) {
            if ( convId.equals(topIds.get(i).getConvId()) ) {
                topIds.remove(i);
                break;
            }
        }
        JsonUtils.writeObject(FileHelper.getConvTopPath(), this.topConversations);
        EventBus.getDefault().post(new StubEight());
    }

    /**
     * Pinning a conversation that is already pinned only refreshes its topTime, so the list never
     * holds two entries for one convId.
     */
    public void addTopConv(int userId, String convId) {
        if (convId == null) return;
        long now;
        boolean exist = false;
        now = System.currentTimeMillis();
        ArrayList<IMConvTop.IMConvTopItemVal> topIds = getTopItemVals(userId);
        for (int i=0;i<topIds.size();i++) {
            if ( convId.equals(topIds.get(i).getConvId()) ) {
                exist = true;
                // 置顶时间戳修改
                topIds.get(i).setTopTime(now);
                break;
            }
        }
        if (!exist) {
            IMConvTop.IMConvTopItemVal val = new IMConvTop.IMConvTopItemVal();
            val.setConvId(convId);
            val.setTopTime(now);
            topIds.add(val);
        }
        // 检查置顶数量上限 20，如果超过，删除置顶时间最早的那个
        if (topIds.size() > 20) {
            // At most one entry is added per call, so removing one restores the limit of 20.
            // Example: adding a 21st pin where the oldest topTime is 1000 and all others are 2000
            // or later drops the 1000 entry. The strict < keeps the first index among equal oldest
            // times.
            int index = -1;
            long minTime = Long.MAX_VALUE;
            for (int i=0;i<topIds.size();i++) {
                if (topIds.get(i).getTopTime() < minTime) {
                    index = i;
                    minTime = topIds.get(i).getTopTime();
                }
            }
            if (index != -1) { topIds.remove(index); }
        }
        JsonUtils.writeObject(FileHelper.getConvTopPath(), this.topConversations);
        EventBus.getDefault().post(new StubEight());
    }
}
