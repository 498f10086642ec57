/*
 * Plain Jackson bean for one group: each JSON key maps through its getter and setter to a field,
 * and keys not declared here are skipped. The counts default to 0 and the joined flag to false
 * when absent.
 */
package net.evretro.pandapaint.net.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An IM group as the server's group search sends it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupDetailBean {
    /**
     * Held as text, not as a number.
     */
    private String groupId;
    private String name;
    private String faceUrl;
    private String introduction;
    /**
     * memberCount and memberLimit are separate server values; nothing here checks that the count
     * stays within the limit.
     */
    private int memberCount;
    private int memberLimit;
    /**
     * Jackson maps it to the JSON key joined through isJoined and setJoined.
     */
    private boolean joined;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getMemberLimit() {
        return memberLimit;
    }

    public void setMemberLimit(int memberLimit) {
        this.memberLimit = memberLimit;
    }

    public boolean isJoined() {
        return joined;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }
}
