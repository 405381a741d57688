/*
 * Shows the coin and cash balances, loaded once by the openQianBao request and then adjusted
 * locally by EventCoinChange events. Cash is held in hundredths and shown through moneyUtil. The
 * title bar's detail button opens WalletRecordActivity, and any other title button finishes the
 * activity. The recharge, exchange and withdraw buttons first require a logged-in state, otherwise
 * they open login. The EventBus registration made in onCreate is undone in onDestroy.
 */
package com.talmero.booktime.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.account.bean.EventCoinChange;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivity extends AppActivity implements View.OnClickListener {
    /**
     * Request codes for the recharge and exchange screens; onActivityResult only calls super, so
     * balance changes arrive through onCoinChange instead.
     */
    public final static int REQUEST_RECHARGE=10001;
    public final static int REQUEST_EXCHANGE=10002;
    @BindView(R.id.imgbg_recharge)
    ImageView imgbgRecharge;
    @BindView(R.id.tv_pingtaibi)
    TextView tvPingtaibi;
    @BindView(R.id.tv_yu_e)
    TextView tvYuE;
    @BindView(R.id.imgbt_recharge)
    ImageView imgbtRecharge;
    @BindView(R.id.imgbt_exchange)
    ImageView imgbtExchange;
    @BindView(R.id.go_tixian)
    TextView goTixian;
    /**
     * Both stay 0 until the openQianBao response arrives, so a click before then passes 0 in the
     * intent extras.
     */
    int nCoin;
    int nCash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        ButterKnife.bind(this);
        setTitle("钱包");
        AppTitleBar titleBar=getAppTitleBar();
        titleBar.addTextViewAsRightBtn(this, R.id.wallet_detail,"明细");
        titleBar.setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId()==R.id.wallet_detail){
                    Intent intent=new Intent(getActivityContext(),WalletRecordActivity.class);
                    startActivity(intent);
                }else{
                    finish();
                }

            }
        });
        imgbtExchange.setOnClickListener(this);
        imgbtRecharge.setOnClickListener(this);
        goTixian.setOnClickListener(this);
        getData();
        EventBus.getDefault().register(this);
    }

    private void getData() {
        try {
            Map<String, Object> map = new HashMap<>();
            sendRequest("openQianBao", map, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean noConnection) {

                }

                @Override
                public void onSocketResult(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // optInt yields 0 for a missing field; a true award flag swaps in the
                        // discount background, a false one keeps the default.
                        nCoin = jsonObject.optInt("coin");
                        nCash = jsonObject.optInt("cash");
                        boolean award = jsonObject.optBoolean("award");
                        if (award) {
                            imgbgRecharge.setImageResource(R.mipmap.bg_recharge_youhui);
                        }

                        tvPingtaibi.setText(String.valueOf(nCoin));
                        tvYuE.setText(moneyUtil.getShowMomey(nCash));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void openTixian(){
        try
        {
            Map<String,Object> map=new HashMap<>();
            sendRequest("openWithdraw", map, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean noConnection) {

                }

                @Override
                public void onSocketResult(String response) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoinChange(EventCoinChange coinChange){
        // Adjusts totals locally without a server request: nCash 1000, spend 300, addCoin 30 shows
        // cash "7" and coins raised by 30.
        nCash-=coinChange.getSpendCash();
        nCoin+=coinChange.getAddCoin();
        tvPingtaibi.setText(String.valueOf(nCoin));
        tvYuE.setText(moneyUtil.getShowMomey(nCash));
    }
    @Override
    public void onClick(View view) {
        // Every button checks login first; when logged out no button action runs, only the login
        // screen opens.
        if(!LoginContext.INSTANCE.isLoginState()){
            LoginContext.INSTANCE.startLoginActivity(getActivityContext(), false);
        }else {
            switch (view.getId()) {
                case R.id.imgbt_recharge:
                    Intent intent = new Intent(getActivityContext(), RechargeActivity.class);
                    intent.putExtra("coin", nCoin);
                    startActivityForResult(intent, REQUEST_RECHARGE);
                    break;
                case R.id.imgbt_exchange:
                    Intent intent1 = new Intent(getActivityContext(), ExchangeActivity.class);
                    intent1.putExtra("cash", nCash);
                    startActivityForResult(intent1, REQUEST_EXCHANGE);
                    break;
                case R.id.go_tixian:
                    openTixian();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
