/*
 * Holds what a chat message carries when a work is shared: sender, receiver, the work's id and
 * image, and a text. The fields are public, and Builder fills one instance through chained setters
 * that may be called in any order; fields never set stay null or 0.
 */
package net.evretro.pandapaint.net.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The payload of a work shared to a chat (IM custom message JSON, Gson).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkShareExtra {
    public int senderId;
    public String senderName;
    public String receiverId;
    public String receiverName;
    public String imgPath;
    public int workId;
    public String msg;

    public static class Builder {
        /**
         * build returns this same instance rather than a copy, so setter calls made on the Builder
         * after build still change the object already returned.
         */
        private final WorkShareExtra extra = new WorkShareExtra();

        public Builder senderId(int senderId) {
            extra.senderId = senderId;
            return this;
        }

        public Builder senderName(String senderName) {
            extra.senderName = senderName;
            return this;
        }

        public Builder receiverId(String receiverId) {
            extra.receiverId = receiverId;
            return this;
        }

        public Builder receiverName(String receiverName) {
            extra.receiverName = receiverName;
            return this;
        }

        public Builder imgPath(String imgPath) {
            extra.imgPath = imgPath;
            return this;
        }

        public Builder workId(int workId) {
            extra.workId = workId;
            return this;
        }

        public Builder msg(String msg) {
            extra.msg = msg;
            return this;
        }

        public WorkShareExtra build() {
            return extra;
        }
    }
}
