/*
 * Jackson bean for one entry of the message list, read with unknown keys ignored. A missing key
 * leaves a scalar at 0 or null. The nested sendUser, work and comment objects stay null when the
 * entry carries none, so readers check them before use.
 */
package net.evretro.pandapaint.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.model.result.work.Work;

/**
 * One entry of the message list (api/message/*): messageType 1 system, 2 comment, 3 reply, 4 at, 5 follow, and praise/gift kinds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HHMessage {
    private int id;
    /**
     * An absent key reads as 0, which is none of the listed type numbers, so such an entry matches
     * no message kind.
     */
    private int messageType;
    private String content;
    /**
     * Kept as the server's text; nothing here parses it into a date.
     */
    private String createTime;
    private BaseUser sendUser;
    private Work work;
    private CommentMessage comment;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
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

    public BaseUser getSendUser() {
        return sendUser;
    }

    public void setSendUser(BaseUser sendUser) {
        this.sendUser = sendUser;
    }

    public Work getWork() {
        return work;
    }

    public void setWork(Work work) {
        this.work = work;
    }

    public CommentMessage getComment() {
        return comment;
    }

    public void setComment(CommentMessage comment) {
        this.comment = comment;
    }
}
