/*
 * Shows a batch-subscription page inside ReadBookV2Activity. It offers chapter bundles starting at
 * the current chapter: 20, 100, a 300-chapter request held in dingYueBeanAll, an optional
 * not-yet-downloaded bundle, and a custom page. init() prices the bundles on an io thread with
 * DingyueUtil.getDingyueData and emits codes that fill labels and auto-select an item through
 * performClick. Each selection stores the chosen bundle in dingYueBean, and refreshSpends turns it
 * into a button state that onClick dispatches on (subscribe, download or recharge). The activity
 * reports subscribe results, download progress and recharge results back through the ISubscribe
 * methods.
 */
package com.talmero.booktime.bookdetail.dingyue;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.talmero.booktime.R;
import com.talmero.booktime.account.view.ItemSelectedView;
import com.talmero.booktime.bookdetail.bean.BookChapterBean;
import com.talmero.booktime.bookdetail.readbook.ChapterDownLoadService;
import com.talmero.booktime.bookdetail.readbook.DingyueUtil;
import com.talmero.booktime.bookdetail.readbook.ReadBookV2Activity;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.StringUtil;
import com.talmero.booktime.comm.Tips;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DingyueMoreFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DingyueMoreFragment extends Fragment implements ISubscribe,
		View.OnClickListener {
	/**
	 * Balance compared with the selected bundle's price. All three values are first read from the
	 * arguments, then overwritten from the activity each time init runs.
	 */
	int coin, chapterIndex;
	long id;
	/**
	 * Decides whether init shows or hides the title bar's back button. It is set through
	 * showGoBack, so it must be set before init to take effect.
	 */
	boolean goBack = true;
	@BindView(R.id.item_not_download)
	ItemSelectedView itemNotDownload;
	@BindView(R.id.tv_chapter_title)
    TextView tvTitle;
	@BindView(R.id.item_20)
	ItemSelectedView item20;
	@BindView(R.id.item_100)
	ItemSelectedView item100;
	@BindView(R.id.item_all)
	ItemSelectedView itemAll;
	@BindView(R.id.item_custom)
	ItemSelectedView itemCustom;
	@BindView(R.id.total_zuanshi)
	TextView tvTotalZuanshi;
	@BindView(R.id.yue_zuanshi)
	TextView tvYuEZuanshi;
	@BindView(R.id.subscribe)
	TextView btSubscribe;
	@BindView(R.id.titlebar)
	AppTitleBar titleBar;

	Unbinder unbinder;

	ReadBookV2Activity activity;
	/**
	 * Currently selected bundle, read by refreshSpends and the subscribe button. It starts as an
	 * empty bean and later points at one of the four beans below.
	 */
	DingyueUtil.DingYueBean dingYueBean;
	DingyueUtil.DingYueBean dingYueBeanAll;
	DingyueUtil.DingYueBean dingYueBean20;
	DingyueUtil.DingYueBean dingYueBean100;
	/**
	 * Filled only when some chapter needs downloading, with start 0 and count 0.
	 */
	DingyueUtil.DingYueBean dingYueBean0;
	List<BookChapterBean.BookChapterV2> list;
	/**
	 * Button mode set by refreshSpends: 0 affordable with both lists empty, 1 balance too low, 2
	 * download only, 3 subscribe and download.
	 */
	int state = 0;

	/**
	 * True once a subscribe or download has been started and reset by init. The back-button
	 * handler uses it to choose between going back and closing.
	 */
	boolean hasSubscribed;

	/**
	 * Kept so onDestroyView can stop the pricing job before the views are unbound.
	 */
	Disposable disposable;




	public DingyueMoreFragment() {

	}

	/**
	 * The packed values are read back in onCreate, but init replaces them with the activity's
	 * current fields.
	 */
	public static DingyueMoreFragment newInstance(int currentIndex, int coin, long nBookId) {
		DingyueMoreFragment fragment = new DingyueMoreFragment();
		Bundle args = new Bundle();
		args.putInt("coin", coin);
		args.putLong("nBookId", nBookId);
		args.putInt("index", currentIndex);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			coin = getArguments().getInt("coin");
			id = getArguments().getLong("nBookId");
			chapterIndex = getArguments().getInt("index");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dingyue_more, null);
		unbinder = ButterKnife.bind(this, view);
		itemNotDownload.setOnClickListener(this);
		item20.setOnClickListener(this);
		item100.setOnClickListener(this);
		itemAll.setOnClickListener(this);
		itemCustom.setOnClickListener(this);
		btSubscribe.setOnClickListener(this);
		// The outer layout is wired too; tapping it closes the subscription window (see the
		// R.id.layout case).
		view.findViewById(R.id.layout).setOnClickListener(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The host must be ReadBookV2Activity, otherwise this cast throws ClassCastException.
		activity = (ReadBookV2Activity) getActivity();
		titleBar.setTitle("批量订阅");
		titleBar.setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.title_bar_btn_back) {
					// Returns to pager page 0 only when nothing was subscribed and the back button
					// was hidden; every other case closes the window.
					if (!hasSubscribed && !goBack) {
						activity.setDingyuePagerIndex(0, false);
					} else {
						activity.shouDingyueWindow(false, 0);
					}
				}
			}
		});

		list = activity.bookChapterList;
		// Zero-count placeholders so the labels read "0章" and "-- 钻石" until the background pricing
		// finishes.
		dingYueBean = new DingyueUtil.DingYueBean();
		dingYueBean0 = new DingyueUtil.DingYueBean(0,0,"");
		dingYueBean20 = new DingyueUtil.DingYueBean(0,0,"");
		dingYueBean100 = new DingyueUtil.DingYueBean(0,0,"");
		dingYueBeanAll = new DingyueUtil.DingYueBean(0,0,"");

		item20.getText1().setText(dingYueBean20.getCount() + "章");
		item20.getText2().setText("-- 钻石");
		item100.getText1().setText(dingYueBean100.getCount() + "章");
		item100.getText2().setText("-- 钻石");
		itemAll.getText1().setText(dingYueBeanAll.getCount() + "章");
		itemAll.getText2().setText("-- 钻石");

		init();
	}


	/**
	 * Only stores the flag; the title bar changes on the next init call.
	 */
	public void showGoBack(boolean goBack) {
		this.goBack = goBack;
	}



	/**
	 * Public so it can be rerun to refresh the page; it re-reads coin, book id and current chapter
	 * from the activity every time.
	 */
	public void init() {
		coin = activity.nCoin;
		id = activity.nBookId;
		chapterIndex = activity.currentChapter;

		// Guards the index, e.g. with 10 chapters and chapterIndex 10 the title is left unchanged.
		if (list != null && list.size() > chapterIndex) {
			String title = "起始章节：" + list.get(chapterIndex).getChapterTitle();
			tvTitle.setText(title);
		}
		if (goBack) {
			titleBar.showBackBtn();
		} else {
			titleBar.hideBackBtn();
		}
		hasSubscribed = false;
		Observable.create(new ObservableOnSubscribe<Integer>() {
			@Override
			public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<Integer> e) throws Exception {
				// The three beans are filled in place on the io thread before code 0 tells the
				// main thread to read them.
				DingyueUtil.getDingyueData(chapterIndex, 20, list, dingYueBean20);
				DingyueUtil.getDingyueData(chapterIndex, 100, list, dingYueBean100);
				DingyueUtil.getDingyueData(chapterIndex, 300, list, dingYueBeanAll);
				e.onNext(0);
				//判断应该可选什么
				boolean needDownload = false;
				// Stops at the first chapter that needs downloading; one is enough to choose code
				// 1.
				for (BookChapterBean.BookChapterV2 bookChapterV2 : list) {
					if (bookChapterV2.needDownload()) {
						needDownload = true;
						break;
					}
				}
				if (needDownload) {
					e.onNext(1);
				} else {
					e.onNext(2);
				}
				e.onComplete();
			}
		}).observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(new Observer<Integer>() {
					@Override
					public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
						disposable = d;
					}

					@Override
					public void onNext(@io.reactivex.annotations.NonNull Integer integer) {
						// Code 0 writes the computed counts and prices, then re-prices whatever
						// bundle is selected at that moment.
						if(integer == 0){
							item20.getText1().setText(dingYueBean20.getCount() + "章");
							item20.getText2().setText(dingYueBean20.getPrice() + "钻石");
							item100.getText1().setText(dingYueBean100.getCount() + "章");
							item100.getText2().setText(dingYueBean100.getPrice() + "钻石");
							itemAll.getText1().setText(dingYueBeanAll.getCount() + "章");
							itemAll.getText2().setText(dingYueBeanAll.getPrice() + "钻石");

							refreshSpends();
						} else if(integer == 1) {
							// Computes the not-downloaded bundle on the main thread before
							// performClick selects it.
							DingyueUtil.getDingyueData(0, 0, list, dingYueBean0);
							itemNotDownload.setVisibility(View.VISIBLE);
							// performClick runs onClick, which marks the item selected, stores its
							// bundle and recomputes state.
							itemNotDownload.performClick();
						} else if(integer == 2){
							itemNotDownload.setVisibility(View.GONE);
							item20.performClick();
						}
					}

					@Override
					public void onError(@io.reactivex.annotations.NonNull Throwable e) {

					}

					@Override
					public void onComplete() {
						// Re-enables the items and button after the automatic selection.
						enableOperate(true);
					}
				});
	}




	/**
	 * Derives state and the button look from coin and the selected price. Example: coin 50 and
	 * price 30 with 5 chapters to subscribe gives state 3, a green button and "订阅并下载". Coin 20
	 * gives state 1, an orange button and the recharge text. If both lists are empty, state stays
	 * 0 and the button text is left as it was.
	 */
	private void refreshSpends() {
		String temp = String.valueOf(coin);
		String str = "余额：" + temp + " 钻石";
		tvYuEZuanshi.setText(StringUtil.colorKeyWords(str, temp,
				getResources().getColor(R.color.shu_orange)));
		temp = String.valueOf(dingYueBean.getPrice());
		str = "实付：" + temp + " 钻石";
		tvTotalZuanshi.setText(StringUtil.colorKeyWords(str, temp,
				getResources().getColor(R.color.shu_orange)));
		if (coin >= dingYueBean.getPrice()) {
			state = 0;
			btSubscribe.setBackgroundResource(R.drawable.selector_green);
			if (dingYueBean.getDingyueList().size() > 0) {
				state = 3;
				btSubscribe.setText("订阅并下载");
			} else if(!dingYueBean.getDownloadList().isEmpty()){
				state = 2;
				btSubscribe.setText("下载");
			}
		} else {
			state = 1;
			btSubscribe.setBackgroundResource(R.drawable.selector_orange);
			btSubscribe.setText("余额不足,去充值");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Disposing first keeps a late onNext from touching views that unbind is about to clear.
		if (disposable != null) {
			disposable.dispose();
		}
		unbinder.unbind();
	}

	private void goRecharge() {
		activity.goRecharge();
	}

	/**
	 * Locks the controls, marks the page as subscribed and hands the selected bundle to the
	 * activity for downloading.
	 */
	private void goDownload() {
		enableOperate(false);
		hasSubscribed = true;
		btSubscribe.setText("下载");
		activity.startDownloadChapters(dingYueBean);
	}

	private void goCustomFragment() {
		activity.setDingyuePagerIndex(2, true);
	}

	/**
	 * On success it toasts and starts the download, but only once the activity reference has been
	 * set in onViewCreated. On failure it just re-enables the controls.
	 */
	@Override
	public void setSubscribeState(boolean state) {
		if (state) {
			if (activity != null) {
				Tips.bookTosat("订阅成功,开始下载");
				btSubscribe.setText("下载");
				this.state = 3;
				enableOperate(false);
				goDownload();
			}
		} else {
			enableOperate(true);
		}
	}

	/**
	 * itemCustom is not included, so the custom entry stays clickable while the others are locked.
	 */
	private void enableOperate(boolean enable) {
		btSubscribe.setEnabled(enable);
		itemNotDownload.setClickable(enable);
		item20.setClickable(enable);
		item100.setClickable(enable);
		itemAll.setClickable(enable);
	}

	@Override
	public void setDownLoadInfo(ChapterDownLoadService.Cache cache) {
		// Shows progress as done/total, e.g. total 20 with 5 remaining gives "15/20". At 0
		// remaining it toasts and closes the window.
		int n = cache.getRotalCount() - cache.getRestCount();
		String res = n + "/" + cache.getRotalCount();
		btSubscribe.setText(res);
		enableOperate(false);
		if (cache.getRestCount() == 0) {
			Tips.toast("下载完成");
			activity.shouDingyueWindow(false, 0);
		}
	}

	@Override
	public void rechargeState(boolean state, int currentCoin) {
		// A failed recharge changes nothing. A successful one replaces the balance and re-prices
		// the selected bundle.
		if (state) {
			coin = currentCoin;
			refreshSpends();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_not_download:
			itemNotDownload.setItemSelected(true);
			item20.setItemSelected(false);
			item100.setItemSelected(false);
			itemAll.setItemSelected(false);
			itemCustom.setItemSelected(false);
			dingYueBean = dingYueBean0;
			// refreshSpends recomputes state from this bundle's price and lists right after.
			state = 2;
			refreshSpends();
			break;
		case R.id.item_20:
			itemNotDownload.setItemSelected(false);
			item20.setItemSelected(true);
			item100.setItemSelected(false);
			itemAll.setItemSelected(false);
			itemCustom.setItemSelected(false);
			dingYueBean = dingYueBean20;
			refreshSpends();
			break;
		case R.id.item_100:
			itemNotDownload.setItemSelected(false);
			item20.setItemSelected(false);
			item100.setItemSelected(true);
			itemAll.setItemSelected(false);
			itemCustom.setItemSelected(false);
			dingYueBean = dingYueBean100;
			refreshSpends();
			break;
		case R.id.item_all:
			itemNotDownload.setItemSelected(false);
			item20.setItemSelected(false);
			item100.setItemSelected(false);
			itemAll.setItemSelected(true);
			itemCustom.setItemSelected(false);
			dingYueBean = dingYueBeanAll;
			refreshSpends();
			break;
		case R.id.item_custom:
			itemNotDownload.setItemSelected(false);
			item20.setItemSelected(false);
			item100.setItemSelected(false);
			itemAll.setItemSelected(false);
			itemCustom.setItemSelected(true);
			// The custom page is pager index 2; dingYueBean keeps the previous bundle.
			goCustomFragment();
			break;
		case R.id.subscribe:
			if (state == 1) { // 余额不足
				goRecharge();
			} else if (state == 0 || state == 3) {
				enableOperate(false);
				// Controls stay locked until the activity answers through setSubscribeState.
				activity.goSubscribe(dingYueBean, false);
				hasSubscribed = true;
			} else if (state == 2) { // 已经全部订阅
				goDownload();
			}
			break;
		case R.id.layout:
			activity.shouDingyueWindow(false, 0);
			break;
		default:
			break;
		}
	}

}
