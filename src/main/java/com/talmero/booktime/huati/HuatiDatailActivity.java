/*
 * Reuses NormalTopicActivity's comment-list flow for one topic. The topic id comes from the
 * "huatiId" intent extra. Comments are fetched with "getTopicCommentList", using pagerBox's index
 * range, and posted with "commentTopic". A HuaTiDatailHeaderView header is filled from the "topic"
 * and "author" objects of the loaded data.
 */
package com.talmero.booktime.huati;

import com.talmero.booktime.comm.TimeUtil;
import com.talmero.booktime.comm.parser.JsonParser;
import com.talmero.booktime.entity.vo.HuaTi;
import com.talmero.booktime.topic.NormalTopicActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HuatiDatailActivity extends NormalTopicActivity {
    private HuaTiDatailHeaderView header;

    @Override
    protected void processIntent() {
        super.processIntent();
        // Overrides any id set by super; a missing extra gives 0.
        topicId = getIntent().getIntExtra("huatiId",0);
    }

    @Override
    protected Map<String, Object> getLoadDataParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("topicId", topicId);
        // limit1 and limit2 are pagerBox's from and end indexes for the current page.
        map.put("limit1",pagerBox.getFromIndex());
        map.put("limit2",pagerBox.getEndIndex());
        return map;
    }

    @Override
    protected Map<String, Object> getCommentParams(CharSequence text,CharSequence title) {
        Map<String, Object> params = new HashMap<>();
        params.put("topicId", topicId);
        // The title argument is ignored and always sent as an empty string.
        params.put("title","");
        params.put("content",text.toString());
        return params;
    }

    @Override
    protected void onAddListHeader() {
        header = new HuaTiDatailHeaderView(this);
        // Passing false for isSelectable makes the header not selectable as a list item.
        listView.addHeaderView(header,null,false);
    }

    @Override
    protected void onLoadDataBack(JSONObject data) throws JSONException {
        super.onLoadDataBack(data);
        // Data without "topic" leaves the header as it was.
        if(data.has("topic")){
            HuaTi huaTi = JsonParser.json2HuaTi(data.getJSONObject("topic"));
            if(data.has("author")) {
                JSONObject author = data.getJSONObject("author");
                huaTi.setAuthorName(author.optString("name"));
                huaTi.setAuthorIcon(author.optString("icon"));
                // A missing uid gives -1.
                huaTi.setAuthorId(author.optInt("uid",-1));
            }
            header.setLzName(huaTi.getAuthorName());
            header.setLzIcon(huaTi.getAuthorIcon());
            header.setPublicTime(TimeUtil.getTime(huaTi.getTimestamp()));
            header.setTitle(huaTi.getTitle());
            header.setContent(huaTi.getContent());
            // The boxed agree count is reduced with intValue and joined to "" to make text, so 12
            // shows as "12".
            header.setPraiseNum(""+huaTi.getAgree().intValue());
        }

    }

    @Override
    protected String getCommentCMD() {
        return "commentTopic";
    }

    @Override
    protected String getListCMD() {
        return "getTopicCommentList";
    }
}
