/*
 * Hosts two tabbed child fragments, recommended and collected chat rooms, in a ViewPager linked to
 * a TabLayout. onCreateView inflates the layout, creates both children and hands them to
 * initChildFragment. onResume reloads the collected tab when it is the visible one.
 */
package com.talmero.booktime.chatroom_v3;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmero.booktime.FragmentAdapter;
import com.talmero.booktime.MainActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MainChatRoomFragment extends BaseFragment {
  private ChatRoomRecommendFragment recommendFragment;
  private ChatRoomCollectFragment collectFragment;
  private TabLayout tabLayout;
  private ViewPager viewPager;
  public static String TAG = "MainChatRoomFragment";

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
          savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_chat_room_main, container, false);
    viewPager = view.findViewById(R.id.main_chat_room_tabs_viewpager);

    tabLayout = view.findViewById(R.id.main_chat_room_tabs);
    // Both children must exist before initChildFragment, which puts them in the adapter in this
    // order.
    recommendFragment = new ChatRoomRecommendFragment();
    collectFragment = new ChatRoomCollectFragment();
    initChildFragment();
    return view;
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The reload runs only when MainActivity's fragmentIndex is 2 and the pager is on position 1,
    // the collected tab.
    if (MainActivity.fragmentIndex == 2 && viewPager.getCurrentItem() == 1)
      collectFragment.reloadUI();
  }

  //添加子fragment
  private void initChildFragment() {
    List<Fragment> fragments = new ArrayList<>();
    fragments.add(recommendFragment);
    fragments.add(collectFragment);
    List<String> titles = new ArrayList<>();
    titles.add(getResources().getString(R.string.main_chat_room_recommend));
    titles.add(getResources().getString(R.string.main_chat_room_collect));
    // The child fragment manager is used because the pages are nested in this fragment; fragments
    // and titles are matched by index.
    FragmentAdapter fragmentAdapter = new FragmentAdapter(getChildFragmentManager(), fragments, titles);
    viewPager.setAdapter(fragmentAdapter);
    // Called after setAdapter so the tabs take their titles from the adapter.
    tabLayout.setupWithViewPager(viewPager);
  }
}
