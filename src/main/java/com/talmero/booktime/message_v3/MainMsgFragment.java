/*
 * Builds the message tab. It shows a login prompt when logged out, two rows that open the
 * system-message and like-me screens, and the conversation list from the local store. getData asks
 * SQLUtil for conversations flagged as needing info. If there are any, it sends their partner ids
 * to "getFriendsLastMsg", saves each returned MessageSort with the flag cleared, and redraws. If
 * there are none, it redraws straight away. The list is also redrawn when the fragment is shown
 * again and on two EventBus events. The fragment registers with EventBus in init and unregisters
 * in onDestroy.
 */
package com.talmero.booktime.message_v3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talmero.booktime.R;
import com.talmero.booktime.account.LoginActivity;
import com.talmero.booktime.account.LoginContext;
import com.talmero.booktime.base.BaseFragment;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.localfile.LocalFileUtil;
import com.talmero.booktime.comm.methods.SQLUtil;
import com.talmero.booktime.comm.parser.JsonParser;
import com.talmero.booktime.comm.sqlite.SQLiteDao;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.entity.po.MessageSort;
import com.talmero.booktime.entity.vo.message.MessageSortVo;
import com.talmero.booktime.message_v3.adapter.MainMsgAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainMsgFragment extends BaseFragment {

    private Context context;
    private SQLiteDao sqlite;
    private ListView msgListView;
    private MainMsgAdapter msgAdapter;
	/**
	 * Each redraw clears and refills this same list and hands it to the adapter.
	 */
	private List<MessageSortVo> msgVoList = new ArrayList<>();	//包装对象

	RelativeLayout systemMessageLayout;
	RelativeLayout likeMeLayout;
	private RelativeLayout checkPhoneLayout;

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		//碎片重新显示时刷新
		if(!hidden){
			getData();
			showCheckLayout();
		}
	}

	@Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getContext();
        sqlite = SQLiteDao.getInstance(context);
        View view = inflater.inflate(R.layout.fragment_message_main,container,false);
        init(view);
		// This is found before showCheckLayout, which reads it.
		checkPhoneLayout = (RelativeLayout) view.findViewById(R.id.main_me_check_phone);
		showCheckLayout();
        return view;
    }

	private void showCheckLayout(){
		if(!LoginContext.INSTANCE.isLoginState()){//未登录时显示登录入口
			// Tapping the prompt starts the login screen with request code 503, and
			// onActivityResult then checks login state again.
			checkPhoneLayout.setVisibility(View.VISIBLE);
			checkPhoneLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					Intent intent;
					intent = new Intent(getContext(), LoginActivity.class);//跳转登录界面
					startActivityForResult(intent,503,bundle);
				}
			});
		}else{
			checkPhoneLayout.setVisibility(View.GONE);
		}
	}

    private void init(View view){
        msgListView = (ListView) view.findViewById(R.id.msg_listview);
        msgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each row holds a MessageSortVo. Its partner id, name and image are passed to the
				// chat detail screen.
				MessageSortVo msgSort = (MessageSortVo) parent.getItemAtPosition(position);

				JumpUtil.gotoDetailActivity(getActivity(),msgSort.getWhoId(),msgSort.getWhoName(),msgSort.getShowImg());
            }
        });
        msgAdapter = new MainMsgAdapter(context);

		//点击进入系统消息界面
		systemMessageLayout = (RelativeLayout) view.findViewById(R.id.msg_line_system);
		systemMessageLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JumpUtil.goSystemMessageActivity(getActivity());
			}
		});

		//点击跳到赞我界面
		likeMeLayout = (RelativeLayout) view.findViewById(R.id.msg_line_like);
		likeMeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JumpUtil.goLikeMeActivity(getActivity());
			}
		});

        // getData runs before registration, so a NewFriendMsgEvent or UnReadPointsChangeEvent
        // posted in between is not received here. The isRegistered check keeps a repeated init
        // from registering twice.
        getData();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 获取朋友最新消息请求
     */
    private void getData(){
		try {
			List<MessageSort> needs = SQLUtil.getMessageSortNeedsInfo();//需要补充信息的会话
			if(needs.size()>0){
				StringBuffer sb = new StringBuffer();
				for (MessageSort item : needs) {
					sb.append(item.getWhoId()).append(",");
				}
				HashMap<String, Object> map = new HashMap<>();
				// This is the same comma join as in the contacts screen. Partner ids 12 and 40
				// give "12,40".
				map.put("friendsId", sb.toString().substring(0, sb.toString().length() - 1));
				sendRequest("getFriendsLastMsg", map, new WebSocketCallBack() {

					@Override
					public void onSocketTimeOut(boolean isTimeout) {
						// A timeout only shows a tip. The flagged conversations keep their
						// needsInfo flag and are asked for again on the next getData.
						Tips.serverTimeOut("getFriendsLastMsg");
					}

					@Override
					public void onSocketResult(String result) {
						// A null reply is ignored, and no redraw happens.
						if (result != null) {
							try {
								// The current user's uid from local user info is used as the owner
								// id when each conversation is saved.
								int myId = LocalFileUtil.INSTANCE.getUserInfo().getInt("uid");
								List<MessageSort> msgSortList = JsonParser.json2MsgSortList(result);
								//更新数据状态
								for(MessageSort item:msgSortList){
									// Clearing the flag before saving keeps the next getData from
									// requesting this conversation again.
									item.setNeedsInfo(0);
									SQLUtil.updateMessageSort(item,myId,item.getWhoId());
								}
								//重新获取消息列表
								reDrawUI();
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					}
				});
			}else{
				//数据都在数据库存在，不用联网
				reDrawUI();
			}
		} catch (Exception e) {
			// This catches errors while reading the flagged list or sending, and errors from a
			// redraw on the no-network path.
			e.printStackTrace();
		}
    }

	//刷新UI
	private void reDrawUI() throws Exception{
		List<MessageSort> msgList = SQLUtil.getMessageSortList(null);

		//刷新UI
		msgVoList.clear();
		// Each conversation adds only a positive newIndex − readIndex. For example, 10 and 7 add
		// 3, while equal indexes add nothing.
		int redPointNum = 0;
		for(MessageSort item:msgList){
			if(item.getNewIndex()-item.getReadIndex()>0){//计算未读条数
				redPointNum = redPointNum + item.getNewIndex()-item.getReadIndex();
			}
			msgVoList.add(item.toVo());
		}
		msgAdapter.setMsgList(msgVoList);
		// The adapter is set again on every redraw and then notified, so the list rebinds from the
		// refilled msgVoList.
		msgListView.setAdapter(msgAdapter);
		msgAdapter.notifyDataSetChanged();
	}


	/**
	 * 监听 好友更新到数据库完成事件 EventBus[刷新消息界面]
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNewMsg(NewFriendMsgEvent event) {
		// MAIN thread mode delivers the event on the UI thread, so reDrawUI may touch the views.
		try {
			reDrawUI();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 监听 未读事件改变 EventBus[刷新消息界面]
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUnreadmsgChange(UnReadPointsChangeEvent event) {
		try {
			reDrawUI();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    public void onDestroy() {
        // This pairs with the registration in init, so a destroyed fragment gets no more events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. Any return with 503 or 504 re-evaluates the login prompt,
		// whether or not login succeeded.
		switch (requestCode) {
			case 503:
				showCheckLayout();
				break;
			case 504:
				showCheckLayout();
				break;
		}
	}


}
