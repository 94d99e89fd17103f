/*
 * Lists the user's withdrawal records. The list view is bound to an adapter over the data field,
 * then one request made on creation fills that list. Because the adapter holds this same list
 * instance, the response handler adds to data and notifies the adapter rather than replacing the
 * list.
 */
package club.dorletia.app.activity;

import android.os.Bundle;
import android.widget.ListView;

import club.dorletia.app.R;
import club.dorletia.app.adapter.TurnOutRecordAdapter;
import club.dorletia.app.bean.TurnOutRecord;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TurnOutRecordActivity extends BaseActivity {
    ListView listView;
    /**
     * This list is shared with the adapter. Change its contents, never the reference, or the list
     * view stops reflecting it.
     */
    List<TurnOutRecord> data = new ArrayList<>();
    TurnOutRecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turn_out_record);
        initView();
        // initView must run before this request so that the adapter exists when the response
        // arrives.
        getWithdrawHistory();
    }

    @Override
    protected void initView() {
        super.initView();
        listView = (ListView) getViewById(R.id.listView);
        adapter = new TurnOutRecordAdapter(this, data);
        listView.setAdapter(adapter);
    }

    /**
     * 提现记录
     */
    private void getWithdrawHistory() {
        MyMultipartEntity entity = new MyMultipartEntity();
        new HttpUtil().send("https://api.app-service.example/index.php/api_me/getWithdrawHistory", entity, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Any code other than 1, a parse error, or a network failure leaves the list
                    // as it was.
                    if (code == 1) {
                        List<TurnOutRecord> list = gson.fromJson(jsonObject.getString("data"),
                                new TypeToken<List<TurnOutRecord>>() {
                                }.getType());
                        data.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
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
