/*
 * Bundles a new topic's name, description and cover URL with the logged-in user's id, and clazz()
 * points the response at TopicItemDetailBean.
 */
package net.evretro.pandapaint.net.param.topic;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.bean.TopicItemDetailBean;
import net.evretro.pandapaint.net.param.IParam;

public class TopicCreateParam implements IParam {
    int userId;
    String name;
    String description;
    String coverUrl;
    /**
     * The strings are stored as passed, with no check for null or empty values, and the user id is
     * read from AppState.loginUser at construction time.
     */
    public TopicCreateParam(String name, String description, String coverUrl) {
        this.userId = AppState.loginUser.getId();
        this.name = name;
        this.description = description;
        this.coverUrl = coverUrl;
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return TopicItemDetailBean.class;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    @Override
    public int code() {
        return 101001;
    }
}
