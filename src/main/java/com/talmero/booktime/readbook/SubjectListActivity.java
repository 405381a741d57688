/*
 * Shows one subject's book list as a paged, pull-to-refresh RecyclerView. The subject key and
 * title arrive as Intent extras from startActivity. getData sends a "getBookMore" request with the
 * key and a page number, and the shared callBack turns each reply into list changes and
 * refresh-layout state. newPage records which page was asked for, and currentPageNum records the
 * last page that returned items, so a refresh restarts at page 1 and a load-more asks for the page
 * after the last good one. Tapping an item passes its type and target to JumpUtil.dynamicJump.
 */
package com.talmero.booktime.readbook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.me.MyCollectionActivity;
import com.talmero.booktime.readbook.bean.BookMarketBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chemanman.lib_mgson.MGson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SubjectListActivity extends AppActivity implements OnLoadMoreListener, OnRefreshListener {
    /**
     * Page size the replies are compared against: a reply with fewer than 10 items is taken as the
     * last page. For example, 7 items ends load-more with no more data, while exactly 10 leaves
     * load-more enabled.
     */
    private static final int LENGTH = 10;
    /**
     * Last page that returned at least one item. It stays 0 until the first non-empty reply, and
     * only onSocketResult advances it.
     */
    int currentPageNum = 0;
    /**
     * Page of the latest request, set by onRefresh and onLoadMore before they call getData.
     * onSocketResult reads it to decide between replacing and appending.
     */
    int newPage = 1;
    private String key;
    private String title;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.refreshView)
    SmartRefreshLayout refreshLayout;

    /**
     * Backing data passed to SubjectAdapter; the item click handler reads beans from it by
     * position.
     */
    private List<BookMarketBean.SubjectModelBean.SubjectList.SubjectBean> list = new ArrayList<>();

    BaseQuickAdapter adapter;


    /**
     * Launch helper: key is sent as the request key, and title replaces the default title bar text
     * when it is non-empty.
     */
    public static void startActivity(Context context, String key, String title) {
        Intent intent = new Intent(context, SubjectListActivity.class);
        intent.putExtra("key", key);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * Shared by every getData call, so each reply is read against the current newPage rather than
     * the page it was sent for.
     */
    WebSocketCallBack callBack = new WebSocketCallBack() {
        @Override
        public void onSocketTimeOut(boolean isTimeOut) {
            // A timeout only ends whichever refresh or load-more animation is running; the list
            // contents and currentPageNum stay as they were.
            stopLoadingAnim();
            getDataError();
        }

        @Override
        public void onSocketResult(String result) {
            stopLoadingAnim();

            try {
                JSONObject json = new JSONObject(result);
                // Reparses the JSON text into a SubjectList. Any parse or field error falls
                // through to the catch and is reported the same way as a timeout.
                BookMarketBean.SubjectModelBean.SubjectList subjectList = MGson.newGson().fromJson(json.toString(), BookMarketBean.SubjectModelBean.SubjectList.class);
                if (subjectList != null && subjectList.getList() != null) {
                    List<BookMarketBean.SubjectModelBean.SubjectList.SubjectBean> tempList = subjectList.getList();
                    if (tempList.size() != 0) {
                        // Page 1 replaces the whole list, so a pull-to-refresh drops previously
                        // appended pages; later pages are appended through the adapter.
                        if (newPage == 1) {
                            list.clear();
                            list.addAll(tempList);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.addData(tempList);
                        }
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.finishRefresh(true);
                        }
                        // Advances only after items arrive, so after a failed request the next
                        // load-more asks for the same page number again.
                        currentPageNum = newPage;
                    } else {
                        // An empty page counts as a failed refresh. The size check below then also
                        // ends load-more with no more data, since 0 is less than LENGTH.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.finishRefresh(false);
                        }
                    }

                    // This check also applies to refresh replies, so a first page shorter than
                    // LENGTH disables further load-more right away.
                    if (tempList.size() < LENGTH) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore(true);
                    }
                } else {
                    // A null body or null list is treated as the end of the data, not as an error.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh(false);
                    }
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            } catch (Exception e) {
                getDataError();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);
        ButterKnife.bind(this);
        key = getIntent().getStringExtra("key");
        title = getIntent().getStringExtra("title");

        AppTitleBar appTitleBar = getAppTitleBar();
        // Default title, overwritten below only when the Intent supplied a non-empty title.
        appTitleBar.setTitle("专题");
        appTitleBar.showDividerLine(false);
        if (!TextUtils.isEmpty(title)) {
            appTitleBar.setTitle(title);
        }
        View view = getLayoutInflater().inflate(R.layout.layout_shujia, null);
        // Adds a right-hand button with id tv_shujia; the click handler below opens
        // MyCollectionActivity for it.
        appTitleBar.addRightBtn(R.id.tv_shujia, view);
        appTitleBar.setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
            @Override
            public void onClick(View btnView) {
                switch (btnView.getId()) {
                    case R.id.title_bar_btn_back:
                        finish();
                        break;
                    case R.id.tv_shujia:
                        startActivity(new Intent(getActivityContext(), MyCollectionActivity.class));
                        break;
                }
            }
        });

        // The activity is the listener for both gestures, so pull-down goes to onRefresh and
        // pull-up goes to onLoadMore.
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivityContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is built over the same list field that onSocketResult clears and refills for
        // page 1.
        adapter = new SubjectAdapter(R.layout.listitem_subject_list, list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                BookMarketBean.SubjectModelBean.SubjectList.SubjectBean bean = list.get(position);
                JumpUtil.dynamicJump(getActivityContext(), bean.getType(), bean.getTargetId(), bean.getTarget());
            }
        });
        // Initial load of page 1. newPage is already 1 from its initializer, so the reply replaces
        // the empty list.
        startLoadingAnim();
        getData(1);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // For example, after pages 1 and 2 have loaded, currentPageNum is 2 and this requests page
        // 3.
        newPage = currentPageNum + 1;
        getData(newPage);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        newPage = 1;
        getData(1);
    }

    /**
     * Marks whichever gesture is active as failed. When neither is active, as on the first load,
     * nothing changes here.
     */
    private void getDataError() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh(false);
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore(false);
        }
    }

    /**
     * Any exception while building or sending the request is only printed; getDataError is not
     * called for it.
     */
    private void getData(int pageNum) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("key", key);
            map.put("page", pageNum);
            sendRequest("getBookMore", map, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds only the subject picture of each row; this adapter shows no other field of the bean.
     */
    public class SubjectAdapter extends BaseQuickAdapter<BookMarketBean.SubjectModelBean.SubjectList.SubjectBean, BaseViewHolder> {

        public SubjectAdapter(@LayoutRes int layoutResId, @Nullable List<BookMarketBean.SubjectModelBean.SubjectList.SubjectBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BookMarketBean.SubjectModelBean.SubjectList.SubjectBean item) {
            ImageView imageView = helper.getView(R.id.img_subject);
            // Items without a picture URL get an empty image view.
            if (!TextUtils.isEmpty(item.getPicUrl())) {
                Picasso.with(getActivityContext()).load(item.getPicUrl()).into(imageView);
            } else {
                // Cancelling matters because rows are recycled: a load still pending from a
                // previous item would otherwise land in this view after it was cleared.
                Picasso.with(getActivityContext()).cancelRequest(imageView);
                imageView.setImageDrawable(null);
            }

        }
    }
}
