/*
 * Builds a three-tab record screen of recharge, exchange and withdrawal history. The fragment list
 * and title list are filled in the same order, so entry i of each is one tab's page and label. The
 * adapter is set on the pager before the TabLayout is linked, so the tabs are built from the
 * adapter's pages. Each fragment is created with null arguments.
 */
package com.talmero.booktime.account;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.FragmentAdapter;
import com.talmero.booktime.R;

import java.util.ArrayList;
import java.util.List;

public class WalletRecordActivity extends AppActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private RechargeRecordFragment rechargeRecordFragment;

    private ExchangeRecordFragment exchangeRecordFragment;

    private TixianRecordFragment tixianRecordFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_record);
        getAppTitleBar().setTitle("明细");
        initView();
    }

    private void initView() {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        rechargeRecordFragment = RechargeRecordFragment.newInstance(null, null);
        exchangeRecordFragment = ExchangeRecordFragment.newInstance(null, null);
        tixianRecordFragment = TixianRecordFragment.newInstance(null, null);

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(rechargeRecordFragment);
        fragmentList.add(exchangeRecordFragment);
        fragmentList.add(tixianRecordFragment);

        List<String> titleList = new ArrayList<>();
        titleList.add("充值记录");
        titleList.add("兑换记录");
        titleList.add("提现记录");

        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        tabLayout.setupWithViewPager(viewPager);
    }
}
