// Stand-in for MobPush's custom (in-app) message (com.mob.pushsdk).
package com.mob.pushsdk;

public class MobPushCustomMessage {
    private String content;

    public String getContent() {
        return content;
    }
}
