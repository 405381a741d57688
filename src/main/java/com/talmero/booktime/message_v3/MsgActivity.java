/*
 * Shows the message screen: it inflates its layout and sets the title bar text, and does nothing
 * else.
 */
package com.talmero.booktime.message_v3;

import android.os.Bundle;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;

public class MsgActivity extends AppActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_msg);
    getAppTitleBar().setTitle("消息");
  }
}
