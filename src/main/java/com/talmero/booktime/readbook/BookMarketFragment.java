/*
 * Builds a book-store screen from a websocket request named "getBookStore". The response fills a
 * header with an image banner and a horizontal list of topic words, and fills a main list of
 * BookMarket rows. Pull-to-refresh repeats that request. Load-more appends "getGuessLike" rows,
 * and the "friendRead" section can be swapped out with "getFriendRead" results. Every change goes
 * through the shared `list`, which also backs the main adapter, and the per-row popup menu acts on
 * the row index saved in `currentPosition`. Collect results come back through EventBus, so the
 * fragment registers in onCreate and unregisters in onDestroy.
 */
package com.talmero.booktime.readbook;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.talmero.booktime.R;
import com.talmero.booktime.account.LoginContext;
import com.talmero.booktime.base.BaseFragment;
import com.talmero.booktime.comm.GlideBannerLoader;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.comm.websocket.WebSocketUtil;
import com.talmero.booktime.event.ColletBookChangeEvent;
import com.talmero.booktime.readbook.adapter.BookMarkerAdapter;
import com.talmero.booktime.readbook.bean.BookMarket;
import com.talmero.booktime.readbook.bean.BookMarketBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chemanman.lib_mgson.MGson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BookMarketFragment extends BaseFragment implements OnLoadMoreListener, OnRefreshListener {

    /**
     * Backing data for the main list. It is passed to BookMarkerAdapter when that adapter is
     * built. The menu and friendRead code read this list right after calling adapter.remove and
     * adapter.addData, so they expect those calls to change this same list.
     */
    private final List<BookMarket> list = new ArrayList<>();

    Context context;

    Unbinder unbinder;

    @BindView(R.id.recyclerView_main)
    RecyclerView recyclerViewMain;
    @BindView(R.id.refreshView)
    SmartRefreshLayout refreshLayout;

    @BindView(R.id.floatbutton_top)
    FloatingActionButton floatButtonTop;

    BookMarkerAdapter adapter;

    /**
     * Data index (not counting the header) of the row whose child view was clicked last. The popup
     * menu's actions read it later.
     */
    private int currentPosition;

    private MenuBook menuBook;

    Banner banner;
    RecyclerView recyclerViewType;

    TypeAdapter typeAdapter;

    /**
     * Handles the popup menu. "Not interested" closes the menu, drops the row, sends userDissBook
     * for its book and then checks whether the replacement section needs refilling. "Add to shelf"
     * runs only when tryLoginOperation returns true; otherwise the menu stays open.
     */
    View.OnClickListener menuBookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_not_interest:
                    menuBook.dismiss();
                    // The row is read before adapter.remove, because after removal the same index
                    // points at the next row.
                    BookMarket bookMarket = list.get(currentPosition);
                    adapter.remove(currentPosition);
                    if (bookMarket.getBook() != null)
                        sendNotInterest(bookMarket.getBook().getId());
                    judgeNeedChange();
                    break;
                case R.id.tv_add_shujia:
                    if (LoginContext.INSTANCE.tryLoginOperation(getActivity())) {
                        bookMarket = list.get(currentPosition);
                        if (bookMarket != null && bookMarket.getBook() != null) {
                            BookMarketBean.BookModleBean.BookBeanList.BookBean bookBean = bookMarket.getBook();
                            // The result of this request is not handled here; it comes back as a
                            // ColletBookChangeEvent in onCollectResult.
                            WebSocketUtil.sendBookCollect(bookBean.getId(), true);
                        }
                        menuBook.dismiss();
                    }
                    break;
            }
        }
    };

    public static BookMarketFragment newInstance() {
        BookMarketFragment fragment = new BookMarketFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so that later jumps and the adapters can use the hosting activity.
        context = getActivity();
        // Registration lasts until onDestroy, so events can arrive while the view is gone.
        // onCollectResult returns early when the adapter is null.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_market, container, false);
        unbinder = ButterKnife.bind(this, view);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        recyclerViewMain.addOnScrollListener(scrollListener);
        ((SimpleItemAnimator) recyclerViewMain.getItemAnimator()).setSupportsChangeAnimations(false);
        floatButtonTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerViewMain.getAdapter() != null) {
                    recyclerViewMain.smoothScrollToPosition(0);
                }
            }
        });
        // A new header is inflated each time the view is created. `banner` and `recyclerViewType`
        // point into it, and it is attached as the adapter header only when parseData builds a new
        // adapter.
        headView = getLayoutInflater().inflate(R.layout.head_bookmarket, null);
        banner = (Banner) headView.findViewById(R.id.banner);
        recyclerViewType = (RecyclerView) headView.findViewById(R.id.recyclerView_type);
        return view;
    }

    View headView;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load starts here, after ButterKnife has bound the views that parseData and the
        // callbacks touch.
        getData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing both adapters makes the next parseData build new ones for the RecyclerViews and
        // header of the new view.
        adapter = null;
        typeAdapter = null;
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Skips timeouts. Otherwise it sets the collect flag on every type-7 row whose book id matches
     * the event, and shows the toast only while the fragment is visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectResult(ColletBookChangeEvent bookCollectResult) {
        if (bookCollectResult.isTimeOut()) {
            return;
        }
        if (list.size() <= 0 || adapter == null) return;
        for (BookMarket bookMarket : list) {
            if (bookMarket.getBook() != null && bookMarket.getBook().getId() == bookCollectResult.getBookId()
                    && bookMarket.getType() == 7
                    ) {
                if (isVisibleToUser)
                    Tips.toast("加入书架成功");
                bookMarket.getBook().setHasCollect(bookCollectResult.isCollected());
            }
        }
    }


    /**
     * Throws on malformed data; getData catches it and finishes the refresh as failed. Banner and
     * topic words are hidden when the response has none. The topic adapter is created once and
     * later refilled with replaceData. The main list is cleared and refilled, and the first call
     * also builds the main adapter with its header and listeners.
     */
    private void parseData(JSONObject jsonObject) throws Exception {
        if (jsonObject != null) {

            BookMarketBean bookMarketBean = MGson.newGson().fromJson(jsonObject.toString(), BookMarketBean.class);
            final List<BookMarketBean.TopBannerBean> banners = bookMarketBean.getTopBanner();
            if (banners == null || banners.size() == 0) {
                banner.setVisibility(View.GONE);
            } else {
                banner.setVisibility(View.VISIBLE);
                List<String> imgList = new ArrayList<>();
                for (BookMarketBean.TopBannerBean bean : banners) {
                    imgList.add(bean.getPicUrl());
                }
                banner.setImageLoader(new GlideBannerLoader());
                banner.setImages(imgList);
                banner.start();
                // A new listener is set on each load, so banner positions map to the `banners` of
                // the latest response.
                banner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        BookMarketBean.TopBannerBean localTopBannerBean = banners.get(position);
                        JumpUtil.dynamicJump(context, localTopBannerBean.getType(), localTopBannerBean.getTargetId(), localTopBannerBean.getTarget());
                    }
                });
            }

            final List<BookMarketBean.TopWordBean> topWordBeans = bookMarketBean.getTopWord();
            if (topWordBeans == null || topWordBeans.size() <= 0) {
                recyclerViewType.setVisibility(View.GONE);
            } else {
                if (typeAdapter == null) {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                    recyclerViewType.setLayoutManager(layoutManager);
                    typeAdapter = new TypeAdapter(R.layout.listitem_bookmarket_type, topWordBeans);
                    recyclerViewType.setAdapter(typeAdapter);
                    typeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            BookMarketBean.TopWordBean topWordBean = topWordBeans.get(position);
                            BookListActivity.startActivity(context, topWordBean.getId(), topWordBean.getTitle(), 1);
                        }
                    });
                } else {
                    typeAdapter.replaceData(topWordBeans);
                }
            }

            list.clear();
            list.addAll(bookMarketBean.getBookMarketList(jsonObject));
            if (adapter == null) {
                adapter = new BookMarkerAdapter(context, list);
                adapter.addHeaderView(headView);
                recyclerViewMain.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerViewMain.setAdapter(adapter);
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // The listener gives a data index, and adding the header count turns it
                        // into an adapter position. With one header, data index 0 is adapter
                        // position 1. Only book and book-menu rows open the detail page.
                        int viewType = adapter.getItemViewType(position + adapter.getHeaderLayoutCount());
                        if (viewType == BookMarket.TYPE_BOOK_MENU || viewType == BookMarket.TYPE_BOOK) {
                            BookMarketBean.BookModleBean.BookBeanList.BookBean bookBean = list.get(position).getBook();
                            JumpUtil.goBookDetailActivity(context, bookBean.getId());
                        }
                    }
                });

                adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        // Saved for the popup menu, which reads the row again when one of its
                        // options is clicked.
                        currentPosition = position;
                        switch (view.getId()) {
                            case R.id.img_book_more:
                                if (menuBook == null) {
                                    menuBook = new MenuBook(context);
                                    menuBook.setOnClickListener(menuBookClickListener);
                                }
                                BookMarket bookMarket = list.get(position);
                                // Lets the menu reflect whether this row's book is already
                                // collected.
                                menuBook.setHasCoolect(bookMarket.getBook().isHasCollect());
                                menuBook.showAtLocation(view);
                                break;
                            case R.id.tv_more:
                                int viewType = adapter.getItemViewType(position + adapter.getHeaderLayoutCount());
                                switch (viewType) {
                                    case BookMarket.TYPE_TITLE_WITH_MORE:
                                        BookMarket bookMarket1 = list.get(position);
                                        // Rows keyed "subject" open the subject list. Any other
                                        // key opens the book list with 0 as the last argument,
                                        // where topic-word clicks pass 1.
                                        if (bookMarket1.getKey().equals("subject")) {
                                            SubjectListActivity.startActivity(context, bookMarket1.getKey(), bookMarket1.getTitle());
                                        } else {
                                            BookListActivity.startActivity(context, bookMarket1.getKey(), bookMarket1.getTitle(), 0);
                                        }
                                        break;
                                    case BookMarket.TYPE_TITLE_WITH_CHANGE:
                                        // Clicking "change" on the replacement title refetches
                                        // that section through getFriendRead.
                                        getChangeBookData();
                                        break;
                                }
                                break;
                        }
                    }
                });

            } else {
                adapter.notifyDataSetChanged();
            }

            // 是否刷新中
            if (refreshLayout.isRefreshing()) {
                // A refresh is finished only when one is running. The first load from
                // onViewCreated is not a pull-to-refresh, so nothing is finished then.
                refreshLayout.finishRefresh(true);
            }
        }

    }

    /**
     * 不感兴趣的时候，判断是否需要刷新可替换书,例如，没有可替换书的时候，删除的可替换书的时候，这两种情况，需要添加可替换书。
     */
    private void judgeNeedChange() {
        // Only the first type-3 row is checked, because of the break. A request is sent if that
        // row is last or is not followed by a type-7 row. For example, [3, 7, 7] needs nothing,
        // but [3, 1] after the removal of the only type-7 row triggers getChangeBookData.
        for (int i = 0; i < list.size(); i++) {
            BookMarket bookMarket = list.get(i);
            if (bookMarket.getType() == 3) {
                if (list.size() == i + 1 || list.get(i + 1).getType() != 7) {
                    getChangeBookData();
                }
                break;
            }
        }
    }

    /**
     * 可替换书的数据，更新类型为7的item
     */
    private void parseChangeBookData(BookMarketBean.BookModleBean.BookBeanList friendReadBean) {
        // An empty or null response leaves the list as it is. Otherwise it finds the first run of
        // rows keyed "friendRead" and keeps the first row of that run. It removes the rest of the
        // run and inserts the new books as book-menu rows right after the kept row. For rows 4, 5
        // and 6 keyed "friendRead", startIndex is 4, rows 5 and 6 are removed, and the new rows
        // start at index 5. If no row has that key, nothing changes.
        if (friendReadBean == null || friendReadBean.getList() == null || friendReadBean.getList().size() == 0)
            return;
        List<BookMarketBean.BookModleBean.BookBeanList.BookBean> readist = friendReadBean.getList();
        List<BookMarket> tempList = new ArrayList<>();
        int startIndex = -1;

        for (int i = 0; i < list.size(); i++) {
            BookMarket bookMark = list.get(i);
            if (bookMark.getKey().equals("friendRead")) {
                if (startIndex == -1) {
                    startIndex = i;
                } else {
                    tempList.add(bookMark);
                }
            } else {
                if (startIndex != -1) {
                    break;
                }
            }
        }

        if (startIndex != -1) {
            if (tempList.size() != 0) {
                list.removeAll(tempList);
                adapter.notifyDataSetChanged();
                // tempList is reused to hold the rows that will be inserted.
                tempList.clear();
            }
            for (BookMarketBean.BookModleBean.BookBeanList.BookBean bookBean : readist) {
                BookMarket bookMarket = new BookMarket("friendRead", bookBean.getName(), BookMarket.TYPE_BOOK_MENU, bookBean);
                tempList.add(bookMarket);
            }
            // addData takes a data index, so startIndex + 1 is the position right after the kept
            // row.
            adapter.addData(startIndex + 1, tempList);
        }
    }


    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Each pull at the bottom of the list requests one batch of "guess like" books.
        getMayBeLikeData();

    }

    /**
     * 点击刷新
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        getData();
    }

    private void getData() {
        try {
            // Sent with no parameters. A timeout or a parse failure ends any running refresh as
            // failed.
            sendRequest("getBookStore", new HashMap<String, Object>(), new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean timeout) {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh(false);
                    }
                }

                @Override
                public void onSocketResult(String json) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        parseData(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                        refreshLayout.finishRefresh(false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 不感兴趣
     */
    private void sendNotInterest(long boookId) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("id", boookId);
            // The callback is null, so this request does not wait for or handle any reply.
            sendRequest("userDissBook", map, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 可替换书刷新
     */
    private void getChangeBookData() {
        try {
            // A timeout is ignored, and the current replacement rows stay on screen.
            sendRequest("getFriendRead", new HashMap<String, Object>(), new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean timeout) {


                }

                @Override
                public void onSocketResult(String json) {

                    try {
                        BookMarketBean.BookModleBean.BookBeanList bookBeanList = MGson.newGson().fromJson(json, BookMarketBean.BookModleBean.BookBeanList.class);
                        parseChangeBookData(bookBeanList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getMayBeLikeData() {
        try {
            sendRequest("getGuessLike", new HashMap<String, Object>(), new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean timeout) {
                    refreshLayout.finishLoadMore(false);
                }

                @Override
                public void onSocketResult(String json) {
                    try {

                        BookMarketBean.BookModleBean.BookBeanList bookBeanList = MGson.newGson().fromJson(json, BookMarketBean.BookModleBean.BookBeanList.class);
                        // Rows are appended only when the last row's key equals the response's
                        // styleId, so new rows extend the final section. Any other response is
                        // dropped, but load-more is still finished. With an empty list, list.get
                        // throws, and the catch below finishes load-more.
                        if (bookBeanList != null && bookBeanList.getList() != null
                                && list.get(list.size() - 1).getKey().equals(bookBeanList.getStyleId())) {
                            for (BookMarketBean.BookModleBean.BookBeanList.BookBean bookBean : bookBeanList.getList()) {
                                list.add(new BookMarket(bookBeanList.getStyleId(), bookBeanList.getName(),
                                        BookMarket.getContentType(bookBeanList.getStyleId()), bookBean));
                            }
                            // Rows were added to `list` directly rather than through the adapter,
                            // so a full refresh of the data set is needed.
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        refreshLayout.finishLoadMore();
                        return;
                    }

                    refreshLayout.finishLoadMore();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the back-to-top button once the first visible adapter position is above 10, where the
     * header counts as position 0, and hides it otherwise.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerViewMain.getLayoutManager();
            int firstItemIndexPosition = layoutManager.findFirstVisibleItemPosition();
            if (firstItemIndexPosition > 10) {
                floatButtonTop.show();
            } else {
                floatButtonTop.hide();
            }
        }
    };


    private boolean visibleGetData;

    /**
     * Binds each topic word's title into the tv_type view of the horizontal header list.
     */
    private class TypeAdapter extends BaseQuickAdapter<BookMarketBean.TopWordBean, BaseViewHolder> {

        public TypeAdapter(@LayoutRes int layoutResId, @Nullable List<BookMarketBean.TopWordBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BookMarketBean.TopWordBean item) {
            helper.setText(R.id.tv_type, item.getTitle());
        }
    }
}
