/*
 * Shows the settings screen for one chat partner. The identity comes from the launching Intent: my
 * id, the friend's id, name and image. The header row shows the friend's picture and name and
 * opens the friend's profile when tapped. The history row opens MessageHistoryActivity with the
 * same four extras.
 */
package com.talmero.booktime.message_v3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.websocket.JumpUtil;

public class ChatSettingActivity extends AppActivity {

    /**
     * Holds this activity itself, not the application context, and is read later by the header
     * row's click listener.
     */
    private Context context;

	private Integer myId;
	private Integer friendId;
	private String friendName;
	private String friendImg;
	RelativeLayout layoutUser;
	ImageView userImgView;
	TextView userNameView;
	RelativeLayout layoutHistory;
	SwitchCompat topSwith,blockSwith;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(R.layout.activity_message_setting);

		// getIntExtra returns a primitive, so a missing id becomes 0 and these boxed fields are
		// never null here; the two string extras can be null.
		myId = getIntent().getIntExtra("myId", 0);
		friendId = getIntent().getIntExtra("friendId", 0);
		friendName = getIntent().getStringExtra("friendName");
		friendImg = getIntent().getStringExtra("friendImg");

		// initView must run after the extras are read, because it fills the header from friendImg
		// and friendName.
		initView();
		initTitleBar();
	}

	private void initTitleBar(){
		setTitle("聊天详情");
		getAppTitleBar().showBackBtn();
		getAppTitleBar().setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()){
					case R.id.title_bar_btn_back:
						finish();
						break;
					default:

						break;
				}
			}
		});
	}

	private void initView(){

		layoutUser = (RelativeLayout) findViewById(R.id.msg_setting_layout_userhead);
		userImgView = (ImageView) findViewById(R.id.msg_setting_left_img);
		userNameView = (TextView) findViewById(R.id.msg_setting_left_text);
		layoutHistory = (RelativeLayout) findViewById(R.id.msg_setting_layout_history);
		topSwith = (SwitchCompat) findViewById(R.id.msg_setting_switch1);
		blockSwith = (SwitchCompat) findViewById(R.id.msg_setting_switch2);

		// A null friendImg or friendName is passed straight through, because the extras are not
		// checked.
		ImgUtil.fill(userImgView, friendImg);
		userNameView.setText(friendName);

		layoutHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Forwards the same four extras under the same keys, so the history screen opens
				// on the same conversation this screen was started for.
				Intent intent = new Intent(getApplicationContext(),MessageHistoryActivity.class);
				intent.putExtra("myId",myId);
				intent.putExtra("friendId",friendId);
				intent.putExtra("friendName",friendName);
				intent.putExtra("friendImg",friendImg);
				startActivity(intent);
			}
		});

		layoutUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JumpUtil.goUserInfoActivity(context,friendId,JumpUtil.INFO_FROM_WHERE_CHATSETTING);
			}
		});
	}

}
