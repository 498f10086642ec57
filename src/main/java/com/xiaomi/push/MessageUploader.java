package com.xiaomi.push;

/**
 * What the data collection hands its findings to.
 */
public interface MessageUploader {
    void uploadMessage(ClientNotification clientNotification, CommandType commandType, PushMetaInfo metaInfo);

    String getRegistrationId();
}
