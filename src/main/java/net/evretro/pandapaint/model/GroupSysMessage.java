/*
 * Holds one user's group system notices as a Jackson bean: a list of notice items, a list of
 * applyJoinUsers strings and an unread count. Reading skips unknown keys. The changed flag never
 * goes to or comes from JSON, so it is false on every freshly read copy.
 */
package net.evretro.pandapaint.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * Group system messages of one user, kept as JSON (at most 30).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupSysMessage {
    /**
     * Null when the JSON has no items key. Nothing here caps the list's length, so any limit is
     * kept by the code that fills it.
     */
    private ArrayList<GroupSysMessageItem> items;
    private ArrayList<String> applyJoinUsers;
    /**
     * The getter writes this out under the key unreadCount. Because the setter is named
     * setUnreadCountCust, Jackson treats it as a separate property, unreadCountCust, not as the
     * setter of this field.
     */
    private int unreadCount;
    /**
     * Held in memory only. The field and both of its accessors carry JsonIgnore, so saving and
     * reloading drops it.
     */
    @JsonIgnore
    private boolean changed;

    public ArrayList<GroupSysMessageItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<GroupSysMessageItem> items) {
        this.items = items;
    }

    public ArrayList<String> getApplyJoinUsers() {
        return applyJoinUsers;
    }

    public void setApplyJoinUsers(ArrayList<String> applyJoinUsers) {
        this.applyJoinUsers = applyJoinUsers;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    @JsonIgnore
    public boolean isChanged() {
        return changed;
    }

    @JsonIgnore
    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public void setUnreadCountCust(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * One notice: to the fields of GroupMsgBase it adds the group's id, name and face image URL,
     * plus an int type that reads as 0 when the key is absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GroupSysMessageItem extends GroupMsgBase {
        private int type;
        private String groupId;
        private String groupName;
        private String groupFaceUrl;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public String getGroupFaceUrl() {
            return groupFaceUrl;
        }

        public void setGroupFaceUrl(String groupFaceUrl) {
            this.groupFaceUrl = groupFaceUrl;
        }
    }
}
