/*
 * Response bean built on ResultBase whose data holds a main floor comment and a list of its child
 * comments. Unknown keys are skipped. data, mainFloor and children each stay null when their key
 * is missing, so readers check each level.
 */
package net.evretro.pandapaint.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import net.evretro.pandapaint.model.result.ResultBase;

/**
 * One floor and a page of its replies (#103004).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MoreReplyBean extends ResultBase {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataBean {
        private Comment mainFloor;
        private ArrayList<Comment> children;

        public Comment getMainFloor() {
            return mainFloor;
        }

        public void setMainFloor(Comment mainFloor) {
            this.mainFloor = mainFloor;
        }

        public ArrayList<Comment> getChildren() {
            return children;
        }

        public void setChildren(ArrayList<Comment> children) {
            this.children = children;
        }
    }
}
