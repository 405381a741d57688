/*
 * Shows one comment (a floor) as a list header above its replies and lets the user reply to the
 * comment's author or to any replier. The floor comes either from the "floor" intent extra or from
 * a "getCommentById" socket request keyed by "floorId". targetId and targetName are shared state:
 * setReplyTo sets them when a header or reply row is tapped, getSendContent uses targetName to
 * strip the prefilled prefix, and sendReply sends targetId. After a successful "replyComment" the
 * server's updated floor (under "rcm") replaces the current one, and showData redraws everything
 * and resets the target to the comment's author.
 */
package com.talmero.booktime.shuping;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.bookdetail.ShuPingTopic;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.DensityUtil;
import com.talmero.booktime.comm.InputBar;
import com.talmero.booktime.comm.TimeUtil;
import com.talmero.booktime.comm.parser.JsonParser;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.entity.vo.FloorVo;
import com.talmero.booktime.entity.vo.Reply;
import com.talmero.booktime.topic.ReplyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *
 * 评论详情页
 *
 */
public class CommentActivity extends AppActivity {

    private View root;
    private ListView listView;
    /**
     * Backing list of the adapter; showData refills it from the floor, so it must be the same
     * instance passed to MyArrayAdapter.
     */
    private List<Reply> list;
    private ArrayAdapter<Reply> adapter;
    private InputBar inputBar;

    /**
     * Uid of the user the next reply addresses; stays -1 until showData copies the floor author's
     * uid.
     */
    private int targetId = -1;
    /**
     * Name used to build and later strip the "回复 name :" prefix in the input bar.
     */
    private String targetName = "";
    private int screenHeight;
    /**
     * Comment being shown; null until the intent extra is read or getCommentById answers, and the
     * submit handler refuses to send while it is null.
     */
    private FloorVo floor;
    private ShuPingTopic header;
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();//获取屏幕高度
        // initView must run before processIntent, because showData, which processIntent may call
        // at once, writes into header, list and adapter.
        initView();
        initTitleBar();
        processIntent();
    }

    private void initView() {
        root = findViewById(R.id.activity_root);
        inputBar = (InputBar) findViewById(R.id.write_bar);
        inputBar.setTextListener(new InputBar.TextListener() {
            @Override
            public void onSubmit(InputBar inputBar, CharSequence text) {
                // Sends only when a floor is loaded and the text is non-empty after stripping the
                // reply prefix, so a box holding just "回复 name :" sends nothing.
                if (text != null && text.length() > 0 && floor != null && getSendContent().length() > 0) {
                    sendReply();
                }
            }
        });
        inputBar.getEditTextView().setHint("回复");
        listView = (ListView) findViewById(R.id.reply_list);
        list = new ArrayList<>();
        adapter = new MyArrayAdapter(this,list);
        listView.setAdapter(adapter);

        // 顶部shuping
        header = new ShuPingTopic(this);
        header.setTextReplyVisibility(View.GONE);
        header.setOnBtnClickListener(new ShuPingTopic.OnBtnClickListener() {
            @Override
            public void onContentClick(View view) {
                super.onContentClick(view);
                // Tapping the main comment targets its author; setReplyTo treats that uid as a
                // plain reply and clears the box.
                if (floor != null) setReplyTo(floor.getCzUid(), floor.getCzName());
            }
        });
        header.setShuPingListener(new ShuPingTopic.ShuPingListener() {
            @Override
            public void onPriseClick(int topicId, WebSocketCallBack webSocketCallBack) {
                Map<String, Object> param = new HashMap<>();
                param.put("id", topicId);
                // The like request goes to "agreeComment" with the header's own callback, so the
                // header handles the response.
                sendRequest("agreeComment", param, webSocketCallBack);
            }
        });
        // Added as a non-selectable header, so it scrolls with the replies and is not counted
        // among the adapter's positions.
        listView.addHeaderView(header, null, false);
    }

    private void initTitleBar() {

        getAppTitleBar().setTitle("评论详情");
        ImageView btnMore = new ImageView(this);
        btnMore.setImageResource(R.mipmap.btn_more);
        getAppTitleBar().addRightBtn(R.id.title_bar_btn_more, btnMore);

        getAppTitleBar().setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.title_bar_btn_back:
                        finish(); // 关闭页面
                        break;
                    case R.id.title_bar_btn_more: // 更多按钮
                        onMoreBtnClick(view);
                        break;
                }
            }
        });
    }

    /**
     * Builds the "more" popup once and reuses it on later taps; the only action is a report, which
     * closes the popup before opening the report screen.
     */
    private void onMoreBtnClick(View view) {

        if (popupWindow == null) {
            popupWindow = new PopupWindow(this);
            popupWindow.setWidth(getResources().getDimensionPixelSize(R.dimen.title_bar_pop_menu_width));
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            View popView = LayoutInflater.from(this).inflate(R.layout.pop_menu_comment_detail_more_btn, null);
            popupWindow.setContentView(popView);
            popupWindow.setOutsideTouchable(true);
            // Focusable plus outside-touchable lets a tap outside the popup dismiss it.
            popupWindow.setFocusable(true);
            popupWindow.setClippingEnabled(false);

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.btn_report:
                            popupWindow.dismiss();
                            if (floor != null) {
                                // Passes the comment author's uid and the comment id as longs,
                                // along with the constant 2.
                                JumpUtil.goReportDetailActivity(v.getContext(), 2, (long) floor.getCzUid().intValue(), (long) floor.getId().intValue());
                            }
                            break;
                    }
                }
            };
            popView.findViewById(R.id.btn_report).setOnClickListener(listener);
        }

        int[] pos = new int[2];
        view.getLocationOnScreen(pos);
        int popWidth = getResources().getDimensionPixelSize(R.dimen.title_bar_pop_menu_width);
        // Right-aligns the popup with the button and puts it just below it: with the button at
        // x=980, width 100 and a popup width of 300, x = 980 - (300 - 100) = 780, so the popup
        // spans 780 to 1080, ending at the button's right edge.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, pos[0] - (popWidth - view.getWidth()), pos[1] + view.getHeight());
    }

    private void processIntent() {
        floor = (FloorVo) getIntent().getSerializableExtra("floor");
        if (floor != null) {
            showData();
        } else {
            // Without a serialized floor, the id is taken from "floorId" (0 if absent), and the
            // comment is fetched and shown when the socket answers.
            int floorId = getIntent().getIntExtra("floorId", 0);
            Map<String, Object> param = new HashMap<>();
            param.put("id", floorId);
            try {
                sendRequest("getCommentById", param, new WebSocketCallBack() {
                    @Override
                    public void onSocketTimeOut(boolean isConnected) {
                        dealSocketTimeOut("getCommentById");
                    }

                    @Override
                    public void onSocketResult(String content) {
                        try {
                            Log.d("jsc=====>", content);
                            JSONObject json = new JSONObject(content);//获取data
                            floor = JsonParser.json2FloorVo(json);
                            showData();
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

    /**
     * Removes the prefix that setReplyTo inserted, but only when replying to someone other than
     * the author. The prefix is "回复 " + name + " :", which is name length + 5 characters: with
     * targetName "abc", "回复 abc :hi" gives substring(8) = "hi". Requires floor to be non-null.
     */
    private String getSendContent() {
        String txt0 = inputBar.getText().toString();
        // 去掉"回复 xxx :"前缀
        if (txt0.length() != 0 && targetId != floor.getCzUid().intValue()
                && txt0.startsWith("回复 " + targetName + " :")) {
            int len = targetName.length() + 5;
            String text = txt0.substring(len);
            return text;
        }
        return txt0;
    }

    private void setReplyTo(int targetId, String targetName) {
        this.targetId = targetId;
        this.targetName = targetName;
        // Replying to the comment's author needs no prefix, so the box is emptied; for anyone else
        // the prefix is prefilled and the cursor is moved after it.
        if (targetId != floor.getCzUid().intValue()) {
            inputBar.setText("回复 " + targetName + " :");
            inputBar.getEditTextView().setSelection(inputBar.getText().length());
        } else {
            inputBar.setText("");
        }
    }

    private void sendReply() {
        Map<String, Object> param = new HashMap<>();
        param.put("id", floor.getId());
        // targetId is the author's uid unless a reply row was tapped, since showData resets it.
        param.put("target", targetId);
        param.put("content", getSendContent());
        try {
            sendRequest("replyComment", param, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean isConnected) {
                    dealSocketTimeOut("replyComment");
                }

                @Override
                public void onSocketResult(String content) {
                    try {
                        Log.d("jsc=====>", content);
                        JSONObject json = new JSONObject(content);
                        JSONObject rcm = json.getJSONObject("rcm");
                        // The response carries the whole updated comment, including the new reply,
                        // so it replaces floor; clearing the input and calling showData then
                        // redraws the header and replies and resets the target to the author.
                        floor = JsonParser.json2FloorVo(rcm);
                        inputBar.setText("");
                        showData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebinds the header and the reply list from floor and makes the comment's author the reply
     * target again.
     */
    private void showData() {
        targetId = floor.getCzUid();
        targetName = floor.getCzName();

        header.setLzName(floor.getCzName());
        header.setLzIcon(floor.getCzIcon());
        header.setContent(floor.getContent());
        header.setTextPraise(floor.getAgree());
        header.setLzUid(floor.getCzUid());
        header.setTopicId(floor.getId());

        // A comment the user has already liked shows the highlight color and its like button is
        // disabled; otherwise the button is enabled with the default color.
        if (floor.getHasAgree()) {
            header.setTextPraiseColor(getResources().getColor(R.color.main_color));
            header.setPraiseClickable(false);
        } else {
            header.setTextPraiseColor(getResources().getColor(R.color.default_text_color));
            header.setPraiseClickable(true);
        }

        header.setPublishTime(TimeUtil.getTime(floor.getTimestamp()));

        // The list is cleared and refilled in place, not replaced, because the adapter holds this
        // exact instance.
        list.clear();
        list.addAll(floor.getReplyList());
        adapter.notifyDataSetChanged();
    }

    /**
     * Requests a book's comment list over the socket; the response is parsed into a JSONObject and
     * logged, and nothing from it is stored or shown.
     */
    private void loadData() {
        Map<String, Object> param = new HashMap<>();
        param.put("bookId", 1011004608738L);
        param.put("limit1", 1);
        param.put("limit2", 2);
        try {
            sendRequest("getBookCommentList", param, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean isConnected) {
                    dealSocketTimeOut("getBookCommentList");
                }

                @Override
                public void onSocketResult(String content) {
                    try {
                        Log.d("jsc=====>", content);
                        JSONObject json = new JSONObject(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adapter for the reply rows; resource id 0 is fine because getView always supplies its own
     * ReplyView.
     */
    class MyArrayAdapter extends ArrayAdapter<Reply> {
        public MyArrayAdapter(@NonNull Context context, List<Reply> data) {
            super(context, 0, data);
        }

        @Override
        @NonNull
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = new ReplyView(getContext());
            }
            ReplyView replyView = (ReplyView) convertView;
            Reply data = getItem(position);
            replyView.setData(data);
            replyView.setPublishTime(TimeUtil.getTime(data.getTime()));
            // The listener is reset on every bind, so a recycled row always targets the reply it
            // now shows.
            replyView.setContentClickListener(new ReplyView.OnContentClickListener() {
                @Override
                public void onClick(ReplyView view, View content) {
                    Reply re = view.getData();
                    setReplyTo(re.getReplyUid(), re.getReplyName());
                }
            });
            // When a reply's target is the comment author, no target name is passed and the row
            // shows only the replier and the text.
            if (data.getCzUid().intValue() == data.getTargetUid().intValue()) {
                replyView.setText(data.getReplyName(), null, data.getContent());
            } else {
                replyView.setText(data.getReplyName(), data.getTargetName(), data.getContent());
            }

            // Every row but the last shows a divider.
            if (position < getCount() - 1) {
                replyView.setSplitLineVisibility(View.VISIBLE);
            } else {
                replyView.setSplitLineVisibility(View.GONE);
            }

            // The first reply gets 20dp of top padding and the others get 10dp.
            int h = position == 0 ? 20 : 10;
            replyView.setPadding(0, DensityUtil.dip2px(getContext(), h), 0, 0);

            return convertView;
        }
    }
}
