/*
 * Lists comments on one book by reusing the topic comment screen with book-specific commands and
 * parameters. The book id comes from the intent into topicId, and both the list request and new
 * comments send it. A clickable header above the list opens the book detail page. When a page of
 * data returns, the header is filled from the optional bookInfo object.
 */
package com.talmero.booktime.shuping;

import android.view.View;

import com.talmero.booktime.comm.parser.JsonParser;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.entity.vo.BookV3;
import com.talmero.booktime.topic.NormalTopicActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShuPingV3Activity extends NormalTopicActivity {
    private ShuPingHeader header;

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getAppTitleBar().setTitle("评论列表");
    }

    @Override
    protected String getCommentCMD() {
        return "commentBook";
    }

    @Override
    protected String getListCMD() {
        return "getBookCommentList";
    }

    @Override
    protected void processIntent() {
        // A missing extra leaves topicId at 0, and that 0 is sent as bookId.
        topicId = getIntent().getLongExtra("bookId", 0);
    }

    @Override
    protected Map<String, Object> getLoadDataParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("bookId", topicId);
        // The paging window comes from pagerBox, so each load asks for the range limit1..limit2 of
        // the current page.
        map.put("limit1", pagerBox.getFromIndex());
        map.put("limit2", pagerBox.getEndIndex());
        return map;
    }

    @Override
    protected Map<String, Object> getCommentParams(CharSequence commentString, CharSequence title) {
        Map<String, Object> map = new HashMap<>();
        map.put("bookId", topicId);
        // The title argument is ignored and an empty title is always sent, so only the comment
        // text is posted.
        map.put("title", "");
        map.put("content", commentString.toString());
        return map;
    }

    @Override
    protected void onAddListHeader() {
        super.onAddListHeader();
        // The header is assigned here and used in onLoadDataBack, so a data callback must not
        // arrive before the list header has been added.
        header = new ShuPingHeader(this);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.goBookDetailActivity(v.getContext(), topicId);
            }
        });
        header.setSplitLineVisibility(View.VISIBLE);
        // With isSelectable false, the list does not treat the header as a selectable item; clicks
        // reach only its own listener.
        listView.addHeaderView(header,null,false);
    }

    @Override
    protected void onLoadDataBack(JSONObject jo) throws JSONException {
        super.onLoadDataBack(jo);
        // Header fields change only when bookInfo is present; otherwise they keep their previous
        // contents. The hot count is not set here.
        JSONObject bookJs = jo.optJSONObject("bookInfo");
        if(bookJs != null){
            BookV3 book = JsonParser.json2BookV3(bookJs);
            header.setAuthorName(book.getAuthorName());
            header.setBookIcon(book.getImg());
            header.setBookName(book.getBookName());
        }
    }
}
