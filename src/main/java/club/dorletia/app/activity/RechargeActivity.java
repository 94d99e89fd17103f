/*
 * Recharge screen that lists coin plans from the server and buys the selected one through Google
 * Play in-app billing. onCreate binds to Play's billing service, and the connection callback
 * stores the interface in mService. The buy button asks mService for a buy intent for the selected
 * plan and launches it with request code 1001. onActivityResult reads the returned purchase JSON
 * and reports the product id. onResume refreshes the header (photo, nickname, remaining coins)
 * from userInfo and calls getMyPower. Other taps open QA_Activity, an explanation dialog or the
 * paid-order list.
 */
package club.dorletia.app.activity;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import club.dorletia.app.R;
import club.dorletia.app.adapter.PickupPlansAdapter;
import club.dorletia.app.bean.PickupPlans;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.view.CircleTransform;
import club.dorletia.app.view.PickupExplainDialog;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值页面
 */
public class RechargeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    ListView listView;
    PickupPlansAdapter adapter;
    /**
     * Shared with PickupPlansAdapter; getPickupPlans appends to it, and the adapter's selected
     * position indexes into it when buying.
     */
    List<PickupPlans> datas = new ArrayList<>();
    ImageView iv_head;
    TextView tv_pickup_point, tv_name;
    /**
     * Null until onServiceConnected runs, and set back to null on disconnect; every billing call
     * goes through it.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        // Binding is asynchronous, so mService is filled in later by onServiceConnected, not by
        // bindService itself.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
            }
        };
        // The explicit Play Store package is required, because Android 5.0 and later reject
        // implicit intents for binding services.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // BIND_AUTO_CREATE starts the billing service if it is not already running.
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        initView();
        getPickupPlans();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only while a connection is held, meaning mService is non-null.
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        listView = (ListView) getViewById(R.id.listView);
        adapter = new PickupPlansAdapter(this, datas);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        getViewByIdToClick(R.id.btn_choose_pay);
        iv_head = (ImageView) getViewById(R.id.iv_head);
        tv_pickup_point = (TextView) getViewById(R.id.tv_pickup_point);
        tv_name = (TextView) getViewById(R.id.tv_name);
        getViewByIdToClick(R.id.ll_transaction_history);
        getViewByIdToClick(R.id.tv_question);
        getViewByIdToClick(R.id.tv_service);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a logged-in user, both the header refresh and getMyPower are skipped.
        if (userInfo == null) {
            return;
        }

        getMyPower();

        // fit() waits until iv_head is measured and resizes the image to it; centerCrop then fills
        // the view.
        Picasso.with(this).load(userInfo.getPhoto())
                .transform(new CircleTransform(4, R.color.gray_999999)).fit().centerCrop().into(iv_head);
        tv_name.setText(userInfo.getNickname());
        // The result is the localized remaining-coins label, a colon, then the user's pickup point
        // value.
        tv_pickup_point.setText(getString(R.string.text_p_coins_surplus) + ":" + userInfo.getPickup_point());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter stores the selection; the buy button reads it back through getSelectItem to
        // pick the plan from datas.
        adapter.setSelectItem(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_service:
                openActivity(QA_Activity.class);
                break;
            case R.id.tv_question:
                PickupExplainDialog dialog = new PickupExplainDialog(this);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                break;
            case R.id.ll_transaction_history:
                openActivity(MyPaidOrderActivity.class);
                break;
            case R.id.btn_choose_pay:

                try {
                    // Billing API version 3 with product type "inapp" (a one-time product, not a
                    // subscription) and an empty developer payload. The plan's name is sent as the
                    // SKU, so it must match a product id configured for this app on Google Play.
                    Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
                            datas.get(adapter.getSelectItem()).getName(), "inapp", "");

                    System.out.println("****RESPONSE_CODE" + buyIntentBundle.getInt("RESPONSE_CODE"));
                    System.out.println("****RESPONSE_CODE" + buyIntentBundle.getString("INAPP_PURCHASE_DATA"));
                    // BUY_INTENT holds a PendingIntent; its IntentSender is started with request
                    // code 1001, which onActivityResult checks for. The three zeros are the
                    // fill-in mask, flag values and extra flags.
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    startIntentSenderForResult(pendingIntent.getIntentSender(),
                            1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                            Integer.valueOf(0));
                } catch (Exception e) {
                    // Any exception is only printed and no purchase starts. Examples are a
                    // RemoteException from the service, a NullPointerException while mService is
                    // not yet bound, or an index error when no plans have loaded.
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            // The response code is only logged; success is decided by resultCode below.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            System.out.print("*** onActivityResult responseCode" + responseCode);
            // The purchase data is a JSON order whose productId field is the purchased SKU; the
            // signature is read alongside it.
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // Only RESULT_OK is parsed; a cancelled purchase shows nothing.
            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    showToast("購買" + sku + "成功");
                } catch (JSONException e) {
                    // Purchase data that cannot be parsed, or that lacks productId, shows the
                    // failure toast.
                    showToast("購買失敗");
                    e.printStackTrace();
                }
            }
        } else if (requestCode != 1001) {
            // Any other request code that returns with RESULT_OK closes this screen.
            if (resultCode == RESULT_OK) {
                finish();
            }
        }

    }

    /**
     * 获取充值方案
     */
    private void getPickupPlans() {
        MyMultipartEntity params = new MyMultipartEntity();
        new HttpUtil().send("https://app.example/index.php/api_pay/getPickupPlans", params, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jobj = new JSONObject(result);
                    if (jobj.getInt("code") == 1) {
                        // Same Gson and TypeToken pattern as elsewhere; the parsed PickupPlans
                        // items are appended to the list the adapter displays.
                        datas.addAll((Collection<? extends PickupPlans>) gson.fromJson(jobj.getString("data"), new TypeToken<List<PickupPlans>>() {
                        }.getType()));
                        adapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // A failed request is ignored, and the plan list stays empty.
            @Override
            public void onFailure(String error) {

            }
        });


    }


}
