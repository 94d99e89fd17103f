/*
 * Shows the user's pickup profit and lets them move it to the wallet through the server, or open
 * the bank-transfer and transaction-history screens. onResume refreshes the label from the cached
 * userInfo each time the screen appears. A successful wallet transfer zeroes the cached value,
 * saves it and updates the label.
 */
package club.dorletia.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.utils.DialogUtil;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;

import org.json.JSONObject;

/**
 * 禮物商店》我的收益
 */

public class GiftProfitActivity extends BaseActivity {

    TextView tv_pickup_point;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_profit);

        initView();
    }


    @Override
    protected void initView() {
        super.initView();

        getViewByIdToClick(R.id.btn_to_the_wallet);
        getViewByIdToClick(R.id.btn_to_the_bank);

        tv_pickup_point = (TextView) getViewById(R.id.tv_pickup_point);

        getViewByIdToClick(R.id.tv_transaction_history);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With no user the label keeps its layout text and getMyPower is skipped.
        if (userInfo == null) {
            return;
        }

        getMyPower();

        // The profit string and the pickup unit text are joined directly, so "120" is followed
        // straight away by the unit text.
        tv_pickup_point.setText(userInfo.getPickup_profit() + getString(R.string.text_pickup));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){
            case R.id.btn_to_the_wallet:
                // The profit is held as a numeric string; a value of zero shows a hint instead of
                // the confirmation dialog.
                if (Integer.valueOf( userInfo.getPickup_profit())==0){
                    showLongToast(R.string.text_need_pickup_profit);
                    return;
                }
                // The transfer request is sent only after the user confirms in this dialog.
                DialogUtil.showCommonDialog(this, getString(R.string.text_to_the_wallet),
                        new DialogUtil.OnYesListener() {
                            @Override
                            public void onYes() {

                                do_towallet();
                            }
                        });
                break;
            case R.id.btn_to_the_bank:

                openActivity(TurnOutPointActivity.class);
                break;
            case R.id.tv_transaction_history:

                openActivity(TurnOutRecordActivity.class);
                break;
        }
    }

    private void do_towallet() {
        MyMultipartEntity params = new MyMultipartEntity();
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send("https://api.service.example/index.php/api_me/do_towallet", params, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);

                    // Code 1 means success, and only then is the local copy zeroed and persisted,
                    // so the next onResume also shows 0. The server's msg is shown whatever the
                    // code.
                    if (object.getInt("code") == 1) {

                        userInfo.setPickup_profit("0");
                        tv_pickup_point.setText("0"+getString(R.string.text_pickup));

                        AppContext.saveUserInfo(userInfo);
                    }

                    showToast(object.getString("msg"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {

            }
        });
    }

}
