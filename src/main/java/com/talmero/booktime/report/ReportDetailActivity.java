/*
 * Builds a report screen from the launching intent's target ids and type. It offers six radio
 * options, relabelled as book-feedback choices when the type is TYPE_REPORT_BOOK, and caps the
 * text box at MAX_WORDS characters. On send it posts a "tousu" socket request with the type, the
 * chosen option index, the target ids and the text. processIntent has to run before initView,
 * because initView reads type. When a result arrives, the screen shows a toast and closes.
 */
package com.talmero.booktime.report;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;

import java.util.HashMap;
import java.util.Map;

public class ReportDetailActivity extends AppActivity {

	/**
	 * These values arrive through the "type" extra. Only TYPE_REPORT_BOOK changes behaviour here:
	 * it relabels the options, prefixes the text and changes the success toast. Any other value,
	 * including the default 0, keeps the layout's labels.
	 */
	public static final int TYPE_REPORT_CHAT_ROOM = 1;
	public static final int TYPE_REPORT_COMMENT = 2;
	public static final int TYPE_REPORT_BOOK = 4;


	private long targetUid;
	private long targetId;
	private int type;
	private EditText editText;

	/**
	 * The limit counts characters as reported by CharSequence.length(), not words.
	 */
	public final static int MAX_WORDS = 10;

	private RadioGroup radioGroup;
	private View sendBtn;
	private TextView wordsConut;

	/**
	 * The order here matches reportRadioBtn1 to reportRadioBtn6. The request carries the 1-based
	 * option index, not this text.
	 */
	private static final String[] fankuiStr = new String[] {
			"书籍报错", "错字漏字", "内容排版混乱", "章节顺序错乱", "章节重复或缺失", "建议或咨询"
	};

	@BindView(R.id.report_radio_btn_1) RadioButton reportRadioBtn1;
	@BindView(R.id.report_radio_btn_2) RadioButton reportRadioBtn2;
	@BindView(R.id.report_radio_btn_3) RadioButton reportRadioBtn3;
	@BindView(R.id.report_radio_btn_4) RadioButton reportRadioBtn4;
	@BindView(R.id.report_radio_btn_5) RadioButton reportRadioBtn5;
	@BindView(R.id.report_radio_btn_6) RadioButton reportRadioBtn6;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setContentView comes before ButterKnife.bind, so the bound radio fields exist. The bind
		// in turn comes before initView, which writes to those fields.
		processIntent();
		setContentView(R.layout.activity_report);
		ButterKnife.bind(this);

		initView();
		initTitleBar();
	}


	private void processIntent() {
		Intent intent = getIntent();

		// A missing extra leaves the field at 0.
		targetUid = intent.getLongExtra("targetUid", 0);
		targetId  = intent.getLongExtra("targetId" , 0);
		type 	  = intent.getIntExtra ("type", 0);
	}


	private void initTitleBar() {
		getAppTitleBar().setTitle("举报");
	    getAppTitleBar().showBackBtn();
	    getAppTitleBar().setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId())
				{
				case R.id.title_bar_btn_back:
					finish();
					break;
				}
			}
		});
	}


	private void initView() {
		radioGroup = (RadioGroup) findViewById(R.id.report_radio_group);
		editText = (EditText) findViewById(R.id.edit_text);
		wordsConut = (TextView) findViewById(R.id.detail_text_words);
		sendBtn = findViewById(R.id.report_send_btn);

		if (type == TYPE_REPORT_BOOK)
		{
			reportRadioBtn1.setText(fankuiStr[0]);
			reportRadioBtn2.setText(fankuiStr[1]);
			reportRadioBtn3.setText(fankuiStr[2]);
			reportRadioBtn4.setText(fankuiStr[3]);
			reportRadioBtn5.setText(fankuiStr[4]);
			reportRadioBtn6.setText(fankuiStr[5]);
		}


		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
				// Checking any option enables sending, and nothing here disables the button again.
				sendBtn.setEnabled(true);
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The counter first shows the raw length. For example, pasting 12 characters shows
				// 12. setText then re-enters this listener with 10 characters, which shows 10 and
				// stops, because 10 is not above MAX_WORDS.
				wordsConut.setText(String.valueOf(s.length()));
				if(s.length() > MAX_WORDS) {
					Tips.toast("超出字数限制");
					String newStr = s.toString().substring(0, MAX_WORDS);
					editText.setText(newStr);
					// Without this, the caret would not stay after the 10 kept characters once
					// setText replaces the content.
					editText.setSelection(MAX_WORDS);
				}
			}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Map<String, Object> body = new HashMap<>();
				String text = editText.getText().toString().trim();

				body.put("type", type);
				body.put("select", getSelectedRadionBtnValue());
				body.put("targetUid", targetUid);

				if (type == TYPE_REPORT_BOOK)
					text = targetId + "&9527&" + text;
				body.put("text", text);

				body.put("targetId", targetId);

				try {
					// An exception thrown while sending is only printed, and the screen stays
					// open.
					sendRequest("tousu", body, new WebSocketCallBack() {
						@Override
						public void onSocketTimeOut(boolean isTimeOut) {
							// A timeout is handed to dealSocketTimeOut with the same command name,
							// and the screen is not closed.
							dealSocketTimeOut("tousu");
						}

						@Override
						public void onSocketResult(String response) {
							// The response string is not read, so any result counts as success.
							if (type == TYPE_REPORT_BOOK)
								Tips.toast("发送成功");
							else
								Tips.toast("举报成功");
							finish();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * Maps the checked button's id to 1 through 6. When nothing is checked,
	 * getCheckedRadioButtonId returns -1, no case matches, and the method returns -1.
	 */
	private int getSelectedRadionBtnValue()
	{
		int selectRadioBtnId = radioGroup.getCheckedRadioButtonId();
		int result = -1;
		switch (selectRadioBtnId)
		{
			case R.id.report_radio_btn_1:
				result = 1;
				break;
			case R.id.report_radio_btn_2:
				result = 2;
				break;
			case R.id.report_radio_btn_3:
				result = 3;
				break;
			case R.id.report_radio_btn_4:
				result = 4;
				break;
			case R.id.report_radio_btn_5:
				result = 5;
				break;
			case R.id.report_radio_btn_6:
				result = 6;
				break;
		}

		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
