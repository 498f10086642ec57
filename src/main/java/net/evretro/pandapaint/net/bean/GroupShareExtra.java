/*
 * Builds the invitation payload by chaining setters inherited from GroupShareData through a nested
 * Builder.
 */
package net.evretro.pandapaint.net.bean;

import net.evretro.pandapaint.model.GroupShareData;

/**
 * The payload of a shared group invitation as written (Gson): the fields GroupShareData reads.
 */
public class GroupShareExtra extends GroupShareData {

    public static class Builder {
        /**
         * There is one instance per Builder, and build returns this same object every time. Setter
         * calls made after build therefore change the object already handed out.
         */
        private final GroupShareExtra extra = new GroupShareExtra();

        public Builder groupId(String groupId) {
            extra.setGroupId(groupId);
            return this;
        }

        public Builder groupName(String groupName) {
            extra.setGroupName(groupName);
            return this;
        }

        public Builder groupType(String groupType) {
            extra.setGroupType(groupType);
            return this;
        }

        public GroupShareExtra build() {
            return extra;
        }
    }
}
