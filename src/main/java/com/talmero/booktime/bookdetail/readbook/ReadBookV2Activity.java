/*
 * Runs the reading screen for one book. It gets the chapter list from a local cache or over HTTP
 * and hands it to a NetPageLoader, which draws pages in the PageView and asks for chapter text
 * that is then fetched on an io thread. Background work reports back through mHandler or RxJava's
 * main-thread scheduler, so bookChapterList is filled off the main thread while views are only
 * touched on it. A locked chapter (vipFlag 1, isTaked 0) either opens the three-page dingyue
 * window or, with autoSunscribe on and enough coins, sends a dingYue request over the web socket
 * and then fetches the unlocked text. Per-page shuqian marks are kept in the chapter objects, in
 * SQLite through SQLUtil and in ShuqianFragment, and many menu actions wait for isPrepared, which
 * the first catalog pass sets.
 */
package com.talmero.booktime.bookdetail.readbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talmero.booktime.BaseActivity;
import com.talmero.booktime.FragmentAdapter;
import com.talmero.booktime.R;
import com.talmero.booktime.account.LoginActivity;
import com.talmero.booktime.account.LoginContext;
import com.talmero.booktime.account.RechargeActivity;
import com.talmero.booktime.account.bean.EventCoinChange;
import com.talmero.booktime.account.event.UserNetworkLogin;
import com.talmero.booktime.account.view.NoSlideViewPager;
import com.talmero.booktime.base.MyAlertDialog;
import com.talmero.booktime.base.RequestCache;
import com.talmero.booktime.base.WebSocketStateChangeEvent;
import com.talmero.booktime.bookdetail.BookApi;
import com.talmero.booktime.bookdetail.bean.BookChapterBean;
import com.talmero.booktime.bookdetail.bean.BookChapterBean.BookChapterV2;
import com.talmero.booktime.bookdetail.bean.ChapterContentBean;
import com.talmero.booktime.bookdetail.bean.ShuqianBean;
import com.talmero.booktime.bookdetail.dingyue.DingyueCurrentFragment;
import com.talmero.booktime.bookdetail.dingyue.DingyueCustomFragment;
import com.talmero.booktime.bookdetail.dingyue.DingyueMoreFragment;
import com.talmero.booktime.bookdetail.dingyue.ISubscribe;
import com.talmero.booktime.comm.MyConfig;
import com.talmero.booktime.comm.StringUtil;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.http.HttpConnectionUtil;
import com.talmero.booktime.comm.methods.SQLUtil;
import com.talmero.booktime.comm.methods.ShareUtil;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.comm.websocket.WebSocketUtil;
import com.talmero.booktime.components.value.GlobalValue;
import com.talmero.booktime.entity.po.ReadBook;
import com.talmero.booktime.entity.vo.BookV3;
import com.talmero.booktime.entity.vo.BookV3.RoomsBean;
import com.talmero.booktime.me.MyCollectionActivity;
import com.talmero.booktime.report.ReportDetailActivity;
import com.talmero.booktime.views.TipView;
import com.chemanman.lib_mgson.MGson;
import com.example.toolbar.StateBar;
import com.google.gson.Gson;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives catalog and shuqian callbacks from the drawer fragments, and EventBus events for
 * chapter downloads, coin changes, login and web socket state, while it is between register in
 * onCreate and unregister in onDestroy.
 */
public class ReadBookV2Activity extends BaseActivity implements ShuqianFragment.OnShuQianClickListener,
        CataLogFragment.OnCatalogClickListener {

    /**
     * Used as the log tag and as the Volley request tag, so onDestroy's cancelAll(TAG) reaches
     * chapter text requests made by getNetChapterContent.
     */
    private static final String TAG = "readBook";
    private static final long INMOBI_PLACEMENT_ID = 0L;

    /**
     * Request code for RechargeActivity; onActivityResult tells the dingyue window when that
     * screen ends without RESULT_OK.
     */
    private final int REQUEST_RECHARGE = 101;
    public final int REQUEST_WRITE_SETTING = 102;
    /**
     * Set at the end of the first doBackGroundWork pass. Until then shouDingyueWindow does nothing
     * and the menu, download, chapter-skip, day/night and sort buttons ignore clicks.
     */
    boolean isPrepared = false;
    /**
     * Set as soon as a catalog HTTP request is queued, not when it succeeds; login and
     * socket-connect events then skip fetching again.
     */
    boolean isCataLogUpdated = false;
    /**
     * Loaded from MyConfig in the first background pass and flipped from the popup menu; when
     * true, a locked chapter the user can afford is bought automatically as it opens.
     */
    public boolean autoSunscribe = false;
    @BindView(R.id.advBanner)
    FrameLayout advConteiner;
    InMobiBanner advBanner;
    /**
     * Read from MyConfig once in onCreate; every banner show or hide in the page callbacks checks
     * it first.
     */
    private boolean mShowAdv;
    @BindView(R.id.pageView)
    PageView pageView;
    @BindView(R.id.tv_top_name)
    TextView tvTopName;
    @BindView(R.id.topView)
    LinearLayout topView;
    @BindView(R.id.bottom_view)
    RelativeLayout bottomView;
    private Animation mTopInAnim;
    private Animation mTopOutAnim;
    private Animation mBottomInAnim;
    private Animation mBottomOutAnim;
    @BindView(R.id.seekbar_pages)
    SeekBar seekbarChapters;
    private DrawerLayout drawerLayout;
    private CataLogFragment cataLogFragment;
    private ShuqianFragment shuqianFragment;
    /**
     * Master chapter list shared with the page loader and catalog fragment. Other code looks
     * chapters up by list index, so entries are only appended, never reordered or removed.
     */
    public final ArrayList<BookChapterV2> bookChapterList = new ArrayList<>();
    /**
     * Filled once from SQLite on the io thread; each entry's CIndex is used as an index into
     * bookChapterList.
     */
    public ArrayList<ShuqianBean> shuqianList = new ArrayList<>();

    /**
     * Last chapter and page the loader reported; -1 means no page has been shown yet, which forces
     * the first onPageRealChange to run its checks.
     */
    public int currentChapter = -1;
    public int currentPage = -1;
    private BookV3 bookV3;
    public long nBookId = 0;
    private NetPageLoader pageLoader;
    private ISubscribe subscribeView;
    public DingyueUtil.DingYueBean dingYueBean;
    RequestQueue queue;
    MemuReadBook memuReadBook;
    @BindView(R.id.left_viewpager)
    ViewPager leftViewpager;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.more)
    ImageView more;
    @BindView(R.id.img_asc)
    ImageView imgAsc;
    @BindView(R.id.bottom_daynight)
    LinearLayout btChangeDayNight;
    @BindView(R.id.tvbottom_daynight_img)
    TextView tvbottomDaynightImg;
    @BindView(R.id.img_bottom_daynight)
    ImageView imgBottomDaynight;
    @BindView(R.id.view_huyan)
    View huyanView;
    @BindView(R.id.scrollModeFangzhenBg)
    View fangzhenView;
    private NoSlideViewPager dingyuePager;
    TipView tipView;
    private boolean isNightMode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Local night mode must be set before super.onCreate so that the layout inflated next uses
        // the matching theme resources.
        isNightMode = MyConfig.INSTANCE.isNightMode();
        getDelegate().setLocalNightMode(isNightMode ? AppCompatDelegate.MODE_NIGHT_YES
                : AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_read);
        ButterKnife.bind(this);
        setFullScreen(true);
        // A queue owned by this screen; onDestroy cancels its tagged requests and stops it.
        queue = Volley.newRequestQueue(this);
        Intent intent = getIntent();
        // The book arrives as a serialized extra; the day/night button relaunches this screen with
        // the same three extras so state survives the restart.
        bookV3 = (BookV3) getIntent().getSerializableExtra("bookv3");
        nBookId = bookV3.getId();
        nChatRoomId = intent.getIntExtra("chatRoomId", -1);
        strRoomName = intent.getStringExtra("roomName");
        // initView must run before the chapter list is handled, because onBookChapterListGet uses
        // pageLoader and the seek bar that initView sets up.
        initCataLog();
        initView();
        initSetting();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        // Battery changes and the once-a-minute time tick are forwarded to the page loader; the
        // receiver is unregistered in onDestroy.
        registerReceiver(mReceiver, intentFilter);
        // A book that came with its chapter list is used as is and passes a null result, so no
        // catalog cache is written for it; otherwise the list is read from cache or network.
        if (bookV3.getList() == null) {
            getBookChapterListLocal();
        } else {
            bookChapterList.addAll(bookV3.getList());
            onBookChapterListGet(null, false);
        }
        EventBus.getDefault().register(this);
        mShowAdv = MyConfig.INSTANCE.getShowAdv();
        // initAdv must come after initView, which creates the advBanner it configures.
        if (mShowAdv){
            initAdv();
        }
    }

    /**
     * Sets up a 320 by 50 dp banner that refreshes every 30 seconds. It is loaded at once but kept
     * invisible and paused; the page callbacks only show and resume it on the last page of a
     * chapter in PageMode.NONE.
     */
    private void initAdv() {
        advBanner.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF);
        // Every listener callback only logs; visibility is driven entirely by page changes.
        advBanner.setListener(new InMobiBanner.BannerAdListener(){
            @Override
            public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
                Log.d(TAG, "onAdLoadSucceeded");
            }

            @Override
            public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                Log.d(TAG, "Banner ad failed to load with error: " + inMobiAdRequestStatus.getMessage());
            }

            @Override
            public void onAdDisplayed(InMobiBanner inMobiBanner) {
                Log.d(TAG, "onAdDisplayed");
            }

            @Override
            public void onAdDismissed(InMobiBanner inMobiBanner) {
                Log.d(TAG, "onAdDismissed");
            }

            @Override
            public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                Log.d(TAG, "onAdInteraction");
            }

            @Override
            public void onUserLeftApplication(InMobiBanner inMobiBanner) {
                Log.d(TAG, "onUserLeftApplication");
            }

            @Override
            public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                Log.d(TAG, "onAdRewardActionCompleted");
            }
        });
        // dpToPx turns the standard banner size into pixels for this screen's density.
        int width = ScreenUtils.dpToPx(320);
        int height = ScreenUtils.dpToPx(50);
        RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(width, height);
        bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        advBanner.setLayoutParams(bannerLayoutParams);
        advBanner.setRefreshInterval(30);
        advConteiner.addView(advBanner);
        advBanner.load();
        // The load runs while the banner is hidden so an ad can be ready before the reader reaches
        // a chapter's last page.
        advBanner.setVisibility(View.INVISIBLE);
        advBanner.pause();
    }

    private void initView() {
        if (!TextUtils.isEmpty(bookV3.getBookName())) {
            tvTopName.setText(bookV3.getBookName());
        }
        tipView = (TipView) findViewById(R.id.tip_view);
        // The eye-care overlay is tinted once here; initSetting and the settings callback only
        // switch its visibility.
        huyanView.setBackgroundColor(BrightnessUtils.getColor(30));
        advBanner = new InMobiBanner(this, INMOBI_PLACEMENT_ID);
        drawerLayout = (DrawerLayout) findViewById(R.id.read_dl_slide);
        // Closing the drawer returns to full screen, since opening it from the bottom bar leaves
        // the status bar shown.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                setFullScreen(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        // Locked closed so the drawer cannot be swiped open; it only opens through openDrawer from
        // the bottom chapters button.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setFocusableInTouchMode(false);
        // From KitKat on the window draws behind the status bar, so the top bar is padded by its
        // height to keep its content below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            topView.setPadding(0, ScreenUtils.getStatusBarHeight(), 0, 0);
        }
        // The page view builds the loader for this book; it is kept as a NetPageLoader because
        // chapter loading, shuqian refresh and record saving are called on it.
        pageLoader = (NetPageLoader) pageView.getPageLoader(bookV3);
        // Disabled until onBookChapterListGet sets its range, so the user cannot drag before any
        // chapter exists.
        seekbarChapters.setEnabled(false);
        // Starts the coin balance fetch early so the auto-subscribe price check in
        // onPageRealChange has a value.
        getCoinNumber();
        pageLoader.setOnPageChangeListener(new PageLoader.OnPageChangeListener() {
            @Override
            public void onChapterChange(int pos) {

            }

            // The loader asks for chapters whose text it lacks; onRequestChapters fetches them on
            // an io thread.
            @Override
            public void requestChapters(List<BookChapterBean.BookChapterV2> requestChapters) {
                onRequestChapters(requestChapters);
            }

            @Override
            public void onCategoryFinish(List<BookChapterV2> chapters) {

            }

            @Override
            public void onPageCountChange(int count) {

            }

            @Override
            public void onPageChange(int pos) {

            }

            @Override
            public void onNoMorePage() {
                Tips.bookTosat("已经是最后一章了");
            }

            // Called for each displayed page; work only runs when the chapter or page really
            // changed, or on the first call while currentChapter is still -1.
            @Override
            public void onPageRealChange(int chapterPos, int pagePos) {
                if (chapterPos != currentChapter || currentPage != pagePos ||
                        currentChapter == -1) {
                    currentChapter = chapterPos;
                    currentPage = pagePos;
                    cataLogFragment.setSelection(chapterPos);
                    seekbarChapters.setProgress(chapterPos);
                    // The banner only appears in PageMode.NONE; with other page modes it stays as
                    // initAdv left it.
                    if (mShowAdv && pageView.getPageMode() == PageMode.NONE){
                        if (pageLoader.isLastPageNum(pagePos)){
                            advBanner.setVisibility(View.VISIBLE);
                            advBanner.resume();
                        }else {
                            advBanner.setVisibility(View.INVISIBLE);
                            advBanner.pause();
                        }
                    }
                    // chapterPos indexes bookChapterList, which holds the same chapter objects the
                    // loader was given in onBookChapterListGet.
                    BookChapterV2 bookChapterV2 = bookChapterList.get(chapterPos);
                    if (bookChapterV2.getVipFlag() == 1 && bookChapterV2.getIsTaked() == 0) {
                        // Example: with autoSunscribe on, 120 coins and a price of 30 the chapter
                        // is bought at once; at a price of 150 the dingyue window opens instead.
                        if (autoSunscribe && bookChapterV2.getPrice() <= nCoin) {
                            goSubscribeSingle(bookChapterV2, true, true);
                        } else {
                            // Posting defers hiding the menu and opening the window until this
                            // page callback has returned.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hideReadMenu();
                                    shouDingyueWindow(true, 0);
                                }
                            });
                        }
                    }
                    // Each real page change is saved so reading resumes at this chapter and page.
                    pageLoader.saveRecord();
                }
            }
        });
        pageView.setAnimationListener(new PageView.PageAnimationListener() {
            @Override
            public void onMoveStart() {
                // The banner is hidden as soon as a page turn starts and, if still shown, paused.
                if (advBanner.getVisibility() == View.VISIBLE){
                    advBanner.pause();
                    advBanner.setVisibility(View.INVISIBLE);
                }
            }

            // When the turn ends the page position is checked again and the banner shown only on a
            // chapter's last page.
            @Override
            public void onMoveFinish() {
                if (mShowAdv){
                    if (pageLoader.isLastPageNum(pageLoader.getPagePos())){
                        advBanner.setVisibility(View.VISIBLE);
                        advBanner.resume();
                    }else {
                        advBanner.setVisibility(View.INVISIBLE);
                        advBanner.pause();
                    }
                }
            }
        });
        pageView.setTouchListener(new PageView.TouchListener() {
            @Override
            public boolean onTouch() {
                // The && chain stops at the first panel it closes, so one touch closes at most one
                // of the menu, main settings or text spacing panel. It returns true only when none
                // of them was open.
                return !hideReadMenu() && !hideMainSetting() && !hideTextSpaceSetting();
            }

            @Override
            public void center() {
                toggleMenu(true);
            }

            @Override
            public boolean prePage() {
                return true;
            }

            @Override
            public boolean nextPage() {
                return true;
            }

            @Override
            public void cancel() {

            }

            @Override
            public void onShuQianOperate() {
                addOrDeleteShuqian();
            }
        });
        seekbarChapters.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user show the chapter tip; setProgress calls from page changes
                // pass fromUser false.
                if (fromUser) {
                    // The tip is drawn through mHandler so message ordering matches the hide sent
                    // on release.
                    Message message = Message.obtain();
                    message.what = WHAT_SHOW_TIP;
                    message.arg1 = progress;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int pos = seekbarChapters.getProgress();
                // Jumping only when the chosen chapter differs avoids reloading the chapter
                // already open.
                if (pos != pageLoader.getChapterPos()) {
                    pageLoader.skipToChapter(pos);
                }
                mHandler.sendEmptyMessage(WHAT_HIDE_TIP);
            }
        });
    }

    void initCataLog() {
        List<Fragment> fragmentList = new ArrayList<>();
        // Both fragments are built without arguments; their data arrives later from
        // doBackGroundWork's emissions.
        cataLogFragment = CataLogFragment.newInstance(null, null);
        shuqianFragment = ShuqianFragment.newInstance(null, null);
        fragmentList.add(cataLogFragment);
        fragmentList.add(shuqianFragment);
        List<String> titleList = new ArrayList<>();
        titleList.add("目录");
        titleList.add("书签");
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList, titleList);
        leftViewpager.setAdapter(adapter);
        //默认选中第一个分类
        leftViewpager.setCurrentItem(0);
        //Tablayout添加viewpager
        tabLayout.setupWithViewPager(leftViewpager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The sort button only belongs to the first tab, the catalog; on the second tab it
                // is removed from the layout.
                if (tab.getPosition() == 0) {
                    imgAsc.setVisibility(View.VISIBLE);
                } else {
                    imgAsc.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * The BG_1 style uses a bitmap background; every other style fills the page view with the
     * style's own colour.
     */
    private void changeFangzhenView(PageStyle pageStyle) {
        switch (pageStyle) {
            case BG_1:
                pageView.setBackground(getResources().getDrawable(R.mipmap.fangzhen));
                break;
            default:
                pageView.setBackgroundColor(getResources().getColor(pageStyle.getBgColor()));
        }
    }

    /**
     * The popup is created on first use and reused. Each time it opens, its auto-subscribe switch
     * and shuqian state are refreshed from the current chapter and page.
     */
    private void showMenu() {
        if (memuReadBook == null) {
            memuReadBook = new MemuReadBook(getActivityContext(),
                    ScreenUtils.dpToPx(190), ViewGroup.LayoutParams.WRAP_CONTENT, bookV3, false);
            memuReadBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.layout_book:
                            JumpUtil.goBookDetailActivity(getActivityContext(), bookV3.getId());
                            memuReadBook.dismiss();
                            hideReadMenu();
                            break;
                        case R.id.layout_shuqian:
                            memuReadBook.dismiss();
                            hideReadMenu();
                            addOrDeleteShuqian();
                            break;
                        case R.id.layout_shoucang:
                            Intent intentJump = new Intent(getActivityContext(), MyCollectionActivity.class);
                            getActivityContext().startActivity(intentJump);
                            memuReadBook.dismiss();
                            hideReadMenu();
                            break;
                        case R.id.layout_share:
                            memuReadBook.dismiss();
                            hideReadMenu();
                            if (!TextUtils.isEmpty(WebSocketUtil.hostInfo.getBookShare())) {
                                // The share link is only built when the host info supplies a share
                                // address; otherwise the menu just closes.
                                String url = WebSocketUtil.hostInfo.getBookShare() + "?uid=" + MyConfig.INSTANCE.getUserId() + "&bookId=" + bookV3.getId();
                                ShareUtil.showShare(getActivityContext(), bookV3.getBookName(),
                                        StringUtil.getFirstWordsNotNull(bookV3.getIntroduce(), 120), url, bookV3.getImg());
                            }
                            break;
                        case R.id.layout_fankui:
                            Intent intent = new Intent(getActivityContext(), ReportDetailActivity.class);
                            intent.putExtra("targetId", nBookId);
                            intent.putExtra("type", 4);
                            startActivity(intent);
                            memuReadBook.dismiss();
                            hideReadMenu();
                            break;
                        case R.id.layout_auto_subscribe:
                            memuReadBook.dismiss();
                            hideReadMenu();
                            // The new value is stored in MyConfig so the first background pass of
                            // a later session reads it back.
                            autoSunscribe = !autoSunscribe;
                            MyConfig.INSTANCE.setChapterAutoSubscribe(autoSunscribe);
                            if (autoSunscribe) {
                                Tips.bookTosat("已开启自动订阅");
                            } else {
                                Tips.bookTosat("已关闭自动订阅");
                            }
                            break;
                    }
                }
            });
        }
        memuReadBook.setAutoSubscribe(autoSunscribe);
        int currentPos = pageLoader.getChapterPos();
        int currentNum = pageLoader.getPagePos();
        // Assumes bookChapterList already holds the loader's current chapter; the more button only
        // calls this once isPrepared is set.
        memuReadBook.setIsShuqian(bookChapterList.get(currentPos).isShuqian(currentNum));
        memuReadBook.showAsDropDown(more, 0, ScreenUtils.dpToPx(10));
    }

    /**
     * Toggles the mark on the page now shown: an existing one is removed from SQLite, the fragment
     * and the chapter, otherwise one is added. The loader is then refreshed so the page redraws
     * its marker.
     */
    private void addOrDeleteShuqian() {
        int chapterPos = pageLoader.getChapterPos();
        int pageNum = pageLoader.getPagePos();
        boolean res = bookChapterList.get(chapterPos).isShuqian(pageNum);
        if (res) {
            deleteShuqian(chapterPos, pageNum);
            bookChapterList.get(chapterPos).deleteShuqian(pageNum);
            if (memuReadBook != null) {
                memuReadBook.setIsShuqian(false);
            }
            Tips.bookTosat("已取消书签");
        } else {
            addShuqian(chapterPos, pageNum);
            bookChapterList.get(chapterPos).addShuqian(pageNum);
            if (memuReadBook != null) {
                memuReadBook.setIsShuqian(true);
            }
            Tips.bookTosat("已添加书签");
        }
        pageLoader.refreshShuqian();
    }

    /**
     * Builds a record from the current page's title and its first lines, adds it to the fragment
     * and stores it through SQLUtil. It returns false without doing anything when the page has no
     * title or lines.
     */
    private boolean addShuqian(int chapterPos, int pageNum) {
        TxtPage txtPage = pageLoader.getCurrentPage();
        if (txtPage.title != null && txtPage.lines != null) {
            ShuqianBean shuqianBean = new ShuqianBean();
            shuqianBean.setUid(MyConfig.INSTANCE.getUserId());
            shuqianBean.setBid(bookV3.getBid());
            shuqianBean.setCIndex(chapterPos);
            shuqianBean.setPIndex(pageNum);
            // Stored in whole seconds since the epoch, cast to int.
            shuqianBean.setTime((int) (System.currentTimeMillis() / 1000));
            shuqianBean.setTitle(txtPage.title);
            int lineCount = 0;
            String txt = "";
            for (String line : txtPage.lines) {
                // The check runs before each append, so up to four lines are joined, with no
                // separator between them.
                if (lineCount > 3) {
                    break;
                }
                txt += line;
                lineCount++;
            }
            shuqianBean.setContent(txt);
            shuqianFragment.addData(shuqianBean);
            // A failed insert is only logged; the fragment already shows the new entry.
            try {
                SQLUtil.insertShuqian(shuqianBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * The row is deleted first; if SQLUtil throws, the chapter and fragment are left unchanged.
     */
    private void deleteShuqian(int chapterPos, int pageNum) {
        try {
            SQLUtil.deleteShuqian(MyConfig.INSTANCE.getUserId(), bookV3.getBid(), chapterPos, pageNum);
            bookChapterList.get(chapterPos).deleteShuqian(pageNum);
            shuqianFragment.deleteShuqian(chapterPos, pageNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Local coin balance: set from openQianBao, lowered by a successful dingYue and raised by
     * EventCoinChange events.
     */
    public int nCoin;
    private int nChatRoomId;
    private String strRoomName;
    /**
     * Counts openQianBao attempts since the last reset in getOnlineData.
     */
    private int sendTimes;

    /**
     * Asks the web socket for the wallet and stores its coin field. sendTimes is raised before
     * each send and a timeout retries while it is at most 3: after a reset to 0 the sends run with
     * counts 1 to 4, so at most four attempts are made.
     */
    private void getCoinNumber() {
        try {
            sendTimes++;
            Map<String, Object> map = new HashMap<>();
            sendRequest("openQianBao", map, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean noConnection) {
                    Tips.serverTimeOut("openQianBao");
                    if (sendTimes <= 3) {
                        getCoinNumber();
                    }
                }

                @Override
                public void onSocketResult(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // optInt returns 0 when the reply lacks a coin field.
                        nCoin = jsonObject.optInt("coin");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests the full catalog over HTTP when the host info supplies a catalog address. The reply
     * is parsed with needUpdateLocal true so the cache is rewritten.
     */
    private void getBookChapterListOnLine() {
        String chapterUrl = WebSocketUtil.hostInfo.getChapterAllUrl();
        if (!TextUtils.isEmpty(chapterUrl)) {
            StringBuilder url = new StringBuilder(chapterUrl);
            url.append("?").append("uid=").append(GlobalValue.getValue("user_id"))
                    .append("&bid=").append(StringUtil.encode(bookV3.getBid())).append("&")
                    .append(BookApi.getIdentifyInfo());
            StringRequest request = new StringRequest(url.toString(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            // A reply can arrive after the screen is gone; parsing then would
                            // touch destroyed views and fragments.
                            if (!isDestroyed()) {
                                parseCataLog(s, true);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Log.e("", volleyError.toString());
                        }
                    });
            queue.add(request);
            // Set when the request is queued, so later login and socket events do not queue
            // another one.
            isCataLogUpdated = true;
        }
    }

    /**
     * Only the size of the downloaded list is compared with the current one. An empty current list
     * takes everything; a longer download appends just the tail; an equal or shorter one is
     * ignored.
     */
    private void parseCataLog(String s, boolean needUpdateLocal) {
        Gson gson = MGson.newGson();
        BookChapterBean bookChapterBean = gson.fromJson(s, BookChapterBean.class);
        if (bookChapterBean != null && bookChapterBean.getData() != null) {
            List<BookChapterV2> tempList = bookChapterBean.getData();
            if (tempList.size() != bookChapterList.size()) {
                if (bookChapterList.size() == 0) {
                    // First load: needUpdateLocal decides whether the cache is written, false when
                    // the text came from the cache itself.
                    bookChapterList.addAll(tempList);
                    onBookChapterListGet(s, needUpdateLocal);
                } else if (tempList.size() > bookChapterList.size()) {
                    // The lock is on bookChapterList, the list that other threads read.
                    synchronized (bookChapterList) {
                        bookChapterList.addAll(tempList.subList(bookChapterList.size(),
                                tempList.size()));
                    }
                    // Growth always rewrites the cache, whatever the caller asked for, so the next
                    // local read sees the longer list.
                    onBookChapterListGet(s, true);
                    Tips.toast("目录已更新");
                }
            }
        }
    }

    /**
     * The cache is keyed by the book id as a string; a missing or empty entry falls back to the
     * network.
     */
    public void getBookChapterListLocal() {
        //读取缓存
        RequestCache requestCache = RequestCache.getBookCatalogCache();
        String result = requestCache.readCache(String.valueOf(bookV3.getId()));
        // The cache is closed before parsing, which may open it again in doBackGroundWork.
        requestCache.close();
        if (TextUtils.isEmpty(result)) {
            getBookChapterListOnLine();
        } else {
            parseCataLog(result, false);
        }
    }

    private Disposable backGroudDisposable;

    /**
     * Runs on an io thread and emits progress codes handled on the main thread: 1 after the
     * shuqian list is loaded, 2 after marks are put on chapters, 3 on every call. The one-time
     * setup only runs while isPrepared is false; later calls only refresh the catalog and write
     * the cache.
     */
    private void doBackGroundWork(String result, boolean needUpdate) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<Integer> e)
                    throws Exception {
                //是否初始化过
                if (!isPrepared) {
                    autoSunscribe = MyConfig.INSTANCE.getChapterAutoSubscribe();
                    // A book without chat rooms gets one built from the intent's room id and name
                    // before it is saved as the book to continue reading.
                    if (bookV3.getRooms() == null || bookV3.getRooms().size() == 0) {
                        List<RoomsBean> list = new ArrayList<>();
                        RoomsBean roomsBean = new RoomsBean();
                        roomsBean.setId(nChatRoomId);
                        roomsBean.setName(strRoomName);
                        list.add(roomsBean);
                        bookV3.setRooms(list);
                    }
                    MyConfig.INSTANCE.setContinueReadBook(bookV3);
                    if (shuqianList.size() == 0) {
                        //获取书签数据
                        shuqianList.addAll(SQLUtil.getShuqianList(bookV3.getBid(),
                                MyConfig.INSTANCE.getUserId()));
                    }
                    e.onNext(1);
                    // Each stored mark is copied onto its chapter by CIndex. If any step here
                    // throws, onError still gives the catalog fragment the chapter list.
                    for (ShuqianBean shuqianBean : shuqianList) {
                        int chapterIndex = shuqianBean.getCIndex();
                        BookChapterV2 bookChapterV2 = bookChapterList.get(chapterIndex);
                        bookChapterV2.addShuqian(shuqianBean.getPIndex());
                    }
                    e.onNext(2);
                    // Download states are read before isPrepared is set, so catalog data emitted
                    // at 2 may not show them until the refresh at 3.
                    readDownloadState();
                    isPrepared = true;
                }
                e.onNext(3);
                // Writes the raw catalog text only when asked and when text exists; the
                // bundled-list path in onCreate passes null.
                if (needUpdate && result != null) {
                    RequestCache requestCache = RequestCache.getBookCatalogCache();
                    requestCache.writeCache(String.valueOf(bookV3.getId()), result);
                    requestCache.close();
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Integer num) {
                        if (num == 2) {
                            cataLogFragment.setData(bookChapterList);
                        } else if (num == 1) {
                            shuqianFragment.setData(shuqianList);
                        } else if (num == 3) {
                            cataLogFragment.refreshData();
                        }
                    }

                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                        // Kept so prepareFinish can cancel a pass still running when the screen
                        // closes.
                        backGroudDisposable = d;
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        cataLogFragment.setData(bookChapterList);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Does nothing for an empty list. Otherwise it starts the background pass, sets the seek bar
     * range and gives the loader the list.
     */
    private void onBookChapterListGet(String result, boolean needUpdate) {
        if (bookChapterList.size() != 0) {
            doBackGroundWork(result, needUpdate);
            // The bar is 0-based: 50 chapters give a maximum of 49; Math.max keeps it at 0 for a
            // one-chapter list.
            seekbarChapters.setMax(Math.max(0, bookChapterList.size() - 1));
            seekbarChapters.setEnabled(true);
            pageLoader.getCollBook().setList(bookChapterList);
            pageLoader.refreshChapterList();
        }
    }

    Disposable requestDisposable;

    /**
     * Cancels any earlier batch, then fetches the requested chapters one by one on an io thread.
     * The chapter the loader is on goes first so it can open as soon as possible.
     */
    private void onRequestChapters(List<BookChapterV2> list) {
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }
        // The loader is captured into a local so the io thread uses the instance that made the
        // request.
        final NetPageLoader loader = pageLoader;
        requestDisposable = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<Integer> e)
                    throws Exception {
                for (BookChapterV2 bookChapterV2 : list) {
                    if (bookChapterV2.getChapterIndex() ==
                            loader.getChapterPos()) {
                        getNetChapterContentSync(bookChapterV2, true, false);
                        // Removing the chapter while iterating is only done right before the
                        // break, which avoids a ConcurrentModificationException; the later loop
                        // then skips it.
                        list.remove(bookChapterV2);
                        break;
                    }
                }
                for (BookChapterV2 bookChapterV2 : list) {
                    // Disposal is checked between chapters, so a newer request stops this batch
                    // after the chapter being fetched.
                    if (e.isDisposed()) {
                        return;
                    }
                    boolean isNextChapter = false;
                    // The next-chapter flag is only set with autoSunscribe on and for the chapter
                    // right after the current one, e.g. chapter 8 while reading chapter 7; its
                    // download then triggers a preload.
                    if (autoSunscribe) {
                        if (bookChapterV2.getChapterIndex() < bookChapterList.size()) {
                            if (bookChapterV2.getChapterIndex() ==
                                    loader.getChapterPos() + 1) {
                                isNextChapter = true;
                            }
                        }
                    }
                    getNetChapterContentSync(bookChapterV2, false, isNextChapter);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Integer integer)
                            throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable)
                            throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Fetches one chapter's text with Volley and stores it through SQLUtil, flagged as needing
     * dingyue when subscribed is false. After a purchase it reopens the current chapter and, for
     * an automatic one, shows a toast.
     */
    public void getNetChapterContent(String cid, boolean autoSunscribe, boolean subscribed) {
        StringBuilder url = new StringBuilder(WebSocketUtil.hostInfo.getReadBookUrl());
        url.append("?").append("uid=").append(GlobalValue.getValue("user_id"))
                .append("&bid=").append(StringUtil.encode(bookV3.getBid()))
                .append("&cid=").append(StringUtil.encode(cid)).append("&")
                .append(BookApi.getIdentifyInfo());
        StringRequest request = new StringRequest(url.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Gson gson = MGson.newGson();
                ChapterContentBean chapterBean = gson.fromJson(s, ChapterContentBean.class);
                // Assumes the reply parses and carries data; a reply without it throws inside the
                // Volley callback.
                String text = chapterBean.getData().getContent();
                ReadBook remoteBook = new ReadBook();
                remoteBook.setBid(bookV3.getBid());
                remoteBook.setExt1(cid);
                remoteBook.setContent(text);
                remoteBook.setNeedSubscribe(!subscribed);
                try {
                    SQLUtil.insertOrUpdateBookChapter(remoteBook);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (subscribed) {
                    pageLoader.openChapter(false);
                    if (autoSunscribe) {
                        Tips.bookTosat("自动订阅成功");
                    }
                }
                // The catalog marks this chapter as downloaded through the main-thread handler.
                Message message = Message.obtain();
                message.what = WHAT_DOWNLOAD_CID;
                message.obj = cid;
                mHandler.sendMessage(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        // Tagged so onDestroy's cancelAll(TAG) drops the request if the screen closes first.
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Builds the window's pager and its three fragments on first use, seeded with the current coin
     * count, book id and chapter. Later calls show the window on the chosen page and re-initialise
     * it.
     */
    private void initDingyuePager(int index) {
        if (bookChapterList != null) {
            boolean notFirst = true;
            if (dingyuePager == null) {
                notFirst = false;
                dingyuePager = (NoSlideViewPager) findViewById(R.id.view_pager);
                // The fragments get the coin count as it is at this moment; later changes are
                // passed through subscribeView.rechargeState.
                currentFragment = DingyueCurrentFragment.newInstance(nCoin, nBookId, pageLoader.getChapterPos());
                moreFragment = DingyueMoreFragment.newInstance(pageLoader.getChapterPos(), nCoin, nBookId);
                customFragment = DingyueCustomFragment.newInstance(nCoin, nBookId, pageLoader.getChapterPos());
                List<Fragment> list1 = new ArrayList<>();
                List<String> list2 = new ArrayList<>();
                list1.add(currentFragment);
                list1.add(moreFragment);
                list1.add(customFragment);
                list2.add("123");
                list2.add("123");
                list2.add("123");
                // Keeps one page on each side alive so switching between neighbouring pages does
                // not rebuild them.
                dingyuePager.setOffscreenPageLimit(1);
                dingyuePager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), list1, list2));
            }
            dingyuePager.startAnimation(AnimationUtils.loadAnimation(getActivityContext(), R.anim.alpha_in));
            dingyuePager.setVisibility(View.VISIBLE);
            // On later opens the back button of the second page only shows when the window opens
            // on page 0.
            if (notFirst) {
                moreFragment.showGoBack(index == 0 ? true : false);
                setDingyuePagerIndex(index, false);
            } else if (index == 0) {
                subscribeView = currentFragment;
            } else if (index == 1) {
                moreFragment.showGoBack(false);
                // isFirst true skips init, since a newly created fragment has not been attached
                // yet.
                setDingyuePagerIndex(index, false, true);
            }
        }
    }

    DingyueCurrentFragment currentFragment;
    DingyueMoreFragment moreFragment;
    DingyueCustomFragment customFragment;


    /**
     * Marks a chapter as downloaded when SQLite holds its text and the chapter is free or already
     * bought; locked unbought chapters are skipped even if a preview is cached.
     */
    private void readDownloadState() {
        Set<String> cacheChapterList = SQLUtil.getReadBookContentList(bookV3.getBid());
        if (bookChapterList != null) {
            for (int i = 0; i < bookChapterList.size(); i++) {
                BookChapterV2 bookChapter = bookChapterList.get(i);
                if (bookChapter.getVipFlag() != 1 || bookChapter.getIsTaked() != 0) {
                    if (cacheChapterList.contains(bookChapter.getCid())) {
                        bookChapter.setCatched(BookChapterBean.BookChapterV2.STATE_DOWN_FINISH);
                    }
                }
            }
        }
    }

    /**
     * Events for other books are ignored. Download progress goes to the open window, a finished
     * current chapter is reopened, and catalog states are re-read once no chapters remain.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChapterDownload(ChapterDownLoadService.Cache cache) {
        if (bookV3.getBid().equals(cache.getBid())) {
            if (isDingyueWindowShow() && subscribeView != null) {
                subscribeView.setDownLoadInfo(cache);
            }
            // currentChapter is the index of the page shown last, so it must already be set when a
            // download event for this book arrives.
            if (cache.getCid().equals(bookChapterList.get(currentChapter).getCid())) {
                pageLoader.openChapter(false);
            }
            if (cache.getRestCount() == 0) {
                if (cataLogFragment != null) {
                    readDownloadState();
                    cataLogFragment.refreshData();
                }
            }
        }
    }

    /**
     * Shows or hides the dingyue window, but only after the first catalog pass. The status bar is
     * shown while the window is open and hidden again when it closes.
     */
    public void shouDingyueWindow(boolean show, int index) {
        if (isPrepared) {
            if (!show) {
                if (dingyuePager != null) {
                    dingyuePager.startAnimation(AnimationUtils.loadAnimation(getActivityContext(), R.anim.alpha_out));
                    dingyuePager.setVisibility(View.GONE);
                    // Resets to the first page while hidden so the next open starts there.
                    dingyuePager.setCurrentItem(0, false);
                }
            } else {
                initDingyuePager(index);
            }
            setFullScreen(show ? false : true);
        }
    }

    public boolean isDingyueWindowShow() {
        return dingyuePager != null && dingyuePager.getVisibility() == View.VISIBLE;
    }

    /**
     * Wraps one chapter into a purchase of count 1 at that chapter's price.
     */
    public void goSubscribeSingle(BookChapterV2 bookChapterV2, boolean waitingRead, boolean autoSubscribe) {
        DingyueUtil.DingYueBean dingYueBean = new DingyueUtil.DingYueBean();
        dingYueBean.setBid(bookV3.getBid());
        dingYueBean.setPrice(bookChapterV2.getPrice());
        dingYueBean.setCount(1);
        dingYueBean.getDingyueList().add(bookChapterV2);
        goSubscribe(dingYueBean, waitingRead, autoSubscribe);
    }

    public void goSubscribe(DingyueUtil.DingYueBean dingYueBean, boolean waitingRead) {
        goSubscribe(dingYueBean, waitingRead, false);
    }

    public void goSubscribe(DingyueUtil.DingYueBean dingYueBean, boolean waitingRead,
                            boolean autoSubscribe) {
        // Stored so startDownloadChapters can download the purchased chapters when called without
        // a bean.
        this.dingYueBean = dingYueBean;
        // DingyueUtil.getDingyueData is called on the bean before its chapter ids and price are
        // read into the request.
        DingyueUtil.getDingyueData(dingYueBean);
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("bookId", nBookId);
            map.put("ids", dingYueBean.getChapters());
            map.put("total", dingYueBean.getPrice());
            map.put("type", 1);
            // The request sends the book id, chapter ids, total price and type 1 over the web
            // socket.
            sendRequest("dingYue", map, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean noConnection) {
                    // On timeout the open page is told the purchase failed so it can leave its
                    // waiting state.
                    Tips.bookTosat("订阅超时，请稍后重试");
                    if (subscribeView != null) {
                        subscribeView.setSubscribeState(false);
                    }
                }

                @Override
                public void onSocketResult(String result) {
                    // The shared chapter list is only updated when the reply reports success.
                    if (onDingyueSuccess(result, dingYueBean, waitingRead, autoSubscribe)) {
                        updateSubscribeState(dingYueBean);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the bought state onto the master list by chapter index, since the bean's chapter
     * objects may not be the same instances, then asks CataLogUpdateService to store the updated
     * catalog.
     */
    private void updateSubscribeState(DingyueUtil.DingYueBean dingYueBean) {
        if (dingYueBean != null && dingYueBean.getDingyueList() != null) {
            for (BookChapterV2 bookChapterV2 : dingYueBean.getDingyueList()) {
                bookChapterList.get(bookChapterV2.getChapterIndex()).setIsTaked(1);
            }
            CataLogUpdateService.startUpdateCataLog(getActivityContext(), nBookId, bookChapterList);
        }
    }

    /**
     * Returns true only when the reply's result is "ok", ignoring case. getString throws when
     * result is missing, which ends in the catch and returns false.
     */
    private boolean onDingyueSuccess(String str, DingyueUtil.DingYueBean dingYueBean, boolean waitingRead,
                                     boolean autoSubscribe) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            String result = jsonObject.getString("result");
            if ("ok".equalsIgnoreCase(result)) {
                // Example: with 500 coins and a total of 30 the local balance becomes 470, without
                // asking the server again.
                nCoin -= dingYueBean.getPrice();
                // When reading waits on this chapter, its text is fetched at once and the chapter
                // reopened; otherwise the bought chapters are queued for download.
                if (waitingRead) {
                    BookChapterV2 bookChapterV2 = dingYueBean.getDingyueList().get(0);
                    bookChapterV2.setIsTaked(1);
                    getNetChapterContent(bookChapterV2.getCid(), autoSubscribe, true);
                } else {
                    BookChapterV2 currentBook = bookChapterList.get(currentChapter);
                    for (BookChapterV2 bookChapter : dingYueBean.getDingyueList()) {
                        bookChapter.setIsTaked(1);
                        if (currentBook.getCid().equals(bookChapter.getCid())) {
                            // The current chapter goes to the front of the download list so it
                            // arrives first.
                            dingYueBean.getDownloadList().add(0, bookChapter);
                        } else {
                            dingYueBean.getDownloadList().add(bookChapter);
                        }
                    }
                }
                if (isDingyueWindowShow() && subscribeView != null) {
                    subscribeView.setSubscribeState(true);
                }
                if (cataLogFragment != null) {
                    cataLogFragment.refreshData();
                }
                return true;
            } else {
                if (isDingyueWindowShow() && subscribeView != null) {
                    subscribeView.setSubscribeState(false);
                }
                Tips.bookTosat("订阅失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setDingyuePagerIndex(int index, boolean smooth) {
        setDingyuePagerIndex(index, smooth, false);
    }

    /**
     * Moves the window to the page and points subscribeView at its fragment, so later callbacks
     * reach the page on screen. isFirst skips init for a fragment that was just created; other
     * indexes are ignored.
     */
    public void setDingyuePagerIndex(int index, boolean smooth, boolean isFirst) {
        switch (index) {
            case 0:
                dingyuePager.setCurrentItem(index, smooth);
                if (!isFirst) {
                    currentFragment.init();
                }
                subscribeView = currentFragment;
                break;
            case 1:
                dingyuePager.setCurrentItem(index, smooth);
                if (!isFirst) {
                    moreFragment.init();
                }
                subscribeView = moreFragment;
                break;
            case 2:
                dingyuePager.setCurrentItem(index, smooth);
                if (!isFirst) {
                    customFragment.init();
                }
                subscribeView = customFragment;
                break;
        }
    }

    /**
     * A bean passed in wins; otherwise the last purchase is downloaded. Either way it is tagged
     * with this book before the service starts.
     */
    public void startDownloadChapters(DingyueUtil.DingYueBean downloadOnly) {
        if (downloadOnly != null) {
            downloadOnly.setBid(bookV3.getBid());
            ChapterDownLoadService.startDownload(getActivityContext(), downloadOnly);
        } else if (dingYueBean != null) {
            dingYueBean.setBid(bookV3.getBid());
            ChapterDownLoadService.startDownload(getActivityContext(), dingYueBean);
        }
    }

    /**
     * Back closes things in order: the dingyue window, then one open panel or the menu, and only
     * then the screen. A book known not to be collected asks first; a null collect state skips the
     * dialog.
     */
    @Override
    public void onBackPressed() {
        if (dingyuePager != null && dingyuePager.getVisibility() == View.VISIBLE) {
            shouDingyueWindow(false, 0);
            return;
        }
        if (hideMainSetting() || hideReadMenu() || hideTextSpaceSetting()) {
            return;
        }
        if (bookV3.getHasCollect() != null && ! bookV3.getHasCollect()) {
            final MyAlertDialog finishDialog =
                    new MyAlertDialog(getActivityContext());
            finishDialog.setMessage("喜欢就加入书架吧");
            finishDialog.setOkButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collecting needs a login; onCollectClick opens the login screen instead when
                    // logged out, and the screen still finishes.
                    onCollectClick();
                    prepareFinish();
                    ReadBookV2Activity.this.finish();
                }
            });
            finishDialog.setCancelButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishDialog.cancel();
                    prepareFinish();
                    ReadBookV2Activity.this.finish();
                }
            });
            finishDialog.show();
        } else {
            prepareFinish();
            super.onBackPressed();
        }
    }

    /**
     * Cancels a running first pass and clears the continue-reading entry that pass stored.
     */
    private void prepareFinish() {
        if (backGroudDisposable != null) {
            backGroudDisposable.dispose();
        }
        MyConfig.INSTANCE.setContinueReadBook(null);
    }

    public void goRecharge() {
        Intent intent = new Intent(getActivityContext(),
                RechargeActivity.class);
        startActivityForResult(intent, REQUEST_RECHARGE);
    }

    /**
     * The balance grows by the event's amount; an open window gets the new total.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoinChange(EventCoinChange eventCoinChange) {
        nCoin += eventCoinChange.getAddCoin();
        if (isDingyueWindowShow() && subscribeView != null) {
            subscribeView.rechargeState(true, nCoin);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_RECHARGE:
                // Only a cancelled or failed recharge is reported here; a successful one reaches
                // the window through EventCoinChange.
                if (resultCode != RESULT_OK && isDingyueWindowShow() && subscribeView != null) {
                    subscribeView.rechargeState(false, nCoin);
                }
                break;
        }
    }

    /**
     * Applies the saved eye-care overlay and sets the day/night button's label and icon for the
     * mode chosen in onCreate.
     */
    private void initSetting() {
        boolean huyan = MyConfig.INSTANCE.getHuyan();
        if (huyan) {
            huyanView.setVisibility(View.VISIBLE);
        }
        toggleNightMode();
    }

    @OnClick({R.id.top_back, R.id.more, R.id.comment, R.id.download, R.id.tv_pre_chapter,
            R.id.tv_next_chapter, R.id.bottom_chapters, R.id.bottom_setting,
            R.id.bottom_daynight, R.id.bottom_chatroom, R.id.img_asc})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                hideReadMenu();
                onBackPressed();
                break;
            case R.id.more:
                if (isPrepared) {
                    showMenu();
                }
                break;
            case R.id.comment:
                JumpUtil.goShuPingListActivity(getActivityContext(), nBookId, 0, null, null, 0);
                hideReadMenu();
                break;
            case R.id.download:
                if (isPrepared) {
                    hideReadMenu();
                    shouDingyueWindow(true, 1);
                }
                break;
            case R.id.tv_pre_chapter:
                if (isPrepared) {
                    pageLoader.skipPreChapter();
                }
                break;
            case R.id.tv_next_chapter:
                if (isPrepared) {
                    pageLoader.skipNextChapter();
                }
                break;
            case R.id.bottom_chapters:
                cataLogFragment.setSelection(pageLoader.getChapterPos());
                toggleMenu(false);
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.bottom_daynight:
                if (isPrepared) {
                    // Flips the mode, saves it, then restarts this screen with the same extras and
                    // a fade, since the theme only takes effect on a new activity.
                    isNightMode = !isNightMode ? true : false;
                    MyConfig.INSTANCE.setNightMode(isNightMode);
                    getDelegate().setLocalNightMode(isNightMode ? AppCompatDelegate.MODE_NIGHT_YES
                            : AppCompatDelegate.MODE_NIGHT_NO);
                    Intent intent = new Intent(getActivityContext(), ReadBookV2Activity.class);
                    intent.putExtra("bookv3", bookV3);
                    intent.putExtra("chatRoomId", nChatRoomId);
                    intent.putExtra("roomName", strRoomName);
                    startActivity(intent);
                    overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                    finish();
                }
                break;
            case R.id.bottom_setting:
                // Closes the read menu and hides the status bar before the settings panel opens.
                toggleMenu(true);
                showMainSetting();
                break;
            case R.id.bottom_chatroom:
                if (nChatRoomId != -1) {
                    JumpUtil.gotoChatroomActivity(
                            getActivityContext(), nChatRoomId, strRoomName, 0);
                    hideReadMenu();
                }
                break;
            case R.id.img_asc:
                if (isPrepared) {
                    if (cataLogFragment != null) {
                        // The icon is chosen from the order read before changeAsc is called.
                        boolean isAsc = cataLogFragment.getAscState();
                        if (isAsc) {
                            imgAsc.setImageResource(R.mipmap.icon_daoxu);
                        } else {
                            imgAsc.setImageResource(R.mipmap.icon_zhengxu);
                        }
                        cataLogFragment.changeAsc();
                    }
                }
                break;
        }
    }


    private void toggleNightMode() {
        if (isNightMode) {
            tvbottomDaynightImg.setText("白天");
            Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.icon_day);
            imgBottomDaynight.setImageDrawable(drawable);
        } else {
            tvbottomDaynightImg.setText("夜间");
            Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.icon_night);
            imgBottomDaynight.setImageDrawable(drawable);
        }
    }

    SettingViewTextPace settingTextPace;

    /**
     * Built and wired to the page loader on first show, then reused.
     */
    void showTextSpaceSetting() {
        if (settingTextPace == null) {
            settingTextPace = (SettingViewTextPace) findViewById(R.id.settingTextSpace);
            settingTextPace.initView();
            settingTextPace.setPageLoader(pageLoader);
        }
        settingTextPace.show();
    }

    /**
     * Returns whether it closed the panel, which lets touch and back handling stop after closing
     * it.
     */
    boolean hideTextSpaceSetting() {
        if (settingTextPace != null && settingTextPace.isShowing()) {
            settingTextPace.hide();
            return true;
        }
        return false;
    }

    SettingViewMain settingMain;

    void showMainSetting() {
        if (settingMain == null) {
            settingMain = (SettingViewMain) findViewById(R.id.setting_main);
            settingMain.initView();
            settingMain.setPageLoader(getActivityContext(), pageLoader);
            settingMain.setSettingCallback(new SettingViewMain.onSettingCallback() {
                @Override
                public void onChangeFangzhenBg(PageStyle pageStyle) {
                    changeFangzhenView(pageStyle);
                    if (isNightMode) {
                        btChangeDayNight.performClick();
                    }
                }

                @Override
                public void onSetTextSpace() {
                    // Only one settings panel is shown at a time: the main one closes before text
                    // spacing opens.
                    hideMainSetting();
                    showTextSpaceSetting();
                }

                @Override
                public void onHuyanChange(boolean isHuyan) {
                    huyanView.setVisibility(isHuyan ? View.VISIBLE : View.GONE);
                }
            });
        }
        settingMain.show();
    }

    boolean hideMainSetting() {
        if (settingMain != null && settingMain.isShowing()) {
            settingMain.hide();
            return true;
        }
        return false;
    }


    /**
     * Slides the top and bottom bars in or out. Going out, the animations start before the views
     * are set GONE; coming in, the views are made visible first so their animation is drawn.
     */
    private void toggleMenu(boolean hideStatusBar) {
        initMenuAnim();
        if (topView.getVisibility() == View.VISIBLE) {
            //关闭
            topView.startAnimation(mTopOutAnim);
            bottomView.startAnimation(mBottomOutAnim);
            topView.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            if (hideStatusBar) {
                setFullScreen(true);
            }
        } else {
            topView.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
            topView.startAnimation(mTopInAnim);
            bottomView.startAnimation(mBottomInAnim);
            setFullScreen(false);
        }
    }

    private void initMenuAnim() {
        // The animations are loaded once on first toggle and reused.
        if (mTopInAnim != null) return;
        mTopInAnim = AnimationUtils.loadAnimation(this, R.anim.top_in);
        mTopOutAnim = AnimationUtils.loadAnimation(this, R.anim.top_out);
        mBottomInAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
        mBottomOutAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
        //退出的速度要快
        mTopOutAnim.setDuration(200);
        mBottomOutAnim.setDuration(200);
    }

    /**
     * Always returns the window to full screen, then closes the menu if it is open. It returns
     * true only when the menu was visible.
     */
    private boolean hideReadMenu() {
        boolean hide = true;
        setFullScreen(true);
        if (topView.getVisibility() == View.VISIBLE) {
            toggleMenu(true);
            hide = true;
        } else {
            hide = false;
        }
        return hide;
    }

    /**
     * Below API 21 this does nothing. When showing the status bar, its light mode follows the day
     * or night mode.
     */
    public void setFullScreen(boolean fullScreen) {
        if (Build.VERSION.SDK_INT >= 21) {
            if (!fullScreen) {
                StateBar.cancelFullScreenWithLightMode(getActivityContext(), !isNightMode);
            } else {
                StateBar.setFullScreen(getActivityContext());
            }
        }
    }

    /**
     * Teardown runs before super.onDestroy. Nulling pageLoader makes late handler messages return
     * early, since mHandler checks it first.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mReceiver);
        // Pending tips and chapter messages are removed so none reach views after teardown.
        mHandler.removeCallbacksAndMessages(null);
        queue.cancelAll(TAG);
        queue.stop();
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }
        pageLoader.closeBook();
        pageLoader = null;
        super.onDestroy();
    }

    @Override
    public void onCatalogClick(int position) {
        drawerLayout.closeDrawer(Gravity.START);
        pageLoader.skipToChapter(position);
    }

    @Override
    public void onMutiDownLoadClick() {
        drawerLayout.closeDrawer(Gravity.START);
        shouDingyueWindow(true, 1);
    }

    @Override
    public void onCacheClick(int position) {

    }

    @Override
    public void onDingyueClick(int position) {

    }

    @Override
    public void onShuQianClick(ShuqianBean shuqianBean) {
        pageLoader.skipToChapterPage(shuqianBean.getCIndex(), shuqianBean.getPIndex());
        drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * A deleted entry only updates the chapter in memory; the bounds check skips entries whose
     * chapter index is past the current list.
     */
    @Override
    public void onShuqianDelete(ShuqianBean shuqianBean) {
        int cIndex = shuqianBean.getCIndex();
        int pIndex = shuqianBean.getPIndex();
        if (bookChapterList != null && cIndex < bookChapterList.size()) {
            bookChapterList.get(cIndex).deleteShuqian(pIndex);
        }
    }

    @Override
    public void onShuqianClear() {
        if (bookChapterList != null) {
            for (BookChapterV2 bookChapterV2 : bookChapterList) {
                bookChapterV2.clearShuqian();
            }
        }
    }

    /**
     * Message codes for mHandler. Background fetches post these so the loader and catalog are only
     * touched on the main thread.
     */
    private static final int WHAT_CATEGORY = 1;
    private static final int WHAT_CHAPTER = 2;
    private static final int WHAT_NEXT = 3;
    private static final int WHAT_DOWNLOAD_CID = 4;
    private static final int WHAT_SHOW_TIP = 5;
    private static final int WHAT_HIDE_TIP = 6;
    private static final int WHAT_TOAST = 7;

    /**
     * Created on the main thread during construction, so this Handler runs on the main looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A fetch already under way when the screen closed still reports here.
            if (pageLoader == null) {
                return;
            }
            switch (msg.what) {
                case WHAT_CATEGORY:
                    cataLogFragment.setSelection(pageLoader.getChapterPos());
                    break;
                case WHAT_CHAPTER:
                    pageLoader.openChapter(false);
                    break;
                case WHAT_NEXT:
                    pageLoader.preLoadNextChapter();
                    break;
                case WHAT_DOWNLOAD_CID:
                    String cid = (String) msg.obj;
                    cataLogFragment.changeDownloadState(cid);
                    break;
                case WHAT_SHOW_TIP:
                    int progress = msg.arg1;
                    tipView.setSingleLine(true);
                    // Example: dragging to position 12 of 50 chapters shows that chapter's title
                    // and 24.00%.
                    tipView.showTip(bookChapterList.get(progress).getChapterTitle(),
                            String.format(Locale.getDefault(), "%.2f%%", (progress * 100.0) / bookChapterList.size()));
                    break;
                case WHAT_HIDE_TIP:
                    tipView.hideTip();
                    break;
                default:
            }
        }
    };


    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The battery broadcast is sticky, so registering in onCreate delivers the current
            // level at once; a missing level extra gives 0.
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // 获取当前电量
                int level = intent.getIntExtra("level", 0);
                pageLoader.updateBattery(level);
            }
            // 监听分钟的变化
            else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                pageLoader.updateTime();
            }
        }
    };


    private void onCollectClick() {
        if (!LoginContext.INSTANCE.isLoginState()) {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivityForResult(intent, 506);
        } else {
            WebSocketUtil.sendBookCollect(bookV3.getId(),true);
        }
    }

    /**
     * Blocking fetch, only called from onRequestChapters' io thread. Chapters already stored are
     * skipped, looked up in the preview or bought table according to needSubscribe.
     */
    private void getNetChapterContentSync(final BookChapterV2 bookChapterV2, boolean isCurrent,
                                          boolean isNextChapter) {
        boolean exist = false;
        try {
            if (bookChapterV2.needSubscribe()){
                exist = SQLUtil.getReadBookContentPreviewExist(
                        bookChapterV2.getBid(),bookChapterV2.getCid());
            }else {
                exist = SQLUtil.getReadBookContentSubscribedExist(
                        bookChapterV2.getBid(),bookChapterV2.getCid());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!exist) {
            StringBuilder url = new StringBuilder(WebSocketUtil.hostInfo.getReadBookUrl());
            url.append("?").append("uid=").append(GlobalValue.getValue("user_id"))
                    .append("&bid=").append(StringUtil.encode(bookV3.getBid()))
                    .append("&cid=").append(StringUtil.encode(bookChapterV2.getCid()))
                    .append("&").append(BookApi.getIdentifyInfo());
            try {
                // A synchronous GET; a network or parse failure is only logged and the chapter
                // stays missing until requested again.
                String result = HttpConnectionUtil.requestGet(url.toString(), null);
                Gson gson = MGson.newGson();
                ChapterContentBean chapterBean = gson.fromJson(result, ChapterContentBean.class);
                String text = chapterBean.getData().getContent();
                ReadBook remoteBook = new ReadBook();
                remoteBook.setBid(bookV3.getBid());
                remoteBook.setExt1(bookChapterV2.getCid());
                remoteBook.setContent(text);
                // Stores the text with the chapter's own needSubscribe flag, unlike
                // getNetChapterContent, which uses the purchase result.
                remoteBook.setNeedSubscribe(bookChapterV2.needSubscribe());
                try {
                    SQLUtil.insertOrUpdateBookChapter(remoteBook);
                    // The current chapter is reopened once stored; the next chapter is only
                    // preloaded when autoSunscribe flagged it.
                    if (isCurrent) {
                        mHandler.sendEmptyMessage(WHAT_CHAPTER);
                    } else if (isNextChapter) {
                        mHandler.sendEmptyMessage(WHAT_NEXT);
                    }
                    Message message = Message.obtain();
                    message.what = WHAT_DOWNLOAD_CID;
                    message.obj = bookChapterV2.getCid();
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the main thread; a network login fetches the catalog if no request has been queued
     * yet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UserLogin(UserNetworkLogin login) {
        if (!isCataLogUpdated) {
            getOnlineData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebSocketConnected(WebSocketStateChangeEvent event) {
        // Only a connected socket with a network login triggers the fetch, and only while no
        // catalog request has been queued.
        if (event.isConnected()) {
            if (!isCataLogUpdated && LoginContext.INSTANCE.isNetWorkLogin()) {
                getOnlineData();
            }
        }
    }

    /**
     * Every start schedules a refresh one second later, fetching the catalog and the coin balance.
     * The catalog fetch in it is not checked against isCataLogUpdated.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getOnlineData();
            }
        }, 1000);
    }

    private void getOnlineData() {
        getBookChapterListOnLine();
        // Resets the attempt counter so this balance fetch gets its full set of retries.
        sendTimes = 0;
        getCoinNumber();
    }

    /**
     * The local mode is set to day while paused and restored from isNightMode in onRestart, before
     * the activity is shown again.
     */
    @Override
    protected void onPause() {
        getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        super.onPause();
    }

    @Override
    protected void onRestart() {
        getDelegate().setLocalNightMode(isNightMode ? AppCompatDelegate.MODE_NIGHT_YES
                : AppCompatDelegate.MODE_NIGHT_NO);
        super.onRestart();
    }
}
