package com.talmero.booktime.comm.action;

import android.view.View;

/**
 * What a template component does when tapped.
 */
public interface Action {

    void execute(View view);
}
