/*
 * Shows a pull-to-refresh, paged list of Guest entries from the myGuest endpoint, and opens
 * UserInfoActivity for a tapped row. myGuest(start) is the single loader: onCreate and refresh
 * pass 0, which replaces the list, while load-more passes the current list size as the offset so
 * the next page is appended. The adapter wraps the same data list, so each change to data appears
 * after notifyDataSetChanged. The onFinished callback closes the loading dialog and both the
 * refresh and load-more indicators.
 */
package club.dorletia.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import club.dorletia.app.R;
import club.dorletia.app.adapter.GuestAdapter;
import club.dorletia.app.bean.Guest;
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

public class WhoSeeMeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    ListView listView;
    /**
     * Backing list shared with GuestAdapter; row positions index straight into it.
     */
    List<Guest> data=new ArrayList<>();
    GuestAdapter adapter;

    RefreshLayout refreshLayout;//刷新

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_who_see_me);
        initView();
        // Closed again in stopRefreshOrLoad once the request finishes.
        DialogUtil.showLoadingDialog(this);
        myGuest(0);
    }

    @Override
    protected void initView() {
        super.initView();

        listView = getViewById(R.id.listView);
        adapter = new GuestAdapter(this,data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        refreshLayout = getViewById(R.id.refreshLayout);//刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                myGuest(0);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // The offset equals the rows already loaded; for example, 20 loaded rows ask the
                // server for rows from 20 on.
                myGuest(data.size());
            }
        });
    }

    private void myGuest(final int start){
        MyMultipartEntity params =new MyMultipartEntity();
        // start is the row offset and numbers is the page size, mCount.
        params.addPart("start",start);
        params.addPart("numbers",mCount);
        new HttpUtil().send("https://api.example/index.php/api_me/myGuest", params, null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if(json.getInt("code")==1){
                        // The data field holds a JSON array, which Gson parses into Guest objects.
                        List<Guest> pageData=new Gson().fromJson(json.getString("data"), new TypeToken<List<Guest>>(){}.getType());
                        if(start == 0){//起始为0
                            data.clear();
                        }
                        if (pageData != null && pageData.size() > 0) {
                            data.addAll(pageData);
                            // A page shorter than mCount is treated as the end of the list; for
                            // example, 7 rows when mCount is 10.
                            if (pageData.size() < mCount) {
                                refreshLayout.finishRefresh();
                            }
                        }
                        // The adapter is redrawn only when some rows remain.
                        if (data.size() != 0)
                            adapter.notifyDataSetChanged();
                    }else {
                        // For a code other than 1, the server's msg is shown only when rows are
                        // already listed; an empty list is just cleared.
                        if(adapter.getCount()==0){
                            data.clear();
                        }else {
                            showToast(json.getString("msg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(adapter.getCount() ==0){
                    }
                }
            }

            @Override
            public void onFailure(String err) {
                showToast(R.string.toast_network_fail);
                if(adapter.getCount() ==0){
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                if(start == 0){
                    data.clear();//起始为0
                    adapter.notifyDataSetChanged();
                }
                // Stops both indicators whichever gesture started the request.
                stopRefreshOrLoad();
            }
        });
    }

    private void stopRefreshOrLoad(){
        DialogUtil.closeLoadingDialog();
        refreshLayout.finishLoadmore();//加载完成
        refreshLayout.finishRefresh();//刷新完成
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(this,UserInfoActivity.class);
        // Position i maps directly into data because the adapter wraps that same list.
        intent.putExtra("member_id",data.get(i).getMember_id());
        startActivity(intent);
    }
}
