/*
 * Hosts two tabbed review lists for one book, short reviews and long reviews, with a button for
 * writing or editing the user's own review. onCreate first reads the intent, then puts the tab
 * strip into the title bar, then builds the pager. That order matters because initView needs both
 * bookId and tabLayout. Each tab is a ShupingListFragment that receives the book id and a
 * long-review flag as arguments. The write button passes the user's existing review fields on to
 * the writing screen.
 */
package com.talmero.booktime.shuping;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.FragmentAdapter;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.websocket.JumpUtil;

import java.util.ArrayList;
import java.util.List;

public class ShuPingV4Activity extends AppActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView btnWrite;

    private List<Fragment> fragmentList;

    private long bookId;
    private int spId;
    private int score;
    private String title;
    private String content;

    private boolean firstLoad = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuping_v4);
        // Runs before initView, because createFragment reads bookId and the button text reads spId
        // and score.
        processIntent();
        initTitleBar();
        initView();
    }

    private void processIntent() {
        Intent intent = getIntent();
        bookId = intent.getLongExtra("bookId", 0);
        spId = intent.getIntExtra("spId", 0);
        score = intent.getIntExtra("score", 0);
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
    }

    private void initTitleBar() {
        // The tab layout is inflated without a parent and then placed in the middle of the title
        // bar. It must be assigned before initView calls setupWithViewPager.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_shuping_change_tabs, null);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        view.setId(R.id.title_bar_tab);
        getAppTitleBar().hideTitle();
        getAppTitleBar().addMiddleView(view);
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        btnWrite = (TextView) findViewById(R.id.btn_write);

        List<String> titleList = new ArrayList<>();
        titleList.add("书评区");
        titleList.add("长评区");
        fragmentList = new ArrayList<>();
        // The fragment order matches titleList: index 0 holds short reviews ("书评区") and index 1
        // holds long reviews ("长评区").
        fragmentList.add(createFragment(false));
        fragmentList.add(createFragment(true));

        FragmentAdapter fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(fragmentAdapter);
        // Linked after setAdapter, so the tabs are built from the adapter the pager already has.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);

        // A positive spId means the user already reviewed this book. For example, score 4 makes
        // the button read "我评了4星"; otherwise it reads "写书评".
        if (spId > 0) {
            btnWrite.setText("我评了" + score + "星");
        } else {
            btnWrite.setText("写书评");
        }
        btnWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the review id, title, content and score from the intent, so an existing
                // review can be opened for editing.
                JumpUtil.goWriteShupingActivity(v.getContext(), bookId, spId, title, content, score);
            }
        });
    }

    private Fragment createFragment(boolean longComment) {
        // Each fragment gets its mode under "long" and the book id under "bookId" through its
        // arguments bundle.
        ShupingListFragment shupingListFragment = new ShupingListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("long", longComment);
        bundle.putLong("bookId", bookId);
        shupingListFragment.setArguments(bundle);
        return shupingListFragment;
    }
}
