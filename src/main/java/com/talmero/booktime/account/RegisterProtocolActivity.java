/*
 * Shows the user agreement. The layout goes into AppActivity's content area, ButterKnife binds the
 * text view and the scroll view, and the title bar reads "用户协议".
 */
package com.talmero.booktime.account;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;

/**
 * 用户协议, opened from the login screen: the agreement text in a scroll view.
 */
public class RegisterProtocolActivity extends AppActivity {

    @BindView(R.id.content_protocol)
    TextView contentProtocol;
    @BindView(R.id.activity_register_protocol)
    NestedScrollView activityRegisterProtocol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_protocol);
        // Must follow setContentView, because the bound views exist only once the layout is
        // inflated into the content area.
        ButterKnife.bind(this);
        setTitle("用户协议");
    }
}
