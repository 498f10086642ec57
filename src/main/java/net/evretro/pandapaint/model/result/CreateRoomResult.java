/*
 * Binds the room reply: the ResultBase fields plus a DataBean with the room id, the IM group id
 * and the server address.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of the room server's create/join calls; status 0 is success there (51: already in the room).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateRoomResult extends ResultBase {
    /**
     * Null when the reply has no data object.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataBean {
        /**
         * roomId defaults to 0 when it is missing, while groupId and serverAddress default to
         * null.
         */
        private int roomId;
        private String groupId;
        /**
         * Kept as the string the reply sends, with no host or port parsing done here.
         */
        private String serverAddress;

        public int getRoomId() {
            return roomId;
        }

        public void setRoomId(int roomId) {
            this.roomId = roomId;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getServerAddress() {
            return serverAddress;
        }

        public void setServerAddress(String serverAddress) {
            this.serverAddress = serverAddress;
        }
    }
}
