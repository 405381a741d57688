/*
 * Shows a single-chapter subscribe panel inside ReadBookV2Activity, reading the chapter list, coin
 * balance and current chapter from that host activity. It shows the chapter title and balance,
 * plus either a subscribe-with-price button or a recharge button, depending on whether the balance
 * covers the price. Clicks call back into the activity to subscribe, recharge, switch to
 * multi-chapter subscribing or close the window. Results arrive through the ISubscribe callbacks:
 * a finished subscription closes the window or re-enables the buttons, and a successful recharge
 * redraws the panel with the new balance. The auto-subscribe toggle writes both the activity flag
 * and the stored config.
 */
package com.talmero.booktime.bookdetail.dingyue;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.talmero.booktime.R;
import com.talmero.booktime.bookdetail.bean.BookChapterBean;
import com.talmero.booktime.bookdetail.readbook.ChapterDownLoadService;
import com.talmero.booktime.bookdetail.readbook.ReadBookV2Activity;
import com.talmero.booktime.comm.MyConfig;
import com.talmero.booktime.comm.StringUtil;
import com.talmero.booktime.comm.Tips;

import java.util.List;

public class DingyueCurrentFragment extends Fragment implements ISubscribe {
    View view;
    /**
     * Set by showState from the balance and the price, and read by the subscribe click to choose
     * between recharging and subscribing.
     */
    boolean needRecharge = false;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.subscribe)
    Button subscribe;
    @BindView(R.id.subscribe_more)
    Button subscribeMore;
    @BindView(R.id.img_auto_s)
    ImageView imgAutoS;
    @BindView(R.id.tv_yu_e)
    TextView tvYuE;
    /**
     * Host activity, assigned in onViewCreated; it is null before that, which setSubscribeState
     * checks for on success.
     */
    ReadBookV2Activity activity;

    List<BookChapterBean.BookChapterV2> list;
    int coin;
    long id;
    BookChapterBean.BookChapterV2 bookChapter;
    Unbinder unbinder;

    /**
     * Builds the fragment with the balance, book id and chapter index stored in its arguments
     * under the keys coin, nBookId and index.
     */
    public static DingyueCurrentFragment newInstance(int coin, long nBookId, int currentIndex) {
        DingyueCurrentFragment fragment = new DingyueCurrentFragment();
        Bundle args = new Bundle();
        args.putInt("coin", coin);
        args.putLong("nBookId", nBookId);
        args.putInt("index", currentIndex);
        fragment.setArguments(args);
        return fragment;
    }

    //当前章节索引
    int chapterIndex;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without a parent, so the layout's root layout parameters are not applied;
        // ButterKnife then binds the annotated views and the click handler to this fragment.
        View view = inflater.inflate(R.layout.dialog_subscribe_current, null);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the fragment to be hosted by ReadBookV2Activity, and any other host
        // throws ClassCastException here; views are already bound, so init can use them.
        activity = (ReadBookV2Activity) getActivity();
        init();
    }

    public void init() {
        // Copies the host's state; currentChapter must be a valid index into bookChapterList, or
        // get throws IndexOutOfBoundsException.
        list = activity.bookChapterList;
        coin = activity.nCoin;
        id = activity.nBookId;
        chapterIndex = activity.currentChapter;
        bookChapter = list.get(chapterIndex);

        showState();
        // Both buttons start clickable; doSubscribe disables them while a request is pending.
        subscribe.setClickable(true);
        subscribeMore.setClickable(true);
    }

    private void showState() {
        tvTitle.setText(bookChapter.getChapterTitle());
        String temp = String.valueOf(coin);
        String str = "余额：" + temp + "钻石";
        // Colors the balance digits orange within the label, e.g. 120 in 余额：120钻石.
        tvYuE.setText(StringUtil.colorKeyWords(str, temp, getResources().getColor(R.color.shu_orange)));

        // An equal balance counts as enough: with coin 30 and price 30 the button offers to
        // subscribe for 30, while coin 20 switches it to the recharge label and sets needRecharge.
        if (coin >= bookChapter.getPrice()) {//充足
            needRecharge = false;
            str = "订阅此章节：" + String.valueOf(bookChapter.getPrice()) + "钻石";
            subscribe.setText(str);
            subscribe.setTextColor(getResources().getColor(R.color.shu_green));
            subscribe.setBackgroundResource(R.drawable.selector_recharge_green);

            subscribeMore.setBackgroundResource(R.drawable.selector_green_conner);
            subscribeMore.setTextColor(Color.WHITE);
        } else {//不足
            needRecharge = true;
            subscribe.setText("余额不足，去充值");
            subscribe.setTextColor(Color.WHITE);
            subscribe.setBackgroundResource(R.drawable.selector_orange_conner);
            subscribeMore.setBackgroundResource(R.drawable.selector_recharge_green);
            subscribeMore.setTextColor(getResources().getColor(R.color.shu_green));
        }
        // The toggle icon mirrors the activity's current auto-subscribe flag.
        if (activity.autoSunscribe) {
            imgAutoS.setImageResource(R.mipmap.btn_automatic_s);
        } else {
            imgAutoS.setImageResource(R.mipmap.btn_automatic_n);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings so the fragment holds no views after they are
        // destroyed.
        unbinder.unbind();
    }

    @OnClick({R.id.img_auto_s, R.id.subscribe, R.id.subscribe_more, R.id.layout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_auto_s:
                setAutoSubscribeState();
                break;
            case R.id.subscribe:
                // needRecharge reflects the last showState call, so a successful recharge reported
                // through rechargeState flips this branch.
                if (needRecharge) {
                    goRecharge();
                } else {
                    doSubscribe();
                }
                break;
            case R.id.subscribe_more:
                //跳转多章订阅
                activity.setDingyuePagerIndex(1, true);
                break;
            case R.id.layout:
                // A tap on the background layout closes the subscribe window.
                activity.shouDingyueWindow(false, 0);
                break;
        }
    }

    //本章订阅
    private void doSubscribe() {
        activity.goSubscribeSingle(bookChapter, true, false);

        // Both buttons stay disabled until setSubscribeState reports the outcome, which blocks a
        // second request for the same chapter; only a failure re-enables them.
        subscribe.setClickable(false);
        subscribeMore.setClickable(false);
    }

    private void setAutoSubscribeState() {
        // Flips the flag in the stored config and on the activity together so the two stay in
        // step, and swaps the icon to match.
        if (activity.autoSunscribe) {
            imgAutoS.setImageResource(R.mipmap.btn_automatic_n);
            MyConfig.INSTANCE.setChapterAutoSubscribe(false);

            activity.autoSunscribe = false;
        } else {
            imgAutoS.setImageResource(R.mipmap.btn_automatic_s);
            MyConfig.INSTANCE.setChapterAutoSubscribe(true);

            activity.autoSunscribe = true;
        }
    }

    private void goRecharge() {
        activity.goRecharge();
    }


    @Override
    public void setSubscribeState(boolean success) {
        // On success the window closes and a toast confirms, with the buttons left disabled; on
        // failure both buttons become clickable again.
        if (success) {
            if (activity != null) {
                activity.shouDingyueWindow(false, 0);
                Tips.bookTosat("订阅成功");
            }
        } else {
            subscribe.setClickable(true);
            subscribeMore.setClickable(true);
        }
    }

    @Override
    public void setDownLoadInfo(ChapterDownLoadService.Cache cache) {

    }

    @Override
    public void rechargeState(boolean result, int newCoin) {
        // A failed recharge changes nothing; on success, e.g. coin 20 raised to 120 for a price-30
        // chapter, showState redraws and the button switches from recharge to subscribe.
        if (result) {
            coin = newCoin;
            showState();
        }
    }

}
