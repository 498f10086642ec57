/*
 * Maps the idea list replies into a nested DataBean that holds a count and a list of DrawIdea
 * items. One shape serves all three list calls.
 */
package net.evretro.pandapaint.model.result.idea;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import net.evretro.pandapaint.model.result.ResultBase;

/**
 * Reply of the idea lists (#106006 list, #106007 search, #106008 waiting for audit).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DrawIdeaResult extends ResultBase {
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
         * Taken as sent; nothing here checks it against the size of idea.
         */
        private int count;
        private ArrayList<DrawIdea> idea;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public ArrayList<DrawIdea> getIdea() {
            return idea;
        }

        public void setIdea(ArrayList<DrawIdea> idea) {
            this.idea = idea;
        }
    }
}
