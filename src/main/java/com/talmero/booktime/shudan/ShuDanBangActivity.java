/*
 * Shows book-list rankings in two tabs, hottest and newest. Each tab is backed by its own
 * ShuDanBangFragment instance and paged by a ViewPager tied to a TabLayout.
 */
package com.talmero.booktime.shudan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.FragmentAdapter;
import com.talmero.booktime.R;

import java.util.ArrayList;
import java.util.List;

public class ShuDanBangActivity extends AppActivity {

    private TabLayout tableLayout;
    private ViewPager viewPager;
    private ShuDanBangFragment hotBang;
    private ShuDanBangFragment newBang;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shu_dan_bang);
        initView();
        getAppTitleBar().setTitle("书单排行");
    }

    private void initView() {
        tableLayout = findViewById(R.id.sd_bang_tab);
        viewPager = findViewById(R.id.sd_bang_view_pager);

        hotBang = new ShuDanBangFragment();
        // The type is set right after construction and before the fragment is attached, because
        // the fragment picks its request name from it when it first loads data.
        hotBang.setBangType(ShuDanBangFragment.BANG_TYPE_HOT);
        newBang = new ShuDanBangFragment();
        newBang.setBangType(ShuDanBangFragment.BANG_TYPE_NEW);

        // The order matches the fragments list below, so the first tab is the hot ranking and the
        // second is the new one.
        List<String> titles = new ArrayList<>();
        titles.add("最热");
        titles.add("最新");

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(hotBang);
        fragments.add(newBang);

        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        tableLayout.setupWithViewPager(viewPager);
    }

}
