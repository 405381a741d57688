/*
 * Top-level reading screen: a view pager tied to a tab layout holds three child fragments, a
 * market page, the DaShenTuiShuFragment list and a third page, each with its tab title. The pages
 * are built each time the view is created, and it opens on the middle one.
 */
package com.talmero.booktime.readbook;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmero.booktime.FragmentAdapter;
import com.talmero.booktime.R;
import com.talmero.booktime.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MainReadBookFragment extends BaseFragment {
    public static String TAG = "MainReadBookFragment";
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private BookMarketFragment bookMarketFragment;
    private DaShenTuiShuFragment recommendBookFragment;
    private ReadBookSquareFragment readBookSquareFragment;

    boolean isFirst = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout holds the tab layout and the view pager that initChildFragment wires
        // together.
        View view = inflater.inflate(R.layout.fragment_read_book_main, container, false);
        tabLayout = view.findViewById(R.id.main_read_book_tab);
        viewPager = view.findViewById(R.id.main_read_book_view_pager);
        // The child fragments are created anew on every view creation.
        initChildFragment(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initChildFragment(View view) {
        bookMarketFragment = BookMarketFragment.newInstance();
        recommendBookFragment = new DaShenTuiShuFragment();
        readBookSquareFragment = new ReadBookSquareFragment();
        // The fragment list and the title list are built in the same order, index 0 to 2.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(bookMarketFragment);
        fragmentList.add(recommendBookFragment);
        fragmentList.add(readBookSquareFragment);
        List<String> titleList = new ArrayList<>();
        titleList.add("书城");
        titleList.add("大神推书");
        titleList.add("排行榜");
        // The child fragment manager ties the pages to this fragment's lifecycle.
        FragmentAdapter adapter = new FragmentAdapter(getChildFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(adapter);
        // A limit of 2 keeps all three pages alive, so from the middle page both neighbours stay
        // created and swiping does not rebuild them.
        viewPager.setOffscreenPageLimit(2);
        // The tab titles are taken from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
        // Index 1 selects the DaShenTuiShuFragment page at start.
        viewPager.setCurrentItem(1);
    }
}
