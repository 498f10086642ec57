/*
 * Maps the watermark list reply: the envelope plus data, a list of WaterMarkItem beans that
 * Jackson fills field by field. Each item describes one uploaded image by id, owner userId,
 * fileUrl, width, height and type.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * Reply of api/watermark/getList.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WaterMarkResult extends ResultBase {
    /**
     * Left null when the reply carries no data field.
     */
    private ArrayList<WaterMarkItem> data;

    public ArrayList<WaterMarkItem> getData() {
        return data;
    }

    public void setData(ArrayList<WaterMarkItem> data) {
        this.data = data;
    }

    /**
     * Static, so Jackson can build it without an enclosing WaterMarkResult instance.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class WaterMarkItem {
        private int id;
        private int userId;
        private String fileUrl;
        private int width;
        private int height;
        private int type;
        /**
         * Kept as the raw string the server sends; no date parsing is done here.
         */
        private String createTime;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }
    }
}
