/*
 * Shows one book review with its paged comments and their nested replies in a single ListView, and
 * lets the user comment, reply, like the review, follow its author or report it. Every server call
 * goes through sendRequest with a named action and a parameter map, and each callback edits
 * dataList and then calls notifyDataSetChanged. dataList is a flat mixed list: the review FloorVo
 * sits at index 0 and a 10dp LineVo at index 1, followed by each comment FloorVo, its inline Reply
 * items, an optional MoreVo and thin LineVo separators. pageMap tracks how many replies of each
 * comment are shown, so the index arithmetic for "load more" stays consistent.
 */
package com.talmero.booktime.shuping;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.DensityUtil;
import com.talmero.booktime.comm.InputBar;
import com.talmero.booktime.comm.PagerBox;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.parser.JsonParser;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.components.value.GlobalValue;
import com.talmero.booktime.entity.vo.FloorVo;
import com.talmero.booktime.entity.vo.LineVo;
import com.talmero.booktime.entity.vo.MoreVo;
import com.talmero.booktime.entity.vo.Reply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShupingDetailActivityV4 extends AppActivity implements IReplyControl,
        ICommentControl, IGuanzhuControl {

    public static final int REPLY_NUM_PER_PAGE = 10;
    private PagerBox pagerBox;
    /**
     * Flat adapter source mixing FloorVo, Reply, MoreVo and LineVo items; the position of every
     * item depends on the insertions made by splitReplyInComment, commentShuping, sendReply and
     * loadMoreReply.
     */
    private List<Object> dataList;
    private ShupingDetaiAdapterV4 adapter;
    private int spId;
    /**
     * Reply target set by replyTo; a replyToUid of 0 means the next submit is posted as a comment
     * on the review, not as a reply.
     */
    private int replyToCommentId;
    private int replyToUid;
    private String replyToName;
    /**
     * Prefix placed in the input by replyTo; sendReply strips exactly this many characters to get
     * the reply body.
     */
    private String replyTextTag;
    private ListView listView;
    private InputBar inputBar;
    /**
     * Keyed by comment id; it holds entries only for comments that had more replies than were
     * shown inline.
     */
    private Map<Integer, PageInfo> pageMap;
    /**
     * Set while a comment page request is in flight, so that the scroll listener cannot fire a
     * second loadData for the same page.
     */
    private boolean loading;
    private View rootView;
    private int screenHeight;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pagerBox = new PagerBox();
        spId = getIntent().getIntExtra("spId", 0);
        pageMap = new HashMap<>();

        setContentView(R.layout.activity_shu_ping_detail_v4);
        // initView must run before loadData, because the result callback writes into dataList and
        // the adapter that initView creates.
        initView();
        initTitleBar();
        loadData();
    }

    private void initTitleBar() {
        getAppTitleBar().setTitle("书评详情");
        TextView rightBtn = new TextView(this);
        rightBtn.setText("举报");
        rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightBtn.setTextColor(getResources().getColor(R.color.color_9d9d9d));
        getAppTitleBar().addRightBtn(R.id.title_bar_report, rightBtn);

        getAppTitleBar().setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.title_bar_btn_back: {
                        finish();
                        break;
                    }

                    case R.id.title_bar_report: {
                        // The review has not loaded yet, so there is no author or id to report.
                        if (dataList.isEmpty()) {
                            break;
                        }
                        FloorVo floorVo = (FloorVo) dataList.get(0);
                        // Reports the review at index 0, passing its author uid and its id widened
                        // to long.
                        JumpUtil.goReportDetailActivity(v.getContext(), 2, (long) floorVo.getCzUid(), (long) floorVo.getId());
                        break;
                    }
                }
            }
        });
    }

    private void initView() {
        rootView = findViewById(R.id.activity_root);
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        inputBar = (InputBar) findViewById(R.id.write_bar);
        inputBar.setTextListener(new InputBar.TextListener() {
            @Override
            public void onSubmit(InputBar sender, CharSequence text) {
                // Input that is empty or only whitespace is ignored and the reply state is kept.
                if (text == null || text.toString().trim().length() == 0) {
                    return;
                }
                // The send goes as a reply only while a target is set and the text still starts
                // with the tag; if the user deleted the prefix, the text is posted as a new
                // comment instead.
                if (replyToUid != 0 && inputBar.getText().toString().startsWith(replyTextTag)) {
                    sendReply();
                }else {
                    commentShuping(text);
                }
                // resetInput clears replyToCommentId right after sendReply returns, so sendReply
                // must copy the id before its asynchronous callback runs.
                resetInput();
            }
        });

        listView = (ListView) findViewById(R.id.list_view);

        dataList = new ArrayList<>();

        adapter = new ShupingDetaiAdapterV4(this, dataList);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page loads only when scrolling has stopped, the last item is visible
                // and its bottom lies flush with the list's inner bottom edge, meaning the user
                // reached the very end.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    View lastVicibleView = view.getChildAt(view.getLastVisiblePosition() - view.getFirstVisiblePosition());
                    if (lastVicibleView.getBottom() == view.getHeight() - view.getPaddingBottom()
                            && !loading) {
                        loadData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void loadData() {
        // After the pager reports the end, no more requests are sent.
        if (pagerBox.isOver()) {
            return;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("cid", spId);
        // The pager supplies the range bounds of the next page as limit1 and limit2.
        param.put("limit1", pagerBox.getFromIndex());
        param.put("limit2", pagerBox.getEndIndex());
        // Cleared on timeout, on any result, and when sendRequest throws, so a failed call does
        // not stop later scroll loads.
        loading = true;
        try {
            sendRequest("getCommentCommentList", param, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean noConnection) {
                    loading = false;
                    dealSocketTimeOut("getCommentCommentList");
                }

                @Override
                public void onSocketResult(String result) {
                    try {
                        loading = false;
                        JSONObject data = new JSONObject(result);
                        parseData(data);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            loading = false;
            e.printStackTrace();
        }

    }

    private void parseData(JSONObject data) throws JSONException {
        // The first page also carries the review itself, which becomes index 0.
        if (dataList.size() == 0) {
            findShuping(data);
        } else if (dataList.get(dataList.size()-1).getClass() == FloorVo.class){
            addLine(R.color.color_e1e1e1, DensityUtil.dip2px(this, 1));
        }
        JSONArray array = data.optJSONArray("comment2");
        if (array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                FloorVo floorVo = JsonParser.json2FloorVo(array.optJSONObject(i));
                // A 1dp line goes directly under a comment only when it has no replies and is not
                // the last comment of this page. Example: with three comments, the third gets
                // none, and parseData adds it when the next page arrives.
                splitReplyInComment(floorVo, i < array.length() - 1 && floorVo.getReplyCount() == 0);
            }
            // The pager advances only when the page contained at least one comment.
            pagerBox.success(array.length());
        }
    }

    private void findShuping(JSONObject data) throws JSONException {
        if (dataList.size() == 0) {
            FloorVo floorVo = JsonParser.json2FloorVo(data.optJSONObject("comment1"));
            JSONArray scoreArr = data.optJSONArray("scoreList");
            // The score is the first element of scoreList, or 0 when that element is absent.
            floorVo.setScore(scoreArr.optInt(0, 0));
            // Follow state comes from membership of the author uid, as a string, in the globally
            // stored "guanzhuIds" list.
            boolean hasGuanzhu = GlobalValue.isInArray("guanzhuIds", floorVo.getCzUid() + "");
            floorVo.setHasGhuanzhuCZ(hasGuanzhu);
            dataList.add(floorVo);

            // Thick 10dp separator at index 1; commentShuping and sendReply rely on the review and
            // this line being indexes 0 and 1.
            addLine(R.color.color_eeeeee, DensityUtil.dip2px(this, 10));
        }
    }

    /**
     * Adds a comment, then its inline replies, then a MoreVo when fewer replies are shown than the
     * comment's total. Example: replyNum 5 with 2 inline replies adds comment, reply, reply,
     * MoreVo and stores PageInfo(id, 5, 2) on page 1. The comment, its curNum replies and the
     * MoreVo stay contiguous, which findCommentForMoreBtn depends on.
     */
    private void splitReplyInComment(FloorVo comment, boolean needLine) {
        //add comment
        dataList.add(comment);

        List<Reply> replies = comment.getReplyList();

        if (needLine) {
            addLine(R.color.color_e1e1e1, DensityUtil.dip2px(this, 1));
        }

        //add replies
        for (int j = 0; j < replies.size(); j++) {
            dataList.add(replies.get(j));
        }
        if (replies.size() < comment.getReplyNum()) {
            MoreVo moreVo = new MoreVo();
            moreVo.setTargetId(comment.getId());
            dataList.add(moreVo);

            PageInfo pageInfo = new PageInfo(comment.getId(), comment.getReplyNum(), replies.size());
            pageMap.put(pageInfo.targetId, pageInfo);
        }
    }

    private void parseReplyData(JSONObject body) throws JSONException {

    }

    /**
     * Returns the input to plain comment mode after each submit.
     */
    private void resetInput() {
        inputBar.setText("");
        replyToCommentId = 0;
        replyToUid = 0;
        replyToName = null;
        replyTextTag = null;
    }

    private void addLine(int color, int height) {
        addLine(-1, color, height);
    }

    /**
     * A negative position appends; any other value inserts at that index and shifts later items
     * down.
     */
    private void addLine(int position, int color, int height) {
        LineVo lineVo = new LineVo();
        lineVo.setColor(color);
        lineVo.setHeight(height);
        if (position < 0) {
            dataList.add(lineVo);
        } else {
            dataList.add(position, lineVo);
        }
    }

    private void commentShuping(CharSequence text) {
        Map<String, Object> param = new HashMap<>();
        param.put("cid", spId);
        param.put("title", "");
        param.put("content", text.toString());
        try {
            sendRequest("commentComment", param, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean noConnection) {
                    dealSocketTimeOut("commentComment");
                }

                @Override
                public void onSocketResult(String result) {
                    try {
                        JSONObject data = new JSONObject(result);
                        if (data.has("result")) {
                            Tips.toast("评论成功");
                            FloorVo floorVo = JsonParser.json2FloorVo(data.optJSONObject("result"));
                            // The new comment goes in at index 2, right after the review and its
                            // thick line, with its own 1dp line at index 3, and the list scrolls
                            // to it.
                            dataList.add(2, floorVo);
                            addLine(3, R.color.color_e1e1e1, DensityUtil.dip2px(ShupingDetailActivityV4.this, 1));
                            adapter.notifyDataSetChanged();
                            listView.setSelection(2);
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

    @Override
    public void replyTo(int commentId, int targetId, String targetName) {
        this.replyToCommentId = commentId;
        this.replyToUid = targetId;
        this.replyToName = targetName;
        this.replyTextTag = "回复【" + targetName + "】：";
        inputBar.setText(replyTextTag);
        // Places the caret after the prefix so the user types the reply body after it.
        inputBar.getEditTextView().setSelection(replyTextTag.length());
    }

    @Override
    public void sendReply() {
        final int commentId = replyToCommentId;
        Map<String, Object> param = new HashMap<>();
        param.put("id", replyToCommentId);
        param.put("target", replyToUid);
        // Valid only because onSubmit checked that the text starts with replyTextTag; the body is
        // whatever follows the prefix.
        param.put("content", inputBar.getText().toString().substring(replyTextTag.length()));

        try {
            sendRequest("replyComment", param, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean noConnection) {
                    dealSocketTimeOut("replyComment");
                }

                @Override
                public void onSocketResult(String result) {
                    try {
                        JSONObject data = new JSONObject(result).optJSONObject("current");
                        if (data != null) {
                            Tips.toast("回复成功");
                            Reply reply = JsonParser.json2Reply(data);
                            // Looked up by id because pages loaded or comments inserted since the
                            // tap may have shifted the comment's index.
                            int commentPos = getCommentIndexById(commentId);
                            FloorVo commentVo = (FloorVo) dataList.get(commentPos);
                            reply.setCzUid(commentVo.getCzUid());
                            reply.setCzName(commentVo.getCzName());
                            reply.setCommentId(commentVo.getId());

                            // A comment with no replies was followed by its 1dp separator, taken
                            // out here so the new reply sits directly under the comment; it is
                            // skipped when the comment is the last item.
                            if (commentVo.getReplyNum() == 0 &&
                                    commentPos < dataList.size() - 1) {
                                dataList.remove(commentPos + 1);
                            }
                            commentVo.getReplyList().add(0, reply);

                            commentVo.setReplyNum(commentVo.getReplyNum() + 1);
                            // The newest reply is shown first, directly below the comment and also
                            // at the head of its reply list.
                            dataList.add(commentPos + 1, reply);

                            PageInfo pageInfo = pageMap.get(commentId);
                            if (pageInfo != null) {
                                // Both counts grow by one: the total gains a reply, and one more
                                // reply now sits between the comment and its MoreVo, which keeps
                                // the offset in findCommentForMoreBtn correct.
                                pageInfo.totalNum++;
                                pageInfo.curNum += 1;
                            }

                            adapter.notifyDataSetChanged();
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

    @Override
    public void loadMoreReply(final int postion, final int commentId) {
        final PageInfo pageInfo = pageMap.get(commentId);
        // Returns when the comment has no paging entry or all its replies are already shown.
        if (pageInfo == null ||  pageInfo.curNum >= pageInfo.totalNum) {
            return;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("cid", pageInfo.targetId);
        param.put("page", pageInfo.page);
        try {
            sendRequest("getCommentReply", param, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean noConnection) {
                    dealSocketTimeOut("getCommentReply");
                }

                @Override
                public void onSocketResult(String result) {
                    try {
                        JSONArray replies = new JSONArray(result);
                        if (replies != null && replies.length() > 0) {
                            // Must run before curNum is updated, since the comment index is
                            // computed from the count of replies already shown above the MoreVo.
                            FloorVo floorVo = findCommentForMoreBtn(postion, commentId);
                            for (int i = 0; i < replies.length(); i++) {
                                Reply reply = JsonParser.json2Reply(replies.optJSONObject(i));
                                reply.setCzUid(floorVo.getCzUid());
                                reply.setCzName(floorVo.getCzName());
                                reply.setCommentId(floorVo.getId());
                                // Inserting at postion + i keeps server order and leaves the
                                // MoreVo right after the last inserted reply.
                                dataList.add(postion + i, reply);
                            }
                        }
                        pageInfo.curNum += replies.length();
                        if (pageInfo.curNum >= pageInfo.totalNum) {
                            // When everything is shown, the MoreVo, now at postion +
                            // replies.length(), is removed. Example: MoreVo at 8 with 3 new
                            // replies moves to 11 and is removed there.
                            dataList.remove(postion + replies.length());
                        }
                        // The page number advances after every result, including an empty one.
                        pageInfo.page++;
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private FloorVo findCommentForMoreBtn(int position, int commentId) {
        PageInfo pageInfo = pageMap.get(commentId);
        FloorVo floorVo = null;
        if (pageInfo != null) {
            // The comment sits before its curNum shown replies and the MoreVo. Example: MoreVo at
            // 8 with curNum 2 gives 8 - 1 - 2 = 5, with replies at 6 and 7.
            int commentPos = position - 1 - pageInfo.curNum;
            floorVo = (FloorVo) dataList.get(commentPos);
        }
        return floorVo;
    }

    /**
     * Linear scan for the first item whose class is exactly FloorVo with this id; it returns -1
     * when there is none.
     */
    private int getCommentIndexById(int id) {
        int length = dataList.size();
        for (int i = 0; i < length; i++) {
            Object obj = dataList.get(i);
            // Exact class comparison, so only FloorVo items (comments and the review) match, while
            // Reply, MoreVo and LineVo items are skipped.
            if (obj.getClass() == FloorVo.class) {
                FloorVo floorVo = (FloorVo) obj;
                if (floorVo.getId() == id) {
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    public void agreeComment(int commentId) {
        // Acts on the review at index 0 and sends its id; it does nothing when that review is
        // already marked as liked.
        FloorVo floorVo = (FloorVo) dataList.get(0);
        if (floorVo.getHasAgree()) return;
        Map<String, Object> param = new HashMap<>();
        param.put("id", floorVo.getId());

        try {
            sendRequest("agreeComment", param, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean noConnection) {
                    dealSocketTimeOut("agreeComment");
                }

                @Override
                public void onSocketResult(String result) {
                    try {
                        JSONObject data = new JSONObject(result);
                        if (data.has("result")) {
                            Tips.toast("点赞成功");
                            // The server's "result" value is taken as the new like count.
                            int agreeCount = data.optInt("result");
                            FloorVo floorVo = (FloorVo) dataList.get(0);
                            floorVo.setAgree(agreeCount);
                            floorVo.setHasAgree(true);
                            adapter.notifyDataSetChanged();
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

    @Override
    public void guanzhu(int postion, final int uid, final boolean guanzhu) {
        Map<String, Object> param = new HashMap<>();
        param.put("target", uid);
        param.put("guanzhu", guanzhu);
        try {
            sendRequest("guanzhu", param, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean noConnection) {
                    dealSocketTimeOut("guanzhu");
                }

                @Override
                public void onSocketResult(String result) {
                    try {
                        JSONObject data = new JSONObject(result);
                        // Only the reply "ok" counts as success; the review at index 0 then stores
                        // the new follow state of its author.
                        if (data.optString("result").equals("ok")) {
                            Tips.toast(guanzhu ? "关注成功" : "已取消关注");
                            FloorVo floorVo = (FloorVo) dataList.get(0);
                            floorVo.setHasGhuanzhuCZ(guanzhu);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reply paging state for one comment: totalNum is the server total, curNum the number shown in
     * the list, and page the next reply page to request, starting at 1.
     */
    static class PageInfo {
        int targetId;
        int totalNum;
        int curNum;
        int page = 1;

        public PageInfo(int targetId, int totalNum, int curNum) {
            this.targetId = targetId;
            this.totalNum = totalNum;
            this.curNum = curNum;
        }
    }
}
