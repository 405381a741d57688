// Stand-in for MobPush (com.mob.pushsdk). No push service is present: alias and tags are not sent
// anywhere, no registration id is issued (the callback gets null) and no message ever reaches the
// receivers, which are only kept in a list.
package com.mob.pushsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MobPush {
    private static final List<MobPushReceiver> receivers = new ArrayList<>();

    public static void setAlias(String alias) {
    }

    public static void addTags(String[] tags) {
    }

    public static void getRegistrationId(final MobPushCallback<String> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCallback(null);
            }
        });
    }

    public static synchronized void addPushReceiver(MobPushReceiver receiver) {
        receivers.add(receiver);
    }

    public static synchronized void removePushReceiver(MobPushReceiver receiver) {
        receivers.remove(receiver);
    }
}
