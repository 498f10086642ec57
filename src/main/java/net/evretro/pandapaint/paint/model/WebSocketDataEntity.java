/*
 * Plain JSON holders for a multiplayer room's socket traffic, filled and written by Jackson
 * through their getters and setters. The outer envelope is read first, and its data value is
 * turned into one of the nested classes afterwards. Every class ignores unknown JSON keys, so
 * fields the server adds do not break parsing, and any key left out keeps the Java default: 0 for
 * ints, null for strings, objects and lists. The nested classes refer to one another: RoomInitData
 * and ControlLayerInfo hold Member objects, Member holds UserPraSetting entries, and
 * HistoryPaintData holds HistoryPaintItem entries. Every nested class is Serializable, and only
 * RoomInitData.valid and Member.getId do more than get or set a field.
 */
package net.evretro.pandapaint.paint.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A message of a multiplayer room's socket (JSON): action names the event, msgType the kind of
 * paint event, data the event's object (read again as one of the classes below). The room
 * server's history list comes as HistoryPaintData.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WebSocketDataEntity {
    /**
     * Kept as a raw string with no check against known event names, so any value the server sends
     * is stored as it is.
     */
    private String action;
    /**
     * Although public, it is bound through getMsgType and setMsgType under the same name msgType,
     * so the field and its accessors form a single JSON property.
     */
    public String msgType;
    /**
     * Declared as Object, so Jackson fills it with generic values: a JSON object becomes a Map, an
     * array a List, and scalars a String, Number or Boolean. A typed view such as RoomInitData
     * therefore needs a second conversion of this value, and an event without data leaves it null.
     */
    private Object data;
    private String msg;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }


    /** A room; lastSecond is the time left when it was sent. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Room implements Serializable {
        /**
         * 0 when the JSON has no id, which RoomInitData.valid treats as a room that cannot be
         * used.
         */
        private int id;
        private String name;
        private int userId;
        private int currOwnerId;
        private int userLimit;
        /**
         * A count of seconds that holds only for the moment of sending, so the time actually left
         * shrinks by however long the message took to arrive and be handled.
         */
        private int lastSecond;
        private int paintVersion;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public int getCurrOwnerId() {
            return currOwnerId;
        }

        public void setCurrOwnerId(int currOwnerId) {
            this.currOwnerId = currOwnerId;
        }

        public int getUserLimit() {
            return userLimit;
        }

        public void setUserLimit(int userLimit) {
            this.userLimit = userLimit;
        }

        public int getLastSecond() {
            return lastSecond;
        }

        public void setLastSecond(int lastSecond) {
            this.lastSecond = lastSecond;
        }

        public int getPaintVersion() {
            return paintVersion;
        }

        public void setPaintVersion(int paintVersion) {
            this.paintVersion = paintVersion;
        }
    }

    /** A member of a room: the user and the layer (group) they paint on; tcpStatus 1 while online. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Member implements Serializable {
        /**
         * Also returned by getId, but JSON reads and writes it only under the name memberId.
         */
        private int memberId;
        private String nick;
        private String avatar;
        private int sex;
        private int fansCount;
        private int layerId;
        /**
         * A plain int, so a message without this key gives 0, which is not the online value 1.
         */
        private int tcpStatus;
        /**
         * Null rather than empty when the key is absent, so code scanning the entries for a
         * columnType has to check for null first.
         */
        private ArrayList<UserPraSetting> profiles;

        public int getMemberId() {
            return memberId;
        }

        public void setMemberId(int memberId) {
            this.memberId = memberId;
        }

        public String getNick() {
            return nick;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public int getFansCount() {
            return fansCount;
        }

        public void setFansCount(int fansCount) {
            this.fansCount = fansCount;
        }

        public int getLayerId() {
            return layerId;
        }

        public void setLayerId(int layerId) {
            this.layerId = layerId;
        }

        public int getTcpStatus() {
            return tcpStatus;
        }

        public void setTcpStatus(int tcpStatus) {
            this.tcpStatus = tcpStatus;
        }

        public ArrayList<UserPraSetting> getProfiles() {
            return profiles;
        }

        public void setProfiles(ArrayList<UserPraSetting> profiles) {
            this.profiles = profiles;
        }

        /** The member's user id. */
        @JsonIgnore
        public int getId() {
            // The @JsonIgnore keeps this getter out of the JSON, so a written Member carries the
            // id once, as memberId, and not a second time as id.
            return memberId;
        }
    }

    /** One profile setting of a member (columnType 6: VIP state, value 2 for a VIP). */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UserPraSetting implements Serializable {
        /**
         * Both values are plain ints decoded straight from JSON, so an entry missing either key
         * reads as 0 and matches no type or value other than 0.
         */
        private int columnType;
        private int columnValue;

        public int getColumnType() {
            return columnType;
        }

        public void setColumnType(int columnType) {
            this.columnType = columnType;
        }

        public int getColumnValue() {
            return columnValue;
        }

        public void setColumnValue(int columnValue) {
            this.columnValue = columnValue;
        }
    }

    /** Who holds the control of a member layer: userId asked for it, targetUserId granted it. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ControlLayerInfo implements Serializable {
        private int layerId;
        private int roomId;
        /**
         * The id and the Member object below are filled independently. Nothing here keeps userId
         * equal to user.getMemberId(), and user stays null when the server sends only the id; the
         * same holds for targetUserId and targetUser.
         */
        private int userId;
        private Member user;
        private int targetUserId;
        private Member targetUser;

        public int getLayerId() {
            return layerId;
        }

        public void setLayerId(int layerId) {
            this.layerId = layerId;
        }

        public int getRoomId() {
            return roomId;
        }

        public void setRoomId(int roomId) {
            this.roomId = roomId;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public Member getUser() {
            return user;
        }

        public void setUser(Member user) {
            this.user = user;
        }

        public int getTargetUserId() {
            return targetUserId;
        }

        public void setTargetUserId(int targetUserId) {
            this.targetUserId = targetUserId;
        }

        public Member getTargetUser() {
            return targetUser;
        }

        public void setTargetUser(Member targetUser) {
            this.targetUser = targetUser;
        }
    }

    /** The answer to a request for a layer's control. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ControlRet implements Serializable {
        private int layerId;
        private int roomId;
        /**
         * Either member is null when its key is missing, so callers need a null check before
         * reading a nick or an id from it.
         */
        private Member applyUser;
        private Member answerUser;

        public int getLayerId() {
            return layerId;
        }

        public void setLayerId(int layerId) {
            this.layerId = layerId;
        }

        public int getRoomId() {
            return roomId;
        }

        public void setRoomId(int roomId) {
            this.roomId = roomId;
        }

        public Member getApplyUser() {
            return applyUser;
        }

        public void setApplyUser(Member applyUser) {
            this.applyUser = applyUser;
        }

        public Member getAnswerUser() {
            return answerUser;
        }

        public void setAnswerUser(Member answerUser) {
            this.answerUser = answerUser;
        }
    }

    /** The controls left after one was released. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ReleaseControlRet implements Serializable {
        /**
         * Null when the key is absent, and an empty list when the server sends [], which leaves no
         * controls at all.
         */
        private ArrayList<ControlLayerInfo> controls;

        public ArrayList<ControlLayerInfo> getControls() {
            return controls;
        }

        public void setControls(ArrayList<ControlLayerInfo> controls) {
            this.controls = controls;
        }
    }

    /** Somebody asks for the control of a layer; applyId names the request. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ReqControlNotice implements Serializable {
        private int applyId;
        private int roomId;
        private int layerId;
        private Member user;

        public int getApplyId() {
            return applyId;
        }

        public void setApplyId(int applyId) {
            this.applyId = applyId;
        }

        public int getRoomId() {
            return roomId;
        }

        public void setRoomId(int roomId) {
            this.roomId = roomId;
        }

        public int getLayerId() {
            return layerId;
        }

        public void setLayerId(int layerId) {
            this.layerId = layerId;
        }

        public Member getUser() {
            return user;
        }

        public void setUser(Member user) {
            this.user = user;
        }
    }

    /** The room got a new owner. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ChangeOwnerRet implements Serializable {
        private int changeTo;

        public int getChangeTo() {
            return changeTo;
        }

        public void setChangeTo(int changeTo) {
            this.changeTo = changeTo;
        }
    }

    /** The room's time was extended by extendSecond. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ExtendTimeRet implements Serializable {
        /**
         * A missing key reads as 0, so such a message extends by nothing.
         */
        private int extendSecond;

        public int getExtendSecond() {
            return extendSecond;
        }

        public void setExtendSecond(int extendSecond) {
            this.extendSecond = extendSecond;
        }
    }

    /** A member went offline or left. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class OffLineMsg implements Serializable {
        private int userId;

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }
    }

    /** The room as it is on (re)connecting: members, controls, and the sequence number of the last paint message. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RoomInitData implements Serializable {
        /**
         * Checked by valid(). The members and controls lists may still be null even when valid()
         * is true, since nothing here looks at them.
         */
        private Room room;
        private ArrayList<Member> members;
        private ArrayList<ControlLayerInfo> controls;
        private int lastSeq;

        public Room getRoom() {
            return room;
        }

        public void setRoom(Room room) {
            this.room = room;
        }

        public ArrayList<Member> getMembers() {
            return members;
        }

        public void setMembers(ArrayList<Member> members) {
            this.members = members;
        }

        public ArrayList<ControlLayerInfo> getControls() {
            return controls;
        }

        public void setControls(ArrayList<ControlLayerInfo> controls) {
            this.controls = controls;
        }

        public int getLastSeq() {
            return lastSeq;
        }

        public void setLastSeq(int lastSeq) {
            this.lastSeq = lastSeq;
        }

        /** A usable init message names its room. */
        public boolean valid() {
            // Returns false for a missing room and for an id of 0 or below. For example,
            // {"room":{"name":"a"}} parses into a Room with id 0 and is rejected.
            return room != null && room.getId() > 0;
        }
    }

    /** A paint message of another member: data is the Base64 of a LayerAction.PaintMsg. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PaintData implements Serializable {
        private int seq;
        private int userId;
        /**
         * No decoding happens in this class; the Base64 text is stored exactly as received, null
         * included, and a bad encoding only shows up once the string is decoded.
         */
        private String data;

        public int getSeq() {
            return seq;
        }

        public void setSeq(int seq) {
            this.seq = seq;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }

    /** The server's receipt for a paint message this client sent. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SendPaintDataResponse implements Serializable {
        private int seq;
        /**
         * A plain int with no meaning fixed here; a reply without a status key reads as 0.
         */
        private int status;
        private String msg;

        public int getSeq() {
            return seq;
        }

        public void setSeq(int seq) {
            this.seq = seq;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    /** One entry of a room's history: type 2 carries the paint message in data (Base64), others give in msg the URL of a package of messages. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class HistoryPaintItem implements Serializable {
        /**
         * A missing type reads as 0, so such an entry falls in the non-2 case and is expected to
         * carry its package URL in msg.
         */
        private int type;
        private int seq;
        private int userId;
        private String msg;
        private String data;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getSeq() {
            return seq;
        }

        public void setSeq(int seq) {
            this.seq = seq;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }

    /** A page of a room's history (status 0: ok). */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class HistoryPaintData implements Serializable {
        /**
         * A missing status reads as 0 and so looks the same as the ok value. The data list below
         * is null when the key is absent, even for a page that reports success.
         */
        private int status;
        private String msg;
        private ArrayList<HistoryPaintItem> data;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public ArrayList<HistoryPaintItem> getData() {
            return data;
        }

        public void setData(ArrayList<HistoryPaintItem> data) {
            this.data = data;
        }
    }
}
