package com.talmero.booktime.comm.action;

import android.content.Intent;
import android.view.View;

import com.talmero.booktime.comm.TargetActivityMapping;

/**
 * Turns a template's action name into an Action.
 */
public class ActionFactory {

    /**
     * An action opening the screen TargetActivityMapping gives for the name, or null for a name
     * it does not know.
     */
    public static Action createAction(String name) {
        final String target = TargetActivityMapping.getTarget(name);
        if (target == null) {
            return null;
        }
        return new Action() {
            @Override
            public void execute(View view) {
                try {
                    view.getContext().startActivity(new Intent(view.getContext(), Class.forName(target)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
