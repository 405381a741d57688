// Stand-in for MobPush's notification message (com.mob.pushsdk).
package com.mob.pushsdk;

/**
 * Nothing fills these fields, so the getters give null and 0, unlike MobPush's delivered message.
 */
public class MobPushNotifyMessage {
    private String content;
    private String messageId;
    private long timestamp;

    public String getContent() {
        return content;
    }

    public String getMessageId() {
        return messageId;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
