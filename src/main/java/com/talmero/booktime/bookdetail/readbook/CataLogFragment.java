/*
 * Shows a book's chapter list as a catalog in ascending or reversed order, with a side bar for
 * fast scrolling. The host activity pushes chapters in through setData and marks rows with
 * setSelection, changeDownloadState and refreshData. It hears back through OnCatalogClickListener
 * when a row or the bulk-download button is tapped. The list, its layout manager and the slide bar
 * share the isAsc flag. Reversing flips the layout, and both scroll paths invert their percentage
 * while reversed, so the bar's thumb and the visible rows stay in step.
 */
package com.talmero.booktime.bookdetail.readbook;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.bookdetail.bean.BookChapterBean;
import com.talmero.booktime.comm.RecycleViewDivider;
import com.talmero.booktime.views.FastSlideBar;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CataLogFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * True for ascending chapter order. When false, the layout manager draws the list reversed and
     * every percentage passed to or from the slide bar is inverted.
     */
    private boolean isAsc = true;

    private OnCatalogClickListener mListener;
    /**
     * The adapter is built on this same list object, so setData refills it in place rather than
     * replacing it.
     */
    List<BookChapterBean.BookChapterV2> bookChapterList = new ArrayList<>();
    private RecyclerView recyclerView;
    private LinearLayout btDownload;
    private CataLogAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    private FastSlideBar slideBar;

    /**
     * Adapter position drawn in the highlight color. It starts at 0, so the first chapter is
     * highlighted until setSelection is called.
     */
    private int selectedItem;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CataLogFragment() {
    }

    /**
     * Packs the two strings into the argument bundle so they survive the fragment being recreated;
     * onCreate reads them back.
     */
    @SuppressWarnings("unused")
    public static CataLogFragment newInstance(String param1, String param2) {
        CataLogFragment fragment = new CataLogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);

        slideBar = (FastSlideBar) view.findViewById(R.id.fastSlideBar);
        btDownload = (LinearLayout) view.findViewById(R.id.bottom_view_sub);

        recyclerView = (RecyclerView) view.findViewById(R.id.list);

        Context context = view.getContext();
        linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Item changes never resize the RecyclerView itself, so it can skip relayout of its own
        // bounds when rows change.
        recyclerView.setHasFixedSize(true);

        recyclerView.addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.HORIZONTAL,
                R.drawable.drawable_dividerline_12dp, 15));
        // set adapter
        adapter = new CataLogAdapter(R.layout.item_readbook_left, bookChapterList);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Row taps report the adapter position. In reversed order this is still the index into
        // bookChapterList, not the row's place on screen.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                mListener.onCatalogClick(position);
            }
        });

        slideBar.setFastScrollListener(new FastSlideBar.OnFastScrollListener() {
            @Override
            public void onPreFastScroll() {
            }

            @Override
            public void onFastScroll(float percentage) {
                // Maps the bar position to a list index. For example, with 200 chapters, 50%
                // scrolls to index 99, 100% to 199 (the last chapter), and 0% gives -1, which is
                // clamped to 0. In reversed order the percentage is flipped first, because index 0
                // then sits at the bottom.
                float per = isAsc ? percentage : 1 - percentage;

                int count = adapter.getItemCount();
                int pos = (int) (count * (per)) - 1;
                recyclerView.scrollToPosition(pos < 0 ? 0 : pos);
                Log.d("scrollListener2", pos + "");
            }

            @Override
            public void onFastScrollFinish() {
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.d("scrollListener", "changed");

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every scroll, including those the fast bar itself triggers, moves the bar's
                // thumb to match the visible rows.
                notifyScrollChange();
            }
        });
        btDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onMutiDownLoadClick();
                }
            }
        });

    }

    /**
     * Derives the thumb position from the visible range. A first visible row of 0 gives 0, a
     * visible last row gives 1, and otherwise it is the midpoint of the visible range over the
     * item count. For example, rows 40 to 59 of 200 give 99.5 / 200 = 0.4975. The top check comes
     * first, so a list that fits on screen reports 0.
     */
    void notifyScrollChange() {
        int count = recyclerView.getAdapter().getItemCount();
        int position1 = linearLayoutManager.findFirstVisibleItemPosition();
        int position2 = linearLayoutManager.findLastVisibleItemPosition();
        float percentage = 0;
        if (position1 == 0) {
            percentage = 0;
        } else if (position2 == count - 1) {
            percentage = 1;
        } else {
            percentage = (position1 + position2) / 2f / count;
        }

        // Reversed order shows the end of the list at the top, so the thumb position is mirrored.
        slideBar.setProgress(isAsc ? percentage : (1 - percentage));

    }

    /**
     * Before onCreateView there is no layout manager, so only the flag flips. Afterwards the
     * layout is reversed at once and the thumb is repositioned.
     */
    public void changeAsc() {
        isAsc = !isAsc;
        if (linearLayoutManager != null) {
            linearLayoutManager.setReverseLayout(!isAsc);
            notifyScrollChange();
        }
    }

    public boolean getAscState() {
        return isAsc;
    }

    /**
     * A null list is ignored and the current chapters are kept. Before the view exists only the
     * list is filled, and the adapter picks it up when it is created.
     */
    public void setData(List<BookChapterBean.BookChapterV2> list) {
        if (list != null) {
            bookChapterList.clear();
            bookChapterList.addAll(list);
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }



    /**
     * Marks the first chapter with this cid as downloaded, but only if it needs no subscription,
     * and redraws just that row. A cid not in the list changes nothing.
     */
    public void changeDownloadState(String cid) {
        for (int i = 0; i< bookChapterList.size(); i++) {
            BookChapterBean.BookChapterV2 bookChapterV2 = bookChapterList.get(i);
            if (bookChapterV2.getCid().equals(cid) && !bookChapterV2.needSubscribe()) {
                bookChapterV2.setCatched(BookChapterBean.BookChapterV2.STATE_DOWN_FINISH);
                if (adapter != null) adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Binds one chapter per row: the title, a text color for its state, and a right-hand icon.
     */
    public class CataLogAdapter extends BaseQuickAdapter<BookChapterBean.BookChapterV2, BaseViewHolder> {

        public CataLogAdapter(@LayoutRes int layoutResId, @Nullable List<BookChapterBean.BookChapterV2> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BookChapterBean.BookChapterV2 item) {

            TextView textView = helper.getView(R.id.tv_chapter);
            textView.setText(item.getChapterTitle());
            // Color priority: the selected row is green whatever its state. Otherwise a chapter
            // that is taken and fully downloaded gets the default color, and every other chapter
            // gets the light one.
            if (selectedItem == helper.getAdapterPosition()) {
                textView.setTextColor(getResources().getColor(R.color.book_green));
            } else {
                if (item.getIsTaked() == 1 && item.getCatched() == BookChapterBean.BookChapterV2.STATE_DOWN_FINISH) {
                    textView.setTextColor(getResources().getColor(R.color.book_text_default));
                } else {
                    textView.setTextColor(getResources().getColor(R.color.book_text_light));
                }
            }

            // 显示订阅或下载按钮
            if (item.needDownload()) {
                // The download icon takes precedence; a VIP chapter that is not yet taken shows
                // the lock.
                helper.getView(R.id.img_right).setVisibility(View.VISIBLE);
                helper.setImageResource(R.id.img_right, R.mipmap.icon_download_catalog);
            } else if (item.getVipFlag() == 1 && item.getIsTaked() == 0) {
                helper.getView(R.id.img_right).setVisibility(View.VISIBLE);
                helper.setImageResource(R.id.img_right, R.mipmap.icon_lock);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so titles line up across
                // rows.
                helper.getView(R.id.img_right).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A full rebind is needed because the previously highlighted row must lose its color as well
     * as the new row gaining it.
     */
    public void setSelection(int position) {
        selectedItem = position;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        recyclerView.scrollToPosition(position);

    }

    public void refreshData(int position) {
        // Positions outside the chapter list are ignored rather than passed to the adapter.
        if (adapter!=null && position<bookChapterList.size() && position>=0) {
            adapter.notifyItemChanged(position);
        }
    }

    public void refreshData() {
        if (adapter!=null ) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnCatalogClickListener) {
            mListener = (OnCatalogClickListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnCatalogClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a detached activity; the download button
        // checks for null.
        mListener = null;
    }

    /**
     * Implemented by the host activity, which receives tapped row positions and the bulk-download
     * request.
     */
    public interface OnCatalogClickListener {
        void onCatalogClick(int position);

        void onCacheClick(int position);

        void onDingyueClick(int position);

        void onMutiDownLoadClick();
    }


}
