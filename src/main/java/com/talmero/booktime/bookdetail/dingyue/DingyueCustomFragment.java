/*
 * Lets the reader pick chapters of the current book to subscribe to and download, working on the
 * chapter list, coin balance and book id held by the hosting ReadBookV2Activity. Each row tap or
 * filter choice sorts chapters into the two lists of a DingyueUtil.DingYueBean: VIP chapters not
 * yet taken go to the subscribe list and add their price to totalPrice, and the rest go to the
 * download list. refreshSpends then rebuilds the balance and total texts and sets the state code
 * that the subscribe button dispatches on (subscribe, recharge, download or nothing). The activity
 * reports back through the ISubscribe methods with the subscribe result, download progress and
 * recharge result.
 */
package com.talmero.booktime.bookdetail.dingyue;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.talmero.booktime.R;
import com.talmero.booktime.bookdetail.bean.BookChapterBean;
import com.talmero.booktime.bookdetail.readbook.ChapterDownLoadService;
import com.talmero.booktime.bookdetail.readbook.DingyueUtil;
import com.talmero.booktime.bookdetail.readbook.ReadBookV2Activity;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.StringUtil;
import com.talmero.booktime.comm.Tips;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.toolbar.StateBar;

import java.util.List;

public class DingyueCustomFragment extends Fragment implements ISubscribe, View.OnClickListener{
	Unbinder unbinder;
	/**
	 * Index 0 to 3 of the drop-down option last chosen (layout1 to layout4), read by showDropView
	 * to highlight that option.
	 */
	int currentFilter;
	/**
	 * Set once a subscribe or download starts; the title bar's back button then closes the window
	 * instead of switching the pager to page 1.
	 */
	boolean hasSubscribed;
	CustomAdapter adapter;
	ReadBookV2Activity activity;
	/**
	 * The same list object as activity.bookChapterList, so setSelected here changes the activity's
	 * chapter objects.
	 */
	List<BookChapterBean.BookChapterV2> list;
	//已选择章节的信息
	DingyueUtil.DingYueBean dingYueBean;
	@BindView(R.id.subscribe)
	TextView subscribe;
	@BindView(R.id.total_zuanshi)
	TextView totalZuanshi;//总钻石
	@BindView(R.id.yue_zuanshi)
	TextView yueZuanshi;//余额
	@BindView(R.id.recycler_custom)
	RecyclerView recyclerCustom;
	@BindView(R.id.titlebar)
	AppTitleBar titlebar;
	@BindView(R.id.img1) 	ImageView img1;
	@BindView(R.id.img2) 	ImageView img2;
	@BindView(R.id.img3) 	ImageView img3;
	@BindView(R.id.img4) 	ImageView img4;
	@BindView(R.id.layout1) 	RelativeLayout layout1;
	@BindView(R.id.layout2) 	RelativeLayout layout2;
	@BindView(R.id.layout3) 	RelativeLayout layout3;
	@BindView(R.id.layout4) 	RelativeLayout layout4;
	@BindView(R.id.tv1)
	TextView tv1;
	@BindView(R.id.tv2)
	TextView tv2;
	@BindView(R.id.tv3)
	TextView tv3;
	@BindView(R.id.tv4)
	TextView tv4;
	@BindView(R.id.drop)
	LinearLayout drop;
	int chapterIndex;
	int coin;
	int totalPrice;//订阅所需的钻石
	long id;
	BookChapterBean.BookChapterV2 bookChapter;
	TextView tvShaixuan;

	/**
	 * onViewCreated and init later overwrite coin, id and chapterIndex from the activity, so these
	 * arguments only hold until the view exists.
	 */
	public static DingyueCustomFragment newInstance(int coin, long nBookId,int currentIndex) {
		DingyueCustomFragment fragment = new DingyueCustomFragment();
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

	@Nullable @Override 	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)	{
		// Inflating with a null parent means the root's layout_ attributes from the XML are not
		// applied.
		View view=inflater.inflate(R.layout.fragment_dingyue_custom,null);
		// From API 21 the content is padded down by the height StateBar reports for the status
		// bar.
		if(Build.VERSION.SDK_INT >= 21){
			view.setPadding(0,StateBar.getStateBarHeight(getActivity()),0,0);
		}
		// The binding is released in onDestroyView.
		unbinder=ButterKnife.bind(this,view);
		return view;
	}

	@Override public void  onViewCreated(View view, @Nullable Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		// The cast throws ClassCastException if the host is any other activity.
		activity= (ReadBookV2Activity) getActivity();
		list = activity.bookChapterList;

		dingYueBean=new DingyueUtil.DingYueBean();
		coin=activity.nCoin;
		id=activity.nBookId;
		titlebar.setTitle("自定义");
		// The drop button (R.id.layout) toggles the filter panel; any other title-bar button acts
		// as back, closing the window after a subscribe or returning to pager page 1 otherwise.
		titlebar.setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
			@Override public void onClick(View view) {
				if(view.getId()==R.id.layout) {
					if(drop.getVisibility()==View.VISIBLE)
						showDropView(false);
					else
						showDropView(true);
				}else{
					if(hasSubscribed)
						activity.shouDingyueWindow(false,0);
					else
						activity.setDingyuePagerIndex(1,false);
				}
			}
		});
		// The filter button's text view is kept in tvShaixuan so showDropView can show the chosen
		// filter's name.
		View addview= LayoutInflater.from(activity).inflate(R.layout.layout_shaixuan,null);
		tvShaixuan=addview.findViewById(R.id.tv);
		titlebar.addRightBtn(R.id.layout,addview);



		subscribe.setOnClickListener(this);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);

		init();
	}

	/**
	 * Rebuilds the adapter over the shared list and ends by clicking layout1, so each init starts
	 * with nothing selected, empty lists and totalPrice 0.
	 */
	public void init(){
		hasSubscribed=false;
		chapterIndex = activity.currentChapter;
		adapter = new  CustomAdapter(activity,list);
		recyclerCustom.setLayoutManager(new LinearLayoutManager(activity));
		recyclerCustom.setItemAnimator(new DefaultItemAnimator());
		recyclerCustom.setHasFixedSize(true);
		recyclerCustom.setAdapter(adapter);
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

				// Already downloaded chapters ignore taps. The icon is set on the tapped view
				// directly, with no adapter refresh.
				BookChapterBean.BookChapterV2 item =list.get(position);
				if(item.getCatched() == BookChapterBean.BookChapterV2.STATE_DOWN_FINISH)
					return;
				ImageView img= (ImageView) view.findViewById(R.id.img_selected);
				if(item.getSelected()==0){
					img.setImageResource(R.mipmap.btn_check_s);
					item.setSelected(1);
					// Deselection below uses the same VIP/untaken test, so remove hits the list
					// that add used. Example: with totalPrice 10, selecting an untaken VIP chapter
					// priced 5 gives 15, and deselecting it gives 10 again.
					if(item. getVipFlag()==1&&item.getIsTaked()==0) {//vip 未订阅  选中添加到列表
						dingYueBean.getDingyueList().add(item);
						totalPrice+=item.getPrice();
					} else{
						dingYueBean.getDownloadList().add(item);
					}
				}else{
					img.setImageResource(R.mipmap.btn_check_n);
					item.setSelected(0);
					if(item.getVipFlag()==1&&item.getIsTaked()==0) {//vip 未订阅  取消选中从列表移除
						dingYueBean.getDingyueList().remove(item);
						totalPrice-=item.getPrice();
					}
					else{
						dingYueBean.getDownloadList().remove(item);
					}
				}
				refreshSpends();
			}
		});
		// The layout1 click below runs refreshSpends, which with both lists empty and a balance of
		// at least 0 sets state -1 and leaves the button disabled.
		subscribe.setEnabled(false);
		layout1.performClick();
	}

	//显示下拉操作列表
	private void showDropView(boolean b) {
		// Hiding uses INVISIBLE, so the panel keeps its space. On hide, the option for
		// currentFilter gets its check icon and green text, and its name goes on the title-bar
		// button; case 0 reuses onLayout1Clicked.
		if(b){
			drop.setVisibility(View.VISIBLE);
		}else{
			drop.setVisibility(View.INVISIBLE);
			switch (currentFilter){
				case 0:
					onLayout1Clicked();
					break;
				case 1:
					img1.setVisibility(View.INVISIBLE);
					img2.setVisibility(View.VISIBLE);

					img3.setVisibility(View.INVISIBLE);
					img4.setVisibility(View.INVISIBLE);

					tv1.setTextColor(getResources().getColor(R.color.text_default));
					tv2.setTextColor(getResources().getColor(R.color.shu_green));
					tv3.setTextColor(getResources().getColor(R.color.text_default));
					tv4.setTextColor(getResources().getColor(R.color.text_default));

					tvShaixuan.setText("全选");
					break;
				case 2:
					img1.setVisibility(View.INVISIBLE);
					img2.setVisibility(View.INVISIBLE);
					img3.setVisibility(View.VISIBLE);
					img4.setVisibility(View.INVISIBLE);

					tv1.setTextColor(getResources().getColor(R.color.text_default));
					tv2.setTextColor(getResources().getColor(R.color.text_default));
					tv3.setTextColor(getResources().getColor(R.color.shu_green));
					tv4.setTextColor(getResources().getColor(R.color.text_default));

					tvShaixuan.setText("所有免费");
					break;
				case 3:
					img1.setVisibility(View.INVISIBLE);
					img2.setVisibility(View.INVISIBLE);
					img3.setVisibility(View.INVISIBLE);
					img4.setVisibility(View.VISIBLE);

					tv1.setTextColor(getResources().getColor(R.color.text_default));
					tv2.setTextColor(getResources().getColor(R.color.text_default));
					tv3.setTextColor(getResources().getColor(R.color.text_default));
					tv4.setTextColor(getResources().getColor(R.color.shu_green));
					tvShaixuan.setText("所有已订");
					break;
			}
		}

	}

	private void onLayout1Clicked() {
		img1.setVisibility(View.VISIBLE);
		img2.setVisibility(View.INVISIBLE);
		img3.setVisibility(View.INVISIBLE);
		img4.setVisibility(View.INVISIBLE);
		tv1.setTextColor(getResources().getColor(R.color.shu_green));
		tv2.setTextColor(getResources().getColor(R.color.text_default));
		tv3.setTextColor(getResources().getColor(R.color.text_default));
		tv4.setTextColor(getResources().getColor(R.color.text_default));
		tvShaixuan.setText("无");
	}

	//刷新点数表
	private void refreshSpends(){
		// Enables the button first; only the branch with nothing selected disables it again.
		subscribe.setEnabled(true);
		String temp=String.valueOf(coin);
		String str="余额："+temp+" 钻石";
		yueZuanshi.setText(StringUtil.colorKeyWords(str,temp,getResources().getColor(R.color.shu_orange)));
		int count=dingYueBean.getDownloadList().size()+dingYueBean.getDingyueList().size();
		String temp1=String.valueOf(totalPrice);
		String str1="已选"+count+"章节/"+temp1+" 钻石";
		totalZuanshi.setText(str1);
		// Example: with coin 20, totalPrice 15 and one VIP chapter chosen, state is 0 and the
		// button reads subscribe-and-download; with coin 10 it is state 1, orange, going to
		// recharge. If only free or taken chapters are chosen, state is 3; with nothing chosen it
		// is -1. State 2 is never set here.
		if(coin>=totalPrice){
			state=0;
			subscribe.setBackgroundResource(R.drawable.selector_green);
			if(dingYueBean.getDingyueList().size()>0)
				subscribe.setText("订阅并下载");
			else {
				if(dingYueBean.getDownloadList().isEmpty()){
					state=-1;
					subscribe.setEnabled(false);
					subscribe.setText("下载");
				}else{
					state=3;
					subscribe.setText("下载");
				}
			}
		}else{
			state=1;
			subscribe.setBackgroundResource(R.drawable.selector_orange);
			subscribe.setText("余额不足,去充值");
		}
	}

	@Override public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
	}

	/**
	 * Sorts with the same VIP/untaken test as the tap handler. An untaken VIP chapter goes to the
	 * subscribe list and adds its price.
	 */
	private void addToDingyueBean(BookChapterBean.BookChapterV2 b){
		if(b.getVipFlag()==1&&b.getIsTaked()==0) {
			dingYueBean.getDingyueList().add(b);
			totalPrice+=b.getPrice();
		} else {
			dingYueBean.getDownloadList().add(b);
		}
	}

	private void goDownLoad() {
		// Disabling blocks repeat taps while the activity downloads; progress then arrives through
		// setDownLoadInfo.
		subscribe.setEnabled(false);
		hasSubscribed=true;
		activity.startDownloadChapters(dingYueBean);
	}

	/**
	 * Button action code, written by refreshSpends and setSubscribeState and read by onClick.
	 */
	int state;
	private void goRecharge() {
		activity.goRecharge();
	}

	/**
	 * Called after activity.goSubscribe. Success goes straight on to downloading; failure
	 * re-enables the button that onClick disabled.
	 */
	@Override public void setSubscribeState(boolean success) {
		if (success) {
			if(activity!=null) {
				hasSubscribed=true;
				Tips.bookTosat("订阅成功，开始下载");
				subscribe.setText("下载");
				state=3;
				goDownLoad();
			}
		}else {
			subscribe.setEnabled(true);
		}
	}

	@Override 	public void setDownLoadInfo(ChapterDownLoadService.Cache cache) {
		// Progress is total minus remaining: a total of 8 with 3 left shows "5/8". At 0 remaining
		// the window closes.
		int n=cache.getRotalCount()-cache.getRestCount();
		String res=n+"/"+cache.getRotalCount();
		subscribe.setText(res);
		if(cache.getRestCount()==0) {
			Tips.toast("下载完成");
			activity.shouDingyueWindow(false,0);
		}
	}

	@Override
	public void rechargeState(boolean result, int newCoin) {
		// A new balance reruns refreshSpends, which can turn the recharge button into a subscribe
		// button.
		if(result){
			coin=newCoin;
			refreshSpends();
		}
	}

	@Override public void onClick(View view) {
		switch (view.getId()){
			case R.id.subscribe:
				switch (state){
					case 0://订阅
						// hasSubscribed is set before the result is known, so back closes the
						// window even if the subscribe fails.
						hasSubscribed=true;
						subscribe.setEnabled(false);
						activity.goSubscribe(dingYueBean,false);
						break;
					case 1://去充值
						goRecharge();
						break;
					case 2://下载
					case 3:
						goDownLoad();
						break;
					case -1:
						break;
				}
				break;
			// "None" filter: clears both lists, the total and every selection flag.
			case R.id.layout1:
				currentFilter=0;
				dingYueBean.getDingyueList().clear();
				dingYueBean.getDownloadList().clear();
				totalPrice=0;
				for (BookChapterBean.BookChapterV2 b : list) {
					b.setSelected(0);
				}
				adapter.notifyDataSetChanged();
				refreshSpends();
				showDropView(false);
				break;
			// Each bulk filter clears the lists and totalPrice before adding, so repeated choices
			// never duplicate entries. This one selects every chapter not yet downloaded.
			case R.id.layout2:
				currentFilter=1;

				totalPrice=0;
				dingYueBean.getDingyueList().clear();
				dingYueBean.getDownloadList().clear();
				for (BookChapterBean.BookChapterV2 b : list) {
					if(b.getCatched()!= BookChapterBean.BookChapterV2.STATE_DOWN_FINISH) {
						b.setSelected(1);
						addToDingyueBean(b);
					}else {
						b.setSelected(0);
					}
				}
				refreshSpends();
				showDropView(false);
				adapter.notifyDataSetChanged();
				break;
			// Selects chapters with vipFlag 0 that are not downloaded; these all go to the
			// download list, so totalPrice stays 0.
			case R.id.layout3:
				totalPrice=0;
				dingYueBean.getDingyueList().clear();
				dingYueBean.getDownloadList().clear();
				currentFilter=2;
				showDropView(false);

				for (BookChapterBean.BookChapterV2 b : list) {
					if(b.getCatched()!= BookChapterBean.BookChapterV2.STATE_DOWN_FINISH&&b.getVipFlag()==0) {
						b.setSelected(1);
						addToDingyueBean(b);
					}else {
						b.setSelected(0);
					}
				}
				refreshSpends();
				adapter.notifyDataSetChanged();
				break;
			// Selects chapters with isTaked 1 that are not downloaded; they pass
			// addToDingyueBean's test into the download list, so totalPrice stays 0.
			case R.id.layout4: //全部已订
				totalPrice=0;
				dingYueBean.getDingyueList().clear();
				dingYueBean.getDownloadList().clear();
				currentFilter=3;
				for (BookChapterBean.BookChapterV2 b : list) {
					if(b.getCatched()!= BookChapterBean.BookChapterV2.STATE_DOWN_FINISH&&b.getIsTaked()==1) {
						b.setSelected(1);
						addToDingyueBean(b);
					}else {
						b.setSelected(0);
					}
				}
				refreshSpends();
				adapter.notifyDataSetChanged();
				showDropView(false);
				break;
		}
	}

	public class CustomAdapter extends BaseQuickAdapter<BookChapterBean.BookChapterV2, BaseViewHolder> {
		public static final int STATE_NONE = 0;
		public static final int STATE_ALL = 1;
		public static final int STATE_ALL_MIANFEI = 2;
		public static final int STATE_ALL_SUBSCRIBE = 3;
		private int state;
		private Context context;
		public CustomAdapter(Context context, List<BookChapterBean.BookChapterV2> data) {
			super(R.layout.listitem_custom_dingyue, data);
			this.context = context;
		}
		/**
		 * A downloaded row gets a grey title, a disabled check icon and the label 已下载. Any other
		 * row is labelled free, by its price, or subscribed. The second block sets the icon from
		 * the selected flag, so notifyDataSetChanged after a bulk filter shows the new selections.
		 * getResources here is the enclosing fragment's.
		 */
		@Override protected void convert(BaseViewHolder helper, BookChapterBean.BookChapterV2 item) {
			ImageView imageView = helper.getView(R.id.img_selected);
			TextView tvTitle = helper.getView(R.id.title);
			helper.setText(R.id.title, item.getChapterTitle());
			if (item.getCatched() == BookChapterBean.BookChapterV2.STATE_DOWN_FINISH) {
				helper.setText(R.id.state, "已下载");
				tvTitle.setTextColor(getResources().getColor(R.color.lightgray));
				imageView.setImageResource(R.mipmap.btn_check_d);
			} else {
				imageView.setImageResource(R.mipmap.btn_check_n);
				tvTitle.setTextColor(getResources().getColor(R.color.text_dark));
				if (item.getVipFlag() == 0) {
					helper.setText(R.id.state,"免费");
				} else {
					if (item.getIsTaked() == 0) {
						helper.setText(R.id.state,item.getPrice()+"钻石");
					} else {
						helper.setText(R.id.state,"已订阅");
					}
				}
			}
			if (item.getCatched() == BookChapterBean.BookChapterV2.STATE_DOWN_FINISH) {
				imageView.setImageResource(R.mipmap.btn_check_d);
			} else if (item.getSelected() == 0) {
				imageView.setImageResource(R.mipmap.btn_check_n);
			} else {
				imageView.setImageResource(R.mipmap.btn_check_s);
			}
		}
	}
}
