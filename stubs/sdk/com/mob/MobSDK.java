// Stand-in for MobTech's MobSDK (com.mob): no push service is present, so there is nothing to set up.
package com.mob;

import android.content.Context;

public class MobSDK {

    public static void init(Context context) {
    }
}
