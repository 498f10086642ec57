/*
 * Carries a message request as public fields: ids, the app and package, an address given by alias,
 * topic or user account, a category and a nested Content body. Most fields have a setter that
 * returns this for chaining and a plain getter. Nothing checks that exactly one address field is
 * filled in.
 */
package com.xiaomi.push;

/**
 * A message for the app, addressed by alias, topic or user account.
 */
public class SendMessageRequest extends PushMessage<SendMessageRequest, Object> {
    public String id;
    public String appId;
    public String packageName;
    public String alias;
    public String topic;
    public String userAccount;
    public String category;
    public Content message;

    public SendMessageRequest setId(String id) {
        this.id = id;
        return this;
    }

    public String getId() {
        return id;
    }

    public SendMessageRequest setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public SendMessageRequest setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * alias has a getter but no setter; it is set by assigning the public field directly.
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Like alias, topic is set only through its public field.
     */
    public String getTopic() {
        return topic;
    }

    public SendMessageRequest setUserAccount(String userAccount) {
        this.userAccount = userAccount;
        return this;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public SendMessageRequest setCategory(String category) {
        this.category = category;
        return this;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Keeps the given Content reference itself, so later changes to that object show through this
     * request.
     */
    public SendMessageRequest setMessage(Content message) {
        this.message = message;
        return this;
    }

    public Content getMessage() {
        return message;
    }

    /**
     * The body of the message.
     */
    public static class Content implements java.io.Serializable {
        public String id;
        public String content;

        public String getContent() {
            return content;
        }
    }
}
