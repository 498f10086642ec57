/*
 * Jackson-bound fields shared by every comment and reply: ids, author, replied-to user, text,
 * creation time and the object commented on. Comment and CommentMessage extend this class.
 */
package net.evretro.pandapaint.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.evretro.pandapaint.model.result.user.BaseUser;

/**
 * A comment or reply: targetType 1 work, 3 gift comment; targetValue is the work id; mainFloorId the floor a reply belongs to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentBase {
    private int id;
    private int userId;
    /**
     * user and repliedUser are null when the JSON omits them.
     */
    private BaseUser user;
    private BaseUser repliedUser;
    private String content;
    /**
     * Kept as the server's string and not parsed here.
     */
    private String createTime;
    private int targetType;
    private int targetValue;
    /**
     * Compare this with a floor's id to group replies under the matching Comment.
     */
    private int mainFloorId;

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

    public BaseUser getUser() {
        return user;
    }

    public void setUser(BaseUser user) {
        this.user = user;
    }

    public BaseUser getRepliedUser() {
        return repliedUser;
    }

    public void setRepliedUser(BaseUser repliedUser) {
        this.repliedUser = repliedUser;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public int getTargetValue() {
        return targetValue;
    }

    public void setTargetValue(int targetValue) {
        this.targetValue = targetValue;
    }

    public int getMainFloorId() {
        return mainFloorId;
    }

    public void setMainFloorId(int mainFloorId) {
        this.mainFloorId = mainFloorId;
    }
}
