/*
 * Response model for sending a bonus: a dataType string and a nested DataBean record on top of
 * ResultBase's fields. The record carries sender and receiver ids as text, a coin amount, time
 * strings, its own message and status, and an id.
 */
package net.evretro.pandapaint.net.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;

import net.evretro.pandapaint.model.result.ResultBase;

/**
 * @description: 发送红包返回结果
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BonusSendBean extends ResultBase {

    private String dataType;
    private DataBean data;

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Nested record under the data key; Jackson skips keys it does not know.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataBean {

        private String userId;
        private String toUserId;
        private int coin;
        /**
         * Kept as the raw text received; nothing here parses it as a time.
         */
        private String expireTime;
        /**
         * Gson fills this from the nested key "msg", separate from the message field inherited by
         * the outer class.
         */
        @SerializedName("msg")
        private String msgX;
        /**
         * Gson fills this from the nested key "status", which is independent of the outer result's
         * status.
         */
        @SerializedName("status")
        private int statusX;
        private int id;
        private String createTime;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getToUserId() {
            return toUserId;
        }

        public void setToUserId(String toUserId) {
            this.toUserId = toUserId;
        }

        public int getCoin() {
            return coin;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public String getExpireTime() {
            return expireTime;
        }

        public void setExpireTime(String expireTime) {
            this.expireTime = expireTime;
        }

        public String getMsgX() {
            return msgX;
        }

        public void setMsgX(String msgX) {
            this.msgX = msgX;
        }

        public int getStatusX() {
            return statusX;
        }

        public void setStatusX(int statusX) {
            this.statusX = statusX;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }
    }
}
