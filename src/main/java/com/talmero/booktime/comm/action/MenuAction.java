package com.talmero.booktime.comm.action;

import android.view.View;

/**
 * Opens the tapped view's context menu.
 */
public class MenuAction implements Action {

    @Override
    public void execute(View view) {
        view.showContextMenu();
    }
}
