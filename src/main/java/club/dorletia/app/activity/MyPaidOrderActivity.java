/*
 * Lists the user's paid orders in a ListView. onCreate wires a PaidOrderAdapter to the data list
 * and then fetches the orders once. On code 1 the decoded "data" array is appended to that list
 * and the adapter redraws; any other code toasts the server's msg.
 */
package club.dorletia.app.activity;

import android.os.Bundle;
import android.widget.ListView;

import club.dorletia.app.R;
import club.dorletia.app.adapter.PaidOrderAdapter;
import club.dorletia.app.bean.Orders;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的订单
 */
public class MyPaidOrderActivity extends BaseActivity {

    ListView listView;
    PaidOrderAdapter adapter;
    /**
     * The adapter holds this same list, so addAll followed by notifyDataSetChanged is how fetched
     * rows appear.
     */
    List<Orders> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_paid_order);

        initView();
        getMyPaidOrder();
    }

    @Override
    protected void initView() {
        super.initView();

        listView = getViewById(R.id.listView);
        adapter = new PaidOrderAdapter(this, data);
        listView.setAdapter(adapter);
    }

    // 查看我的订单
    private void getMyPaidOrder() {
        MyMultipartEntity entity = new MyMultipartEntity();

        new HttpUtil().send("https://app.service.example/index.php/api_pay/getMyPaidOrder", entity, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code") == 1) {
                        // Gson needs the TypeToken to build a List<Orders>, because a generic list
                        // type can't be passed as a plain class. Rows are appended, not replaced,
                        // and the list starts empty with one fetch per onCreate.
                        data.addAll(gson.<List<Orders>>fromJson(jsonObject.getString("data"), new TypeToken<List<Orders>>() {
                        }.getType()));
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {

            }
        });
    }
}
