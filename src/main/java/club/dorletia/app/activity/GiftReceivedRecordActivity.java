/*
 * Lists the gifts the user has received, loaded page by page from the server with pull-to-refresh
 * and load-more. Each request sends a row offset and the page size mCount, and its JSON data array
 * is parsed into GiftRecord items held in the list that backs the adapter. A request with offset 0
 * replaces the rows, while later pages are appended. Tapping a row opens UserInfoActivity for that
 * record's member.
 */
package club.dorletia.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import club.dorletia.app.R;
import club.dorletia.app.adapter.GiftReceivedAdapter;
import club.dorletia.app.bean.GiftRecord;
import club.dorletia.app.utils.DialogUtil;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GiftReceivedRecordActivity extends BaseActivity implements  AdapterView.OnItemClickListener {


    /**
     * The adapter is backed by data itself, so rows change by editing that list and calling
     * notifyDataSetChanged.
     */
    GiftReceivedAdapter adapter;
    ListView listView;
    List<GiftRecord> data = new ArrayList<>();
    RefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_received_record);
        initView();

        // The loading dialog opened here is closed in stopRefreshOrLoad when the request finishes.
        DialogUtil.showLoadingDialog(this);
        getReceiveGiftRecord(0);
    }

    @Override
    protected void initView() {
        super.initView();

        listView = (ListView) getViewById(R.id.listView);

        adapter = new GiftReceivedAdapter(this, data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        refreshLayout = (RefreshLayout) getViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                //刷新数据
                getReceiveGiftRecord(0);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {

                // Load-more uses the current row count as the offset; with 20 rows loaded it asks
                // for start 20.
                getReceiveGiftRecord(data.size());
            }
        });
    }

    /**
     * 收到的禮物列表
     */
    private void getReceiveGiftRecord(final int start) {

        MyMultipartEntity params = new MyMultipartEntity();
        // start is the row offset and numbers is the page size, taken from mCount.
        params.addPart("start", start);

        params.addPart("numbers", mCount);

        HttpUtil httpUtil = new HttpUtil();

        httpUtil.send("https://api.service.example/index.php/api_me/getReceiveGiftRecord", params,null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 1) {


                        Gson gson = new Gson();
                        List<GiftRecord> list = gson.fromJson(object.getString("data"),
                                new TypeToken<List<GiftRecord>>() {
                                }.getType());

                        // An offset of 0 means a reload, so old rows are dropped before the new
                        // page is added.
                        if (start == 0){
                            data.clear();
                        }

                        if (list != null && list.size() > 0) {
                            data.addAll(list);
                            // A page shorter than mCount, for example 7 rows when mCount is 20,
                            // counts as the last one, and the refresh indicator is stopped here.
                            if (list.size() < mCount) {
                                refreshLayout.finishRefresh();
                            }
                        }
                        if (data.size() != 0) {
                            adapter.notifyDataSetChanged();
                        }
                    }else {
                        // For a non-success code, an empty list stays silent, while a list that
                        // already has rows shows the server's message.
                        if (adapter.getCount()==0){

                            data.clear();
                        }else {
                            showToast(object.getString("msg"));
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {
                // A network failure shows a toast; the indicators are still stopped in onFinished.
                showToast(R.string.toast_network_fail);
            }

            @Override
            public void onFinished() {
                super.onFinished();

                if (start == 0){
                    data.clear();
                    adapter.notifyDataSetChanged();
                }
                // Runs for both success and failure. It closes the loading dialog and both
                // refresh and load-more indicators.
                stopRefreshOrLoad();
            }
        });
    }
    private void stopRefreshOrLoad() {
        DialogUtil.closeLoadingDialog();
        refreshLayout.finishLoadmore();
        refreshLayout.finishRefresh();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Nothing adds a header to listView here, so position indexes data directly.
        Intent intent= new Intent(this,UserInfoActivity.class);
        intent.putExtra("member_id",data.get(position).getMember_id());
        startActivity(intent);
    }
}
