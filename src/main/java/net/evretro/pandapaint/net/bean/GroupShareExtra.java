package net.evretro.pandapaint.net.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The payload of a shared group invitation as written (Gson): the same fields GroupShareData reads.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupShareExtra {
    private String groupId;
    private String groupName;
    private String groupType;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public static class Builder {
        private final GroupShareExtra extra = new GroupShareExtra();

        public Builder groupId(String groupId) {
            extra.groupId = groupId;
            return this;
        }

        public Builder groupName(String groupName) {
            extra.groupName = groupName;
            return this;
        }

        public Builder groupType(String groupType) {
            extra.groupType = groupType;
            return this;
        }

        public GroupShareExtra build() {
            return extra;
        }
    }
}
