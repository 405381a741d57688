/*
 * Robolectric checks of SmartRefreshLayout around a RecyclerView. The first test scrolls to the
 * end and counts load-more calls across finishLoadMore and finishLoadMoreWithNoMoreData. The
 * second synthesizes a downward drag and checks that it starts one refresh. Each test builds its
 * own activity and idles the main looper after attaching the layout, so views are measured before
 * they are scrolled or touched.
 */
package com.scwang.smartrefresh.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmartRefreshLayoutTest {

    @Test
    public void endOfListLoadsMoreUntilNoMoreData() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SmartRefreshLayout refresh = new SmartRefreshLayout(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        refresh.addView(list);
        final List<String> rows = new ArrayList<>();
        addRows(rows, 40);
        final BaseQuickAdapter<String, BaseViewHolder> adapter =
                new BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1, rows) {
                    @Override
                    protected void convert(BaseViewHolder helper, String item) {
                        helper.setText(android.R.id.text1, item);
                    }
                };
        list.setAdapter(adapter);
        // A one-element array so the anonymous listener can count calls.
        final int[] loads = {0};
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loads[0]++;
            }
        });
        activity.setContentView(refresh);
        shadowOf(Looper.getMainLooper()).idle();

        // A scroll far past the 40 rows lands at the end and must trigger exactly one load.
        list.scrollBy(0, 100000);
        assertEquals(1, loads[0]);
        assertTrue(refresh.isLoading());

        List<String> page = new ArrayList<>();
        addRows(page, 40);
        // page starts empty, so addRows labels these rows from 0 again; the adapter now holds 40 +
        // 40 = 80.
        adapter.addData(page);
        refresh.finishLoadMore(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Loading ends once finishLoadMore has run and the looper has idled.
        assertFalse(refresh.isLoading());
        assertEquals(80, adapter.getItemCount());

        list.scrollBy(0, 100000);
        assertEquals(2, loads[0]);

        // After no-more-data, scrolling up 300 and back to the end must not raise the count above
        // 2.
        refresh.finishLoadMoreWithNoMoreData();
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollBy(0, -300);
        list.scrollBy(0, 100000);
        assertEquals(2, loads[0]);
        assertFalse(refresh.isLoading());
    }

    @Test
    public void pullingTheTopDownRefreshes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SmartRefreshLayout refresh = new SmartRefreshLayout(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        refresh.addView(list);
        final int[] refreshes = {0};
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshes[0]++;
            }
        });
        activity.setContentView(refresh);
        shadowOf(Looper.getMainLooper()).idle();

        long now = SystemClock.uptimeMillis();
        // All events share one timestamp; x stays at 100 so only y changes.
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Twenty moves from y 30 to 410 in steps of 20, a 400 px drag down from the press at y 10.
        for (int y = 30; y <= 410; y += 20) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 410, 0));

        assertEquals(1, refreshes[0]);
        assertTrue(refresh.isRefreshing());
        // Checked straight after the call, with no looper idle in between.
        refresh.finishRefresh(true);
        assertFalse(refresh.isRefreshing());
    }

    /**
     * Labels continue from the list's size: a list holding 40 rows with count 40 gets labels 40 to
     * 79.
     */
    private static void addRows(List<String> rows, int count) {
        int start = rows.size();
        for (int i = 0; i < count; i++) {
            rows.add("第" + (start + i) + "行");
        }
    }
}
