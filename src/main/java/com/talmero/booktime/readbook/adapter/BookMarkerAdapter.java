/*
 * Binds a mixed list of book-market rows in a RecyclerView, choosing a layout for each row from
 * its item type and filling it in convert. Title rows set their heading, divider and action label.
 * The free-time title runs a one-second countdown held in the single shared timer field. List rows
 * host a nested horizontal RecyclerView driven by HorBookAdapter or HorImageAdapter, while book
 * rows fill cover, text and tags through showTag. Nested adapters and their click handlers are
 * created once per holder and then reused with new data on later binds.
 */
package com.talmero.booktime.readbook.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.bookdetail.readbook.ScreenUtils;
import com.talmero.booktime.comm.TimeUtil;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.readbook.bean.BookMarket;
import com.talmero.booktime.readbook.bean.BookMarketBean;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BookMarkerAdapter extends BaseMultiItemQuickAdapter<BookMarket, BaseViewHolder> {
    /**
     * Used for resources, Picasso loads, nested layout managers and navigation.
     */
    Context context;
    /**
     * Holds the countdown of the most recently bound free-time title. Each such bind replaces it,
     * and attach listeners compare against it to learn whether their own timer is still current.
     */
    CountDownTimer timer;

    /**
     * Each item type must be registered here before binding. Three title types share one title
     * layout, and the menu and plain book types share one vertical book layout, so convert resets
     * visibilities that differ between types sharing a layout.
     */
    public BookMarkerAdapter(Context context, List<BookMarket> data) {
        super(data);
        this.context = context;
        addItemType(BookMarket.TYPE_TITLE_WITH_MORE, R.layout.listitem_bookmarket_title_more);
        addItemType(BookMarket.TYPE_TITLE_WITH_FREE, R.layout.listitem_bookmarket_xianmian);
        addItemType(BookMarket.TYPE_TITLE_WITH_CHANGE, R.layout.listitem_bookmarket_title_more);
        addItemType(BookMarket.TYPE_TITLE_WITH_NONE, R.layout.listitem_bookmarket_title_more);
        addItemType(BookMarket.TYPE_LIST_HOR_BOOK, R.layout.listitem_bookmarket_hor_book);
        addItemType(BookMarket.TYPE_LIST_HOR_IMAGE, R.layout.listitem_bookmarket_hor_image);
        addItemType(BookMarket.TYPE_BOOK_MENU, R.layout.listitem_bookmarket_ver_book);
        addItemType(BookMarket.TYPE_BOOK, R.layout.listitem_bookmarket_ver_book);
    }

    /**
     * Runs on every bind, including rebinds of recycled holders, so each path explicitly sets
     * every view whose state differs between item types that share a layout.
     */
    @Override
    protected void convert(final BaseViewHolder helper, final BookMarket item) {
        final TextView textViewMore;
        Drawable drawableLeft;
        switch (item.getItemType()) {
            case BookMarket.TYPE_TITLE_WITH_MORE:
                // Makes taps on the action label reach the adapter's item-child click listener,
                // where the row is identified by position.
                helper.addOnClickListener(R.id.tv_more);
                // The divider is shown only from adapter position 2 onward. Positions 0 and 1 get
                // INVISIBLE, which keeps the row height unchanged.
                helper.getView(R.id.divider).setVisibility(helper.getAdapterPosition() > 1 ? View.VISIBLE : View.INVISIBLE);
                helper.setText(R.id.tv_title, item.getTitle());
                textViewMore = helper.getView(R.id.tv_more);
                textViewMore.setVisibility(View.VISIBLE);
                textViewMore.setText("更多");
                drawableLeft = context.getResources().getDrawable(R.mipmap.icon_more);
                // The icon goes in the third (end) slot, so it sits after the label text, spaced
                // by 6 dp converted to pixels.
                textViewMore.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableLeft, null);
                textViewMore.setCompoundDrawablePadding(ScreenUtils.dpToPx(6));
                break;
            // Same steps as the more-title case, with a different label text and icon.
            case BookMarket.TYPE_TITLE_WITH_CHANGE:
                helper.addOnClickListener(R.id.tv_more);
                helper.getView(R.id.divider).setVisibility(helper.getAdapterPosition() > 1 ? View.VISIBLE : View.INVISIBLE);
                helper.setText(R.id.tv_title, item.getTitle());
                textViewMore = helper.getView(R.id.tv_more);
                textViewMore.setVisibility(View.VISIBLE);
                textViewMore.setText("换一批");
                drawableLeft = context.getResources().getDrawable(R.mipmap.icon_break);
                textViewMore.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableLeft, null);
                textViewMore.setCompoundDrawablePadding(ScreenUtils.dpToPx(6));
                break;
            case BookMarket.TYPE_TITLE_WITH_NONE:
                helper.getView(R.id.divider).setVisibility(helper.getAdapterPosition() > 1 ? View.VISIBLE : View.INVISIBLE);
                // A holder of the shared title layout may come from a row that showed the label,
                // so it is hidden here. INVISIBLE keeps the label's layout space.
                helper.getView(R.id.tv_more).setVisibility(View.INVISIBLE);
                helper.setText(R.id.tv_title, item.getTitle());
                break;
            case BookMarket.TYPE_TITLE_WITH_FREE://限免书籍

                helper.setText(R.id.tv_title, item.getTitle());
                // freeTime is scaled from seconds to milliseconds, e.g. 90 becomes 90000, and the
                // long literal keeps the product in long arithmetic. The result serves as an
                // absolute deadline compared against System.currentTimeMillis().
                final long time = item.getFreeTime() * 1000L;
                // The label shows the whole days left before that deadline, as computed by
                // TimeUtil.
                helper.setText(R.id.tv_more, "仅剩" + TimeUtil.getRestDays(time) + "天");
                helper.getAdapterPosition();


                // Only one timer exists per adapter. Each type 2 bind cancels the previous one and
                // starts a new one for its own holder and deadline.
                if (timer != null) {
                    timer.cancel();
                }
                {
                    // The Integer.MAX_VALUE ms length (about 24.8 days) only keeps the timer
                    // alive. The 1000 ms ticks do the work and the deadline check stops it, so
                    // onFinish has nothing to do.
                    timer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
                        public void onTick(long millisUntilFinished) {
                            String hour, min, sec;
                            // Remaining hours, minutes and seconds are recomputed from the fixed
                            // deadline on each tick rather than from millisUntilFinished, so a
                            // restarted timer still shows the true remaining time.
                            int[] sonce = TimeUtil.getRestHourMinSecondsArray(time);
                            // Values below 10 get a leading zero: 7 becomes 07, and 12 stays 12.
                            hour = sonce[0] < 10 ? "0" + sonce[0] : "" + sonce[0];
                            min = sonce[1] < 10 ? "0" + sonce[1] : "" + sonce[1];
                            sec = sonce[2] < 10 ? "0" + sonce[2] : "" + sonce[2];
                            helper.setText(R.id.tv_hour, hour);
                            helper.setText(R.id.tv_min, min);
                            helper.setText(R.id.tv_sec, sec);
                            // Ticking stops once the current time reaches or passes the deadline.
                            if ((System.currentTimeMillis() - time) >= 0) {
                                timer.cancel();
                            }
                        }

                        public void onFinish() {


                        }
                    };
                    timer.start();
                    // A final local reference lets the listener below tell whether this timer is
                    // still the adapter's current one.
                    final CountDownTimer countDown = timer;
                    // The countdown pauses while the row is off the window and resumes when it returns.
                    helper.itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {
                            // If a later bind has replaced the timer, this listener is stale, so
                            // it removes itself instead of restarting an outdated countdown.
                            if (timer == countDown) {
                                countDown.cancel();
                                // Cancelling first clears any pending tick, and start then begins
                                // a fresh full run. The displayed value stays correct because
                                // onTick reads the deadline, not the elapsed time.
                                countDown.start();
                            } else {
                                v.removeOnAttachStateChangeListener(this);
                            }
                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            countDown.cancel();
                        }
                    });
                }

                break;
            case BookMarket.TYPE_LIST_HOR_BOOK:
                final RecyclerView recyclerView = helper.getView(R.id.recyclerView_book_hor);
                // A layout manager is set only during first setup of this holder, so its presence
                // means the nested adapter already exists and can be reused with new data.
                if (recyclerView.getLayoutManager() != null) {
                    final HorBookAdapter horBookAdapter = (HorBookAdapter) recyclerView.getAdapter();
                    // The free flag is set before replaceData, so the rebinding triggered by the
                    // new list already sees it. The list counts as free only when its key is
                    // freeTime.
                    horBookAdapter.setFree(item.getKey().equals("freeTime"));
                    horBookAdapter.replaceData(item.getBookList());
                } else {
                    recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                    recyclerView.setHasFixedSize(true);
                    final HorBookAdapter horBookAdapter = new HorBookAdapter(R.layout.layout_bookmarket_hor_book, item.getBookList(), context);
                    horBookAdapter.setFree(item.getKey().equals("freeTime"));
                    recyclerView.setAdapter(horBookAdapter);
                    // The listener reads from the same nested adapter object, so after later
                    // replaceData calls it still resolves positions against the current list.
                    horBookAdapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            JumpUtil.goBookDetailActivity(context, horBookAdapter.getItem(position).getId());
                        }
                    });
                }
                break;
            case BookMarket.TYPE_LIST_HOR_IMAGE:
                final RecyclerView recyclerViewImage = helper.getView(R.id.recyclerView_image_hor);
                // Same reuse rule as the horizontal book list: an existing layout manager means
                // the nested adapter only needs new data.
                if (recyclerViewImage.getLayoutManager() != null) {
                    final HorImageAdapter horImageAdapter = (HorImageAdapter) recyclerViewImage.getAdapter();
                    horImageAdapter.replaceData(item.getUrlList());
                } else {
                    recyclerViewImage.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                    recyclerViewImage.setHasFixedSize(true);
                    final HorImageAdapter horImageAdapter = new HorImageAdapter(R.layout.listitem_bookmarket_ima_more, item.getUrlList(), context);
                    recyclerViewImage.setAdapter(horImageAdapter);
                    horImageAdapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            BookMarketBean.SubjectModelBean.SubjectList.SubjectBean listBean = horImageAdapter.getItem(position);
                            // The navigation target is chosen from the subject's type, target id
                            // and target fields.
                            JumpUtil.dynamicJump(context, listBean.getType(), listBean.getTargetId(), listBean.getTarget());
                        }
                    });
                }
                break;
            case BookMarket.TYPE_BOOK_MENU:
                BookMarketBean.BookModleBean.BookBeanList.BookBean bookBean = item.getBook();
                // Menu rows expose the more button as a clickable child and hide the
                // newest-chapter line. Plain book rows do the reverse, because both share one
                // layout.
                helper.addOnClickListener(R.id.img_book_more);
                ImageView imageView = helper.getView(R.id.img_book);
                // Picasso loads the cover asynchronously into the view.
                Picasso.with(context).load(bookBean.getImg()).into(imageView);
                helper.setText(R.id.tv_book_title, bookBean.getName());
                helper.setText(R.id.tv_book_content, bookBean.getText());
                helper.setText(R.id.tv_author_name, bookBean.getAuthor());
                helper.getView(R.id.tv_newest_chapter).setVisibility(View.INVISIBLE);
                helper.getView(R.id.img_book_more).setVisibility(View.VISIBLE);
                showTag(helper, bookBean);

                break;
            case BookMarket.TYPE_BOOK:
                final BookMarketBean.BookModleBean.BookBeanList.BookBean bookBean2 = item.getBook();
                ImageView imageView2 = helper.getView(R.id.img_book);
                Picasso.with(context).load(bookBean2.getImg()).into(imageView2);
                helper.setText(R.id.tv_book_title, bookBean2.getName());
                helper.setText(R.id.tv_book_content, bookBean2.getText());
                helper.setText(R.id.tv_author_name, bookBean2.getAuthor());
                // Both visibilities are set because the holder may last have shown a menu row.
                helper.getView(R.id.tv_newest_chapter).setVisibility(View.VISIBLE);
                helper.getView(R.id.img_book_more).setVisibility(View.INVISIBLE);
                helper.setText(R.id.tv_newest_chapter, bookBean2.getLastChapter());
                showTag(helper, bookBean2);

                break;
        }

    }

    /**
     * Shows the recommend and choice tags when their flags are set, always shows the serial-status
     * tag, and shows tag1 only when fewer than three tags come before it. index counts the tags
     * shown: with both flags set it reaches 3 and tag1 is hidden; with one flag or none it is 2 or
     * 1 and tag1 is shown.
     */
    private void showTag(BaseViewHolder helper, BookMarketBean.BookModleBean.BookBeanList.BookBean bookBean2) {
        int index = 0;
        boolean isDashen = bookBean2.isRecommend();
        helper.getView(R.id.tv_dashen).setVisibility(isDashen ? View.VISIBLE : View.GONE);
        index = isDashen ? 1 : 0;
        boolean isChoice = bookBean2.isChoice();
        helper.getView(R.id.tv_choice).setVisibility(isChoice ? View.VISIBLE : View.GONE);
        index = isChoice ? index + 1 : index;
        boolean isLianzai = bookBean2.isIsSerial();
        // The serial tag is always visible; only its text switches between the two labels.
        helper.getView(R.id.tv_lianzai).setVisibility(View.VISIBLE);
        helper.setText(R.id.tv_lianzai, isLianzai ? "连载中" : "已完结");
        index++;
        if (index < 3) {
            helper.getView(R.id.tv_tag1).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_tag1, bookBean2.getTag1());
        } else {
            helper.getView(R.id.tv_tag1).setVisibility(View.GONE);
        }
    }
}
