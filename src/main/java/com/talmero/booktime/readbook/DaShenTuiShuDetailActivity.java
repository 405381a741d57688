/*
 * Shows the detail screen for one recommendation: a web view with the page at the given url and a
 * book header sit as two list headers above the inherited comment list. processIntent reads the id
 * and url, onAddListHeader builds both headers, and onLoadData starts the page load. When the page
 * first reports full progress, the book info request and the first comment page start. The book
 * info response fills tuishuV2, which the share button and the book-row click both read, so both
 * do nothing until it arrives. Comment posting and list paging reuse the parent's flow with the
 * commands and parameters given here.
 */
package com.talmero.booktime.readbook;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.MerchantWebView;
import com.talmero.booktime.comm.methods.ShareUtil;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.entity.vo.userinfo.TuishuV2;
import com.talmero.booktime.topic.NormalTopicActivity;
import com.chemanman.lib_mgson.MGson;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DaShenTuiShuDetailActivity extends NormalTopicActivity {
    private MerchantWebView tsWeb;
    private DaShenTuiShuHeaderView tsHeader;
    /**
     * Page address from the intent: loaded into the web view and also passed as the share link.
     */
    private String url;
    /**
     * Null until getTuiShuInfo answers; both click handlers check it before use.
     */
    private TuishuV2 tuishuV2;
    /**
     * Reset by each onLoadData call, so a reload runs the follow-up requests again, once.
     */
    private boolean tsWebLoaded;

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // The title is left empty; the book details appear in the header view instead.
        getAppTitleBar().setTitle("");
        getAppTitleBar().addShareBtn(getActivityContext());
        getAppTitleBar().setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.title_bar_btn_back:
                        finish();
                        break;
                    // Shares the book name, the info text, the page url and the cover image, and
                    // is skipped while tuishuV2, its book or its info is still null.
                    case R.id.title_bar_share: {
                        if (tuishuV2 != null && tuishuV2.getBook() != null && tuishuV2.getInfo() != null) {
                            ShareUtil.showShare(getActivityContext(), tuishuV2.getBook().getName(), tuishuV2.getInfo().getText(),
                                    url, tuishuV2.getBook().getImg());
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void processIntent() {
        super.processIntent();
        Intent intent = getIntent();
        // -1 when the extra is absent; topicId is then sent as the id in every request below.
        topicId = intent.getLongExtra("tuishuId", -1);
        url = intent.getStringExtra("url");
    }

    @Override
    protected void onAddListHeader() {
        super.onAddListHeader();

        // The web view is added before the book header, so it sits above it; false makes each
        // header non-selectable in the list.
        tsWeb = new MerchantWebView(this);
        listView.addHeaderView(tsWeb, null, false);

        tsHeader = new DaShenTuiShuHeaderView(this);
        tsHeader.setBookLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The book id is read only once the book info response has filled tuishuV2.
                if (v != null && tuishuV2 != null && tuishuV2.getBook() != null) {
                    JumpUtil.goBookDetailActivity(v.getContext(), tuishuV2.getBook().getId());
                }
            }
        });
        listView.addHeaderView(tsHeader, null, false);
    }

    @Override
    protected void onLoadData() {
        // The loading animation stays until the page completes, and stopping it also resizes the
        // web view.
        startLoadingAnim();
        tsWebLoaded = false;
        tsWeb.loadUrl(url);
        tsWeb.setOnWebViewListener(new MerchantWebView.OnWebViewListener() {
            @Override
            public void WebViewOnProgressChanged(WebView view, int newProgress) {
                // The book info and the first comment page are requested only once the page
                // first reports 100 percent.
                if (newProgress == 100 && !tsWebLoaded) {
                    tsWebLoaded = true;
                    loadBook();
                    onLoadMoreData();
                    stopLoadingAnim();
                }
            }
        });
    }

    /**
     * Posted so it runs after layout, when the other bars have real heights. Example: display
     * 1920, input bar 120, header 300, title bar 150 gives 1920 - 120 - 300 - 150 - 100 = 1250 px
     * minimum.
     */
    private void setWebViewMinHeight() {
        if (tsWeb != null) {
            tsWeb.post(new Runnable() {
                @Override
                public void run() {
                    // onDestroy may null tsWeb before the posted task runs, so it is checked again
                    // here.
                    if (tsWeb != null) {
                        int webViewMinHeight = getWindowManager().getDefaultDisplay().getHeight()
                                - inputBar.getHeight() - tsHeader.getHeight() - getAppTitleBar().getHeight() - 100;
                        tsWeb.setMinimumHeight(webViewMinHeight);
                    }
                }
            });
        }
    }

    /**
     * Requests the book info for topicId, parses it with Gson into tuishuV2 and copies book cover,
     * name, author, types and the number into the header. A failure while sending or parsing is
     * only printed, and the header keeps its previous content.
     */
    private void loadBook() {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("id", topicId);
            sendRequest("getTuiShuInfo", params, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean isSocketError) {
                    dealSocketTimeOut("getTuiShuInfo");
                }

                @Override
                public void onSocketResult(String result) {
                    try {
                        Log.d("jsc=====>", result);

                        // Parsing into a JSONObject first means a result that is not a JSON object
                        // throws before Gson runs.
                        JSONObject jsonObject = new JSONObject(result);
                        Gson gson = MGson.newGson();
                        tuishuV2 = gson.fromJson(jsonObject.toString(), TuishuV2.class);
                        tsHeader.setBookIcon(tuishuV2.getBook().getImg());
                        tsHeader.setBookName(tuishuV2.getBook().getName());
                        tsHeader.setAuthorName(tuishuV2.getBook().getAuthor());
                        tsHeader.setBookType(tuishuV2.getBook().getType1(), tuishuV2.getBook().getType2());
                        tsHeader.setPraiseNum(tuishuV2.getNumber());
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
     * Every stop also recomputes the web view's minimum height, including the stop in the progress
     * callback.
     */
    @Override
    public void stopLoadingAnim() {
        super.stopLoadingAnim();
        setWebViewMinHeight();
    }

    @Override
    protected Map<String, Object> getCommentParams(CharSequence text, CharSequence title) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", topicId);
        params.put("title", "");
        params.put("content", text.toString());
        return params;
    }

    @Override
    protected Map<String, Object> getLoadDataParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", topicId);
        // The page number comes from the pager state, so each load-more request asks for its
        // current page.
        params.put("page", pagerBox.getCurrentPage());
        return params;
    }

    @Override
    protected String getCommentCMD() {
        return "commentTuiShu";
    }

    @Override
    protected String getListCMD() {
        return "getTuiShuComment";
    }

    /**
     * Loads an empty page and clears history before detaching and destroying the web view. The
     * fields are nulled so the posted min-height task skips its work.
     */
    @Override
    protected void onDestroy() {
        if (tsWeb != null) {
            tsWeb.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            tsWeb.clearHistory();

            listView.removeHeaderView(tsWeb);
            tsWeb.destroy();
            tsWeb = null;
        }

        if (tsHeader != null) {
            listView.removeHeaderView(tsHeader);
            tsHeader = null;
        }
        // The parent's cleanup runs last, after both headers are detached from the list.
        super.onDestroy();
    }

}
