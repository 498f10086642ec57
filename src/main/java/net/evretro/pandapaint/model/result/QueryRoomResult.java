/*
 * Maps a room query reply whose data member is a list of QueryRoomItem, each describing one room
 * with its owner ids, counts, limits, numeric flags and time strings. The item fields have package
 * access, so Jackson fills every item through the public setters and drops any key it does not
 * know.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryRoomResult extends ResultBase {

    /**
     * Null when the reply has no data key; otherwise each element is a separate QueryRoomItem that
     * Jackson creates.
     */
    private ArrayList<QueryRoomItem> data;

    public ArrayList<QueryRoomItem> getData() {
        return data;
    }

    public void setData(ArrayList<QueryRoomItem> data) {
        this.data = data;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class QueryRoomItem {

        /**
         * allowWatch and vipOnly are ints, not booleans, so callers compare them against numbers.
         * Their values are stored as received and are not checked against any range.
         */
        int allowWatch;
        String avatar;
        /**
         * createTime and expireTime are raw strings from the reply; no parsing, time zone handling
         * or ordering check happens here.
         */
        String createTime;
        /**
         * currOwnerId and userId are separate ints, and nothing here keeps them equal or distinct.
         */
        int currOwnerId;
        String expireTime;
        String groupId;
        /**
         * Any int key missing from an item leaves 0 and any missing string leaves null, because
         * setters run only for keys present in the JSON.
         */
        int id;
        /**
         * joinedUserCount and userLimit are independent ints with no check between them, e.g. 5
         * joined against a limit of 4 is stored as is.
         */
        int joinedUserCount;
        /**
         * Stored as a plain int, with no unit conversion or countdown logic here.
         */
        int lastSecond;
        String name;
        String nick;
        /**
         * paintVersion, status and type are kept as the numbers received, with no mapping to named
         * values in this class.
         */
        int paintVersion;
        int status;
        int type;
        int userId;
        int userLimit;
        int vipOnly;

        public int getAllowWatch() {
            return allowWatch;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getCreateTime() {
            return createTime;
        }

        public int getCurrOwnerId() {
            return currOwnerId;
        }

        public String getExpireTime() {
            return expireTime;
        }

        public String getGroupId() {
            return groupId;
        }

        public int getId() {
            return id;
        }

        public int getJoinedUserCount() {
            return joinedUserCount;
        }

        public int getLastSecond() {
            return lastSecond;
        }

        public String getName() {
            return name;
        }

        public String getNick() {
            return nick;
        }

        public int getPaintVersion() {
            return paintVersion;
        }

        public int getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public int getUserId() {
            return userId;
        }

        public int getUserLimit() {
            return userLimit;
        }

        public int getVipOnly() {
            return vipOnly;
        }

        public void setAllowWatch(int allowWatch) {
            this.allowWatch = allowWatch;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setCurrOwnerId(int currOwnerId) {
            this.currOwnerId = currOwnerId;
        }

        public void setExpireTime(String expireTime) {
            this.expireTime = expireTime;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setJoinedUserCount(int joinedUserCount) {
            this.joinedUserCount = joinedUserCount;
        }

        public void setLastSecond(int lastSecond) {
            this.lastSecond = lastSecond;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public void setPaintVersion(int paintVersion) {
            this.paintVersion = paintVersion;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setUserLimit(int userLimit) {
            this.userLimit = userLimit;
        }

        public void setVipOnly(int vipOnly) {
            this.vipOnly = vipOnly;
        }
    }
}
