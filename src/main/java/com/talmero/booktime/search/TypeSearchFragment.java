/*
 * Shows a category search screen for books. Three rows of horizontal chips pick a gender-specific
 * category, a word-count band and a completion state, and a paged list below them shows the
 * matching books. Any change of gender or chip restarts the search at page 1 through
 * onSearchTypeChange. SmartRefreshLayout's load-more asks for the next page instead. Both paths go
 * through onTypeSearch, which sends the chip positions as the websocket request
 * "classfiySearchBooks". A reply reaches the shared callBack only if no newer request has been
 * sent since, and ResultAdapter.updateData then replaces or appends rows depending on nextPageNum
 * and advances currentPageNum.
 */
package com.talmero.booktime.search;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.talmero.booktime.R;
import com.talmero.booktime.base.BaseFragment;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.search.bean.BookTypeSearchBean;
import com.talmero.booktime.views.LoadView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chemanman.lib_mgson.MGson;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnLoadMoreListener so the refresh layout calls onLoadMore when the list is pulled
 * past its end.
 */
public class TypeSearchFragment extends BaseFragment implements OnLoadMoreListener {
    private static final String ARG_MAN = "param1";
    private static final String ARG_INDEX = "param2";

    /**
     * These are the defaults when no arguments are set. isMan picks the category list and the
     * type1 value sent, and index is the category chip selected at start.
     */
    private boolean isMan = true;
    private int index = 0;
    /**
     * These are the chip labels. A request sends only the position of the chosen chip, so
     * reordering an array changes what the sent indices mean.
     */
    public static final String[] searchTypesMan = {"全部", "玄幻", "奇幻", "武侠", "仙侠", "都市", "现实", "历史", "军事", "游戏", "科幻", "灵异", "体育", "二次元"};
    public static final String[] searchTypesWoMan = {"全部", "古代言情", "现代言情", "玄幻言情", "悬疑灵异", "浪漫青春", "仙侠奇缘", "科幻空间", "游戏竞技", "N次元"};
    public static final String[] searhWords = {"全部", "200万字以上", "100万字以上", "50万字以上", "30-50万字", "30万字以下"};
    public static final String[] searhState = {"全部", "完本", "连载", "3天内有更新", "7天内有更新", "30天内有更新"};
    private ResultAdapter resultAdapter;
    private TypeAdapter typeAdapter;
    private TypeAdapter wordsAdapter;
    private TypeAdapter stateAdapter;
    @BindView(R.id.refreshView)
    SmartRefreshLayout refreshView;
    Unbinder unbinder;
    @BindView(R.id.man)
    TextView man;
    @BindView(R.id.woman)
    TextView woman;
    @BindView(R.id.recycler_result)
    RecyclerView recyclerResult;
    @BindView(R.id.recycler_type)
    RecyclerView recyclerType;
    @BindView(R.id.recycler_words)
    RecyclerView recyclerWords;
    @BindView(R.id.recycler_state)
    RecyclerView recyclerState;
    BookSearchActivity bookSearchActivity;
    /**
     * currentPageNum is the last page applied to the list. nextPageNum is the page of the latest
     * request, and updateData uses it to decide whether rows are replaced (1) or appended.
     */
    int currentPageNum = 0;
    int nextPageNum = 1;
    /** Counts the requests sent; only the reply to the latest is applied. */
    int searchCount = 0;

    /**
     * Stores gender and starting category in the arguments so they survive fragment re-creation.
     * index should lie within that gender's array: 0 to 13 for the male list, 0 to 9 for the
     * female list.
     */
    public static TypeSearchFragment newInstance(boolean isMan, int index) {
        TypeSearchFragment fragment = new TypeSearchFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_MAN, isMan);
        args.putInt(ARG_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isMan = getArguments().getBoolean(ARG_MAN);
            index = getArguments().getInt(ARG_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search_type, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The cast requires the host to be a BookSearchActivity, which then serves as context for
        // layout managers, empty views and navigation.
        bookSearchActivity = (BookSearchActivity) getActivity();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /**
         * 分类集合
         */
        typeAdapter = new TypeAdapter(R.layout.search_element_wrapcontent);
        typeAdapter.setType(isMan ? TypeAdapter.TYPE_MAN : TypeAdapter.TYPE_WOMAN);
        recyclerType.setLayoutManager(new LinearLayoutManager(bookSearchActivity, LinearLayoutManager.HORIZONTAL, false));
        recyclerType.setAdapter(typeAdapter);
        typeAdapter.setSelectedIndex(index);
        // Scrolls to the chip before the selected one so the selection is not flush against the
        // edge. Index 5 scrolls to 4, while index 0 stays at 0.
        recyclerType.scrollToPosition(index == 0 ? index : index - 1);
        //字数
        wordsAdapter = new TypeAdapter(R.layout.search_element_wrapcontent);
        wordsAdapter.setType(TypeAdapter.TYPE_WORDS);
        recyclerWords.setLayoutManager(new LinearLayoutManager(bookSearchActivity, LinearLayoutManager.HORIZONTAL, false));
        recyclerWords.setAdapter(wordsAdapter);
        wordsAdapter.setSelectedIndex(0);
        //作品状态
        stateAdapter = new TypeAdapter(R.layout.search_element_wrapcontent);
        // setType below resets selectedIndex to 0 anyway, so the state row always starts at its
        // first chip.
        stateAdapter.setSelectedIndex(0);
        recyclerState.setLayoutManager(new LinearLayoutManager(bookSearchActivity, LinearLayoutManager.HORIZONTAL, false));
        recyclerState.setAdapter(stateAdapter);
        stateAdapter.setType(TypeAdapter.TYPE_STATES);
        /**
         * 搜索结果显示
         */
        resultAdapter = new ResultAdapter(R.layout.add_book_into_shu_dan_item);
        recyclerResult.setLayoutManager(new LinearLayoutManager(bookSearchActivity));
        recyclerResult.setHasFixedSize(true);
        recyclerResult.setAdapter(resultAdapter);
        resultAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                BookTypeSearchBean.BookListBean book = resultAdapter.getItem(position);
                // A null item falls back to book id 0.
                JumpUtil.goBookDetailActivity(bookSearchActivity, book != null ? book.getId() : 0L);
            }
        });

        // Pull-to-refresh is off, and load-more stays on even when the content does not fill the
        // screen, so a short list can still trigger onLoadMore at its end.
        refreshView.setEnableRefresh(false);
        refreshView.setEnableLoadMore(true);
        refreshView.setEnableLoadMoreWhenContentNotFull(true);
        refreshView.setOnLoadMoreListener(this);
        refreshView.setEnableOverScrollDrag(false);
        refreshView.setEnableOverScrollBounce(false);
        // Starts the first search with the gender and category taken from the arguments.
        show(isMan, index);
    }

    /**
     * Lets callers switch gender and category together and search at once. The bound views must
     * exist, so it can only run after onViewCreated.
     */
    public void show(boolean isMan, int position) {
        this.isMan = isMan;
        man.setSelected(isMan);
        woman.setSelected(!isMan);
        // setType resets the selection to 0, so the tapped category is selected after it.
        typeAdapter.setType(isMan ? TypeAdapter.TYPE_MAN : TypeAdapter.TYPE_WOMAN);
        typeAdapter.setSelectedIndex(position);
        onSearchTypeChange();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick({R.id.man, R.id.woman})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.man:
                //男生
                if (isMan) {
                    return;
                }
                showManContent();
                break;
            case R.id.woman:
                //女生
                if (!isMan) {
                    return;
                }
                showWoManContent();
                break;
        }
    }

    /**
     * Unlike show, this keeps the category at index 0 after setType, so switching gender searches
     * with the first category chip.
     */
    public void showManContent() {
        woman.setSelected(false);
        man.setSelected(true);
        typeAdapter.setType(TypeAdapter.TYPE_MAN);
        isMan = true;
        onSearchTypeChange();
    }

    public void showWoManContent() {
        man.setSelected(false);
        woman.setSelected(true);
        typeAdapter.setType(TypeAdapter.TYPE_WOMAN);
        isMan = false;
        onSearchTypeChange();
    }

    /**
     * Resets paging before searching. The list is cleared and shows a loading view, nextPageNum
     * becomes 1 so the reply replaces rows, and any earlier no-more-data state is lifted so
     * load-more works again.
     */
    public void onSearchTypeChange() {
        resultAdapter.setEmptyView(LoadView.createLoadingView(bookSearchActivity));
        nextPageNum = 1;
        refreshView.setNoMoreData(false);
        resultAdapter.getData().clear();
        resultAdapter.notifyDataSetChanged();
        onTypeSearch(nextPageNum);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Asks for the page after the last one applied: with currentPageNum 2 the request is for
        // page 3. A failed reply leaves currentPageNum unchanged, so the next pull asks for the
        // same page again.
        nextPageNum = currentPageNum + 1;
        onTypeSearch(nextPageNum);
    }

    protected void onTypeSearch(int pageNum) {
        Map<String, Object> map = new HashMap<>();
        // type1 is 1 for the male list and 2 for the female list. type2 to type4 are chip
        // positions, with 0 for the first chip of each row.
        map.put("type1", isMan ? 1 : 2);
        map.put("type2", typeAdapter.getSelectedIndex());
        map.put("type3", wordsAdapter.getSelectedIndex());
        map.put("type4", stateAdapter.getSelectedIndex());
        map.put("page", pageNum);
        // A reply to a request that a newer one (another filter or page) has replaced is dropped.
        final int searchNum = ++searchCount;
        try {
            sendRequest("classfiySearchBooks", map, new WebSocketCallBack() {
                @Override
                public void onSocketResult(String data) {
                    // For example, page 2 is sent as request 4 and a chip tap then sends request
                    // 5. When request 4's reply arrives, searchCount is already 5, so that reply
                    // is ignored.
                    if (searchNum == searchCount) callBack.onSocketResult(data);
                }

                @Override
                public void onSocketTimeOut(boolean cantLogin) {
                    if (searchNum == searchCount) callBack.onSocketTimeOut(cantLogin);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ResultAdapter extends BaseQuickAdapter<BookTypeSearchBean.BookListBean, BaseViewHolder> {


        ResultAdapter(@LayoutRes int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, BookTypeSearchBean.BookListBean item) {
            // The add button in the shared row layout is hidden, since rows here only open book
            // details.
            helper.getView(R.id.btn_select_add).setVisibility(View.GONE);
            helper.setText(R.id.book_name, item.getName());
            helper.setText(R.id.author_name, item.getAuthor());
            ImageView imageView = helper.getView(R.id.icon);
            ImgUtil.fill(imageView, item.getImg());
        }

        void updateData(List<BookTypeSearchBean.BookListBean> list) {
            // The empty view switches from loading to nothing-found, so an empty result shows that
            // state. A null list stands for a reply without a usable book list.
            resultAdapter.setEmptyView(LoadView.createSearchNothingView(bookSearchActivity));
            if (list == null) {
                if (refreshView.isLoading()) refreshView.finishLoadMore(false);
            } else {
                // nextPageNum 1 means a fresh search, so rows are replaced and currentPageNum is
                // reset. A first page is never marked as the last one, even with fewer than 10
                // rows.
                if (nextPageNum == 1) {
                    resultAdapter.replaceData(list);
                    currentPageNum = 1;
                    refreshView.finishLoadMore(true);
                    if (refreshView.isRefreshing()) refreshView.finishRefresh(true);
                } else {
                    resultAdapter.addData(list);
                    if (refreshView.isLoading()) {
                        // Fewer than 10 rows on a later page counts as the end. For example, 7
                        // rows on page 3 stops further load-more until onSearchTypeChange lifts
                        // it.
                        if (list.size() < 10) refreshView.finishLoadMoreWithNoMoreData();
                        else refreshView.finishLoadMore(true);
                    }

                    currentPageNum = nextPageNum;
                }

            }
        }
    }

    /**
     * Backs one chip row. type picks which label array is shown, and selectedIndex is the chip
     * whose position each request sends.
     */
    private class TypeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        private int type;
        private int selectedIndex;
        static final int TYPE_MAN = 0x01;
        static final int TYPE_WOMAN = 0x02;
        static final int TYPE_WORDS = 0x03;
        static final int TYPE_STATES = 0x04;

        TypeAdapter(@LayoutRes int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final String item) {
            helper.setText(R.id.tv_type, item);
            final View view = helper.getView(R.id.tv_type);
            // The highlight follows the adapter position, so every rebind after
            // notifyDataSetChanged moves it.
            if (selectedIndex == helper.getAdapterPosition()) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so a recycled holder reports its current
                    // row. A click in any of the three rows restarts the search from page 1 using
                    // all three selections.
                    selectedIndex = helper.getAdapterPosition();
                    notifyDataSetChanged();
                    onSearchTypeChange();
                }
            });
        }

        public void setType(int type) {
            this.type = type;
            // Changing type always clears the selection to 0 and replaces the labels. A type
            // outside the four constants keeps the current labels.
            selectedIndex = 0;
            switch (type) {
                case TYPE_MAN:
                    this.replaceData(Arrays.asList(searchTypesMan));
                    break;
                case TYPE_WOMAN:
                    this.replaceData(Arrays.asList(searchTypesWoMan));
                    break;
                case TYPE_WORDS:
                    this.replaceData(Arrays.asList(searhWords));
                    break;
                case TYPE_STATES:
                    this.replaceData(Arrays.asList(searhState));
                    break;
            }
        }

        public int type() {
            return type;
        }

        void setSelectedIndex(int index) {
            // Redraws the whole row so the old highlight is cleared. The value is sent unchanged
            // with the next request.
            this.selectedIndex = index;
            this.notifyDataSetChanged();
        }

        int getSelectedIndex() {
            return this.selectedIndex;
        }
    }

    /**
     * Shared handler for search replies, reached only through the filtering wrapper in
     * onTypeSearch.
     */
    WebSocketCallBack callBack = new WebSocketCallBack() {
        @Override
        public void onSocketTimeOut(boolean socketEnable) {
            Tips.serverTimeOut("classfiySearchBooks");
            // On timeout the list shows the nothing-found view, and any running load-more or
            // refresh ends as failed, so currentPageNum stays as it was.
            resultAdapter.setEmptyView(LoadView.createSearchNothingView(bookSearchActivity));
            if (refreshView.isLoading()) refreshView.finishLoadMore(false);
            if (refreshView.isRefreshing()) refreshView.finishRefresh(false);
        }

        @Override
        public void onSocketResult(String str) {
            try {
                Gson gson = MGson.newGson();
                BookTypeSearchBean searchBean = gson.fromJson(str, BookTypeSearchBean.class);
                // A reply that parses to no book list, or that throws while parsing, is passed on
                // as null so updateData still stops the load-more indicator.
                if (searchBean != null && searchBean.getBookList() != null) {
                    resultAdapter.updateData(searchBean.getBookList());
                } else {
                    resultAdapter.updateData(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                resultAdapter.updateData(null);
            }
        }

    };
}
