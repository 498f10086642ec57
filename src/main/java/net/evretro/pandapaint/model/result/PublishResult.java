/*
 * Maps a publish reply whose data object carries two topic lists, minLimitLevel and needSubscribe,
 * and each entry in them is an id and name pair. Only the outer class is annotated to ignore
 * unknown keys, so how PublishBean and PublishTopicBean treat unexpected keys depends on the
 * mapper's configuration.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PublishResult extends ResultBase {

    private PublishBean data;

    public PublishBean getData() {
        return data;
    }

    public void setData(PublishBean data) {
        this.data = data;
    }

    public static class PublishBean {
        /**
         * Each list stays null when its key is missing from data, and the same PublishTopicBean
         * type serves both lists.
         */
        private List<PublishTopicBean> minLimitLevel;
        private List<PublishTopicBean> needSubscribe;

        public List<PublishTopicBean> getMinLimitLevel() {
            return minLimitLevel;
        }

        public void setMinLimitLevel(List<PublishTopicBean> minLimitLevel) {
            this.minLimitLevel = minLimitLevel;
        }

        public List<PublishTopicBean> getNeedSubscribe() {
            return needSubscribe;
        }

        public void setNeedSubscribe(List<PublishTopicBean> needSubscribe) {
            this.needSubscribe = needSubscribe;
        }
    }

    public static class PublishTopicBean {

        /**
         * Reads 0 when the entry has no id key.
         */
        private int id;
        private String name;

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
    }
}
