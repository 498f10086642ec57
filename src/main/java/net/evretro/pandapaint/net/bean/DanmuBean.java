/*
 * Record of one item with its id, the author's user id, text content and a nested BaseUser; it has
 * no base class, so it holds no status or message.
 */
package net.evretro.pandapaint.net.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.evretro.pandapaint.model.result.user.BaseUser;

/**
 * @description: 服务器返回的数据
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DanmuBean {

    private int userId;
    private String content;
    /**
     * Left null when the JSON omits the nested user object.
     */
    private BaseUser user;
    private int id;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public BaseUser getUser() {
        return user;
    }

    public void setUser(BaseUser user) {
        this.user = user;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
