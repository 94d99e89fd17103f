/*
 * Wallet hub: each button either opens another screen or shows a "waiting develop" toast, and
 * balances are fetched again on every onResume. The wallet reply is decoded into a temporary
 * UserInfo, and four of its fields are copied into the shared userInfo. The merged object is
 * passed to AppContext.saveUserInfo, and then the profit and point labels are refreshed from it.
 */
package club.dorletia.app.activity;

import android.os.Bundle;
import android.view.View;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.bean.UserInfo;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;

import org.json.JSONObject;

/**
 * 我的账户
 */
public class MyWalletActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);

        initView();
    }

    @Override
    protected void initView() {
        super.initView();

        // Each id registered here needs a case in onClick; an id without one only reaches
        // super.onClick.
        getViewByIdToClick(R.id.fl_p_coins_surplus);
        getViewByIdToClick(R.id.btn_stored_value_pig);
        getViewByIdToClick(R.id.btn_vip);
        getViewByIdToClick(R.id.fl_pickup_prifit);
        getViewByIdToClick(R.id.btn_transaction_history);
        getViewByIdToClick(R.id.btn_diamond);
        getViewByIdToClick(R.id.btn_terms);
        getViewByIdToClick(R.id.btn_receive_gift);
        getViewByIdToClick(R.id.btn_give_gift);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.fl_p_coins_surplus: // P币余额
                // The balance tile and the recharge button open the same recharge screen.
                openActivity(RechargeActivity.class);
                break;
            case R.id.btn_stored_value_pig: // 充值
                openActivity(RechargeActivity.class);
                break;
            case R.id.btn_vip: // VIP
                showToast(R.string.text_waiting_develop);
                break;
            case R.id.fl_pickup_prifit: // 礼物收益
                openActivity(GiftProfitActivity.class);
                break;
            case R.id.btn_transaction_history: // 交易记录
                // Transaction history reuses the paid order list screen.
                openActivity(MyPaidOrderActivity.class);
                break;
            case R.id.btn_diamond: // 钻石
                showToast(R.string.text_waiting_develop);
                break;
            case R.id.btn_terms: // 条款
                openActivity(TermsActivity.class);
                break;
            case R.id.btn_receive_gift: // 收到的礼物
                openActivity(GiftReceivedRecordActivity.class);
                break;
            case R.id.btn_give_gift: // 送出的礼物
                openActivity(GiftSendRecordActivity.class);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the balances each time the user returns,
        // e.g. after closing the recharge screen.
        wallet();
    }

    // 钱包
    private void wallet() {
        MyMultipartEntity entity = new MyMultipartEntity();
        new HttpUtil().send("https://app.service.example/index.php/api_me/wallet", entity, null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code") == 1) {
                        // Only pickup point, pickup profit, current and account are taken from the
                        // reply; every other field of userInfo keeps its cached value.
                        UserInfo walletInfo = gson.fromJson(jsonObject.getString("data"), UserInfo.class);
                        userInfo.setPickup_point(walletInfo.getPickup_point());
                        userInfo.setPickup_profit(walletInfo.getPickup_profit());
                        userInfo.setCurrent(walletInfo.getCurrent());
                        userInfo.setAccount(walletInfo.getAccount());
                        AppContext.saveUserInfo(userInfo);
                        // Only these two labels are updated; current and account are stored but
                        // not shown here.
                        setText(R.id.tv_pickup_profit, userInfo.getPickup_profit());
                        setText(R.id.tv_pickup_point, userInfo.getPickup_point());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request changes nothing, and the labels keep their previous text.
            @Override
            public void onFailure(String s) {

            }
        });
    }
}
