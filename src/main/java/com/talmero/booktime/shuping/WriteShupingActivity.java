/*
 * Screen for writing a new book comment or editing an existing one: a star rating set by touch, a
 * title, and a body capped at WORDS_MAX characters, published from the title bar. Intent extras
 * fill in the fields. A positive spId switches to modify mode, which sends modifyComment with cid
 * instead of commentBook. The star row is a LinearLayout whose ImageView children setStar
 * repaints. When the soft keyboard shows, the root view is shrunk so the editor stays above it. If
 * the reply contains a "result" key, a toast is shown and the activity finishes.
 */
package com.talmero.booktime.shuping;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.SoftKeyBoardListener;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.ViewUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 写书评
 */

public class WriteShupingActivity extends AppActivity implements View.OnTouchListener {
    /**
     * processIntent picks one of these two states from spId, and commentBook uses it to choose the
     * command and the success toast.
     */
    public static final int STATE_NEW_SHUPING = 1;
    public static final int STATE_MODIFY_SHUPING = 2;

    /**
     * Indexed directly by star (0 to 5); index 0 is the prompt shown while no rating is chosen.
     */
    private static final String[] descArr = {
            "请评分",
            "这本书没法看",
            "我不推荐这本书",
            "我会看完这本书",
            "我会推荐给朋友看",
            "我看过的最好的书"
    };
    private View rootView;
    private LinearLayout starLayout;
    private TextView starNum;
    private TextView starDesc;
    private EditText title;
    private EditText content;
    private TextView wordsCount;
    /**
     * Display height in pixels, read once in initView; keyBoardShow subtracts from it.
     */
    private int screenHeight;

    /**
     * Kept in 0..5 by setStar; 0 blocks publishing.
     */
    private int star;
    private long bookId;
    /**
     * Id of the comment being edited; a value above 0 means modify mode and is sent as cid.
     */
    private int spId;
    private int state;
    /**
     * Remembers the last full state so setWordsFull recolors the counter only when the state
     * flips.
     */
    private boolean isWordsFull = false;
    public static final int WORDS_MAX = 500;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, whose findView looks up these views.
        setContentView(R.layout.activity_score_and_comment_book);
        initView();
        processIntent();
    }

    private void initTitleBar() {
        getAppTitleBar().setTitle("写书评");
        TextView tv = new TextView(this);
        tv.setText("发布");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setTextColor(this.getResources().getColor(R.color.color_42bd56));
        getAppTitleBar().addRightBtn(R.id.title_bar_btn_save, tv);

        getAppTitleBar().setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.title_bar_btn_back:
                        WriteShupingActivity.this.finish();
                        break;
                    case R.id.title_bar_btn_save:
                        commentBook();
                        break;
                }
            }
        });
    }

    private void initView() {
        // Example: a 1920-pixel display gives screenHeight 1920.
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        initTitleBar();
        // Must run before the listeners and processIntent, which all use the looked-up views.
        findView();
        starLayout.setOnTouchListener(this);
        initKeyBoard();
        initContentListener();
        //初始化数据
        processIntent();
        // Shows the counter for whatever text processIntent filled in, e.g. "120/500".
        setWordsCount(content.getText().length());
    }

    private void processIntent() {
        Intent intent = getIntent();
        bookId = intent.getLongExtra("bookId", 0);
        spId = intent.getIntExtra("spId", 0);
        star = intent.getIntExtra("score", 0);
        title.setText(intent.getCharSequenceExtra("title"));
        CharSequence text = intent.getCharSequenceExtra("content");
        content.setText(text);
        if(text != null) {
            // The watcher has already cut longer text to WORDS_MAX, so a 600-character extra
            // leaves the cursor at min(600, 500) = 500, which stays in range.
            content.setSelection(Math.min(text.length(), WORDS_MAX));
        }
        // Example: spId 42 gives STATE_MODIFY_SHUPING, and spId 0 gives STATE_NEW_SHUPING.
        state = spId > 0 ? STATE_MODIFY_SHUPING : STATE_NEW_SHUPING;
        setStar(star);
    }

    private void findView() {
        rootView = findViewById(R.id.activity_root);
        starLayout = (LinearLayout) findViewById(R.id.ll_star);
        starNum = (TextView) findViewById(R.id.text_star_num);
        starDesc = (TextView) findViewById(R.id.text_star_desc);
        title = (EditText) findViewById(R.id.title);
        content = (EditText) findViewById(R.id.content);
        wordsCount = (TextView) findViewById(R.id.words_count);
    }

    private void initContentListener() {
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Pasting to 520 characters: setText re-enters this watcher with 500, which takes
                // the else branch, then this branch resumes and marks the text full. Typing
                // exactly 500 is not full.
                if (s.length() > WORDS_MAX) {
                    content.setText(s.subSequence(0, WORDS_MAX));
                    content.setSelection(WORDS_MAX);
                    Tips.toast("字数已达上限");
                    setWordsFull(true);
                } else {
                    setWordsFull(false);
                }
                // Reads the field rather than s, because s may have been replaced by the
                // truncation above.
                setWordsCount(content.getText().length());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setWordsCount(int sum) {
        // Example: 37 characters show "37/500".
        wordsCount.setText(sum + "/" + WORDS_MAX);
    }

    /**
     * 发布
     */
    private void commentBook() {
        // Checks run in order (star, title, content), and the first failure only shows a toast.
        // The checks trim whitespace, but the untrimmed text is what gets sent.
        if (star < 1) {
            Tips.toast("请选择星级!");
        } else if (title.getText().toString().trim().isEmpty()) {
            Tips.toast("请输入标题!");
        } else if (content.getText().toString().trim().isEmpty()) {
            Tips.toast("请输入正文!");
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("bookId", bookId);
            map.put("title", title.getText().toString());
            String text = content.getText().toString();
            map.put("content", text);
            map.put("score",star);
            // words is the length of the untrimmed content, at most WORDS_MAX.
            map.put("words", text.length());

            String cmdName;
            if (state == STATE_NEW_SHUPING) {
                cmdName = "commentBook";
            } else {
                // cid is sent only in modify mode.
                map.put("cid",spId);
                cmdName = "modifyComment";
            }
            try {
                sendRequest(cmdName, map, new WebSocketCallBack() {
                    @Override
                    public void onSocketTimeOut(boolean isTimeOut) {
                        Tips.serverTimeOut("commentBook");
                    }

                    @Override
                    public void onSocketResult(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Success means only that the key is present; its value is not
                            // checked. Without the key, the screen stays open with no message.
                            if (jsonObject.has("result")) {
                                Tips.toast(state == STATE_NEW_SHUPING ? "评论成功" : "修改成功");
                                WriteShupingActivity.this.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setStar(int star) {
        // Clamping keeps descArr[star] in range; a score extra of 7 becomes 5 and -1 becomes 0.
        if (star < 0) {
            star = 0;
        }
        if (star > 5) {
            star = 5;
        }
        this.star = star;
        starNum.setText(star + "星");
        // Child i gets the lit image when i < star; star 3 lights children 0, 1 and 2.
        for (int i = 0; i < starLayout.getChildCount(); i++) {
            ImageView sta = (ImageView) starLayout.getChildAt(i);
            if (i < star) {
                sta.setImageResource(R.mipmap.img_star0);
            } else {
                sta.setImageResource(R.mipmap.img_star2);
            }
        }

        starDesc.setText(descArr[star]);
    }

    protected void initKeyBoard() {
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                ViewGroup.LayoutParams params = rootView.getLayoutParams();
                // Example: 1920 - 800 keyboard - 144 title bar = 976 pixels for the root view.
                rootView.getLayoutParams().height = screenHeight - height - getAppTitleBar().getHeight();
                rootView.requestLayout();
            }

            @Override
            public void keyBoardHide(int height) {
                // Restores the full height once the keyboard is gone.
                rootView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                rootView.requestLayout();
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean act = false;
        if (v.getId() == R.id.ll_star) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A result above -1 is taken as the touched child's index, and +1 turns it into a
                // star count: touching the third star (index 2) gives 3.
                int childId = ViewUtil.findClickedChild((ViewGroup) v, event);
                if (childId > -1) {
                    setStar(childId + 1);
                }
                // ACTION_DOWN on the star row is consumed even when no star is hit; other actions
                // return false.
                act = true;
            }
        }
        return act;
    }

    private void setWordsFull(boolean b) {
        // Recolors only on a change, using the full color when text was cut and the normal color
        // otherwise.
        if (isWordsFull != b) {
            isWordsFull = b;
            if(isWordsFull){
                wordsCount.setTextColor(getResources().getColor(R.color.color_fc5571));
            }else{
                wordsCount.setTextColor(getResources().getColor(R.color.color_42bd56));
            }
        }
    }
}
