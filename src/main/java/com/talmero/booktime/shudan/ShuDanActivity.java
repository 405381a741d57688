/*
 * Shows the user's book lists in two tabs, one for the lists they created and one for the lists
 * they collected. Each tab is a fragment paged by a ViewPager bound to a TabLayout. The title bar
 * gets a back button and an add button, and the add button starts list creation in create mode.
 * When the activity receives a new intent, it returns to the first tab and re-runs the
 * created-list fragment's onActivityCreated.
 */
package com.talmero.booktime.shudan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.FragmentAdapter;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.AppTitleBar;

import java.util.ArrayList;
import java.util.List;

public class ShuDanActivity extends AppActivity {

    private TabLayout tableLayout;
    private ViewPager viewPager;
    private CreatedShuDanFragment createdShuDanFragment;
    private CollectedShuDanFragment collectedShuDanFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_shu_dan);

        AppTitleBar titleBar = getAppTitleBar();
        titleBar.showBackBtn();
        setTitle("我的书单");
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        // The fields used here are set by init during onCreate, which runs before any onNewIntent
        // call on this instance.
        tableLayout.getTabAt(0).select();
        viewPager.setCurrentItem(0);
        // Called directly with a null bundle, outside the normal fragment lifecycle.
        createdShuDanFragment.onActivityCreated(null);
    }

    private void processIntent() {

    }

    private void init() {
        tableLayout = findViewById(R.id.main_shu_dan_tab);
        viewPager = findViewById(R.id.main_shu_dan_view_pager);

        createdShuDanFragment = new CreatedShuDanFragment();
        collectedShuDanFragment = new CollectedShuDanFragment();

        // Titles and fragments are paired by index, so index 0 is the created tab that onNewIntent
        // selects.
        List<String> titles = new ArrayList<>();
        titles.add("我创建的");
        titles.add("我收藏的");

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(createdShuDanFragment);
        fragments.add(collectedShuDanFragment);

        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments, titles);

        viewPager.setAdapter(adapter);
        tableLayout.setupWithViewPager(viewPager);

        ImageView img = new ImageView(this);
        img.setImageResource(R.mipmap.btn_edit);
        getAppTitleBar().addRightBtn(R.id.title_bar_btn_add, img);
        this.getAppTitleBar().setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.title_bar_btn_back:
                        finish();
                        break;
                    case R.id.title_bar_btn_add:
                        // An implicit intent resolved by its action string, which passes "create"
                        // to the started activity under the "type" key.
                        Intent intent = new Intent("CrateShuDanActivity");
                        intent.putExtra("type", "create");
                        view.getContext().startActivity(intent);
                        break;
                }
            }

        });
    }

}
