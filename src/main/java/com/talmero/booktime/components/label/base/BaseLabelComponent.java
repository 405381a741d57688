/*
 * Base label component: it reports no style id and ignores init data, and its private helper maps
 * a target name to an activity class and starts it.
 */
package com.talmero.booktime.components.label.base;

import android.content.Context;
import android.content.Intent;

import com.talmero.booktime.comm.TargetActivityMapping;
import com.talmero.booktime.components.AppComponent;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseLabelComponent   implements AppComponent {

    private void gotoTargetActivity(Context context, int type, String targetName, JSONArray args) throws ClassNotFoundException {
        String target = TargetActivityMapping.getTarget(targetName);
        Class cls= Class.forName(target);
        Intent intent = new Intent(context, cls);
        // NEW_TASK is required when the context is not an Activity; EXCLUDE_FROM_RECENTS keeps the
        // opened task out of the recent-apps list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    @Override
    public void initData(JSONObject jsonObject) throws Exception {

    }

    @Override
    public String getStyleId() {
        return null;
    }
}
