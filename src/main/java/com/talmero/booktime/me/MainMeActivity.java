/*
 * Shows the "me" layout in an activity whose title bar reads "我的".
 */
package com.talmero.booktime.me;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;

public class MainMeActivity extends AppActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
        getAppTitleBar().setTitle("我的");
    }
}
