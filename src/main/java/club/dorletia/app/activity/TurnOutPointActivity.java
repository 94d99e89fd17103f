/*
 * Shows the user's pickup profit and payout-account status. From here the user can request a
 * withdrawal, open the withdrawal history, or open the PayPal binding screen. The shown values
 * come from the inherited userInfo each time the screen resumes, so coming back from the binding
 * screen redraws the account line.
 */
package club.dorletia.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import club.dorletia.app.R;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;

import org.json.JSONObject;

public class TurnOutPointActivity extends BaseActivity {
    TextView tv_pickup_point;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turn_out_point);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        getViewByIdToClick(R.id.tv_transaction_history);
        getViewByIdToClick(R.id.ll_turn_out);
        getViewByIdToClick(R.id.ll_bind);
        tv_pickup_point = (TextView) getViewById(R.id.tv_pickup_point);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a logged-in user nothing is drawn and getMyPower is not called.
        if (userInfo == null) return;
        getMyPower();
        tv_pickup_point.setText(userInfo.getPickup_profit() +
                getString(R.string.text_pickup));
        // A null account leaves the layout's unbound block as it is. A set account hides that
        // block and shows the account with an edit label instead.
        if (userInfo.getAccount() != null) {
            setViewGone(R.id.ll_unbind);
            setViewVisibile(R.id.tv_account);
            setText(R.id.tv_account, getString(R.string.text_turn_out_account_you_set) +
                    userInfo.getAccount());
            setText(R.id.tv_bind_status, getString(R.string.text_edit));
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first, so any shared views it handles keep working alongside these
        // three ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_transaction_history:
                openActivity(TurnOutRecordActivity.class);
                break;
            case R.id.ll_turn_out:
                do_withdraw();
                break;
            case R.id.ll_bind:
                openActivity(BindPayPalActivity.class);
                break;
        }
    }

    /**
     * 申请提现
     */
    private void do_withdraw() {
        MyMultipartEntity entity = new MyMultipartEntity();
        // The request sends an empty form. Only the server's msg is shown to the user. A response
        // that fails to parse is logged and ignored, and onFailure shows nothing.
        new HttpUtil().send("https://api.app-service.example/index.php/api_me/do_withdraw", entity, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    showToast(jsonObject.getString("msg"));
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
