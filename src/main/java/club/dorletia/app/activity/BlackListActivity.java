/*
 * Shows the user's block list as a paged ListView with pull-to-refresh and load-more. On create, a
 * loading dialog opens and the first page is requested from offset 0. A refresh also starts at 0,
 * while load-more uses the number of rows already held as the offset, with mCount rows per page.
 * Rows go into the shared data list that the adapter displays. The finish callback closes the
 * dialog and both refresh indicators.
 */
package club.dorletia.app.activity;

import android.os.Bundle;
import android.widget.ListView;

import club.dorletia.app.R;
import club.dorletia.app.adapter.BlackListAdapter;
import club.dorletia.app.bean.BlackList;
import club.dorletia.app.utils.DialogUtil;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BlackListActivity extends BaseActivity {
    ListView listView;
    /**
     * The adapter is given this same list, so any change to it must be followed by
     * notifyDataSetChanged before the ListView shows it.
     */
    List<BlackList> data = new ArrayList<>();
    BlackListAdapter adapter;
    RefreshLayout refreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        initView();

        DialogUtil.showLoadingDialog(this);
        myBlackList(0);
    }

    @Override
    protected void initView() {
        super.initView();
        listView = (ListView) getViewById(R.id.listView);
        adapter = new BlackListAdapter(this,data);
        listView.setAdapter(adapter);
        refreshLayout = (RefreshLayout)getViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                myBlackList(0);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The offset is the number of rows already loaded, so with 20 rows held, the next
                // request asks for start 20.
                myBlackList(data.size());
            }
        });


    }

    private void myBlackList(final int start){
        MyMultipartEntity mme = new MyMultipartEntity();
        // "start" is the row offset and "numbers" is the page size, taken from mCount.
        mme.addPart("start",start);
        mme.addPart("numbers",mCount);
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send("https://app.chat-service.example/index.php/api_me/myBlackList",mme,null,new OnHttpLoadListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    if(code == 1){
                        // The TypeToken keeps the generic List<BlackList> type, so Gson builds
                        // BlackList objects instead of generic maps.
                        Type type = new TypeToken<List<BlackList>>() {}.getType();
                        List<BlackList> blackLists = new Gson().fromJson(jsonObject.getString("data"), type);
                        // An offset of 0 means a fresh load, so the old rows are dropped before
                        // the new ones are added.
                        if(start == 0){
                            BlackListActivity.this.data.clear();
                        }
                        if(blackLists != null && blackLists.size() > 0){
                            BlackListActivity.this.data.addAll(blackLists);

                            if(blackLists.size() < mCount){
                                refreshLayout.finishRefresh();
                            }
                        }

                        if(BlackListActivity.this.data.size() !=0){
                            adapter.notifyDataSetChanged();
                        }
                    }else{
                        // When the server returns a code other than 1, a list that is already
                        // empty stays empty with no toast, while a list that has rows keeps them
                        // and shows the server's message.
                        if(adapter.getCount() == 0){
                            BlackListActivity.this.data.clear();
                        }else{
                            showToast(jsonObject.getString("msg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errMsg) {
                // A network failure only shows a toast, and the finish callback below still closes
                // the indicators.
                showToast(R.string.toast_network_fail);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                if(start == 0){
                    BlackListActivity.this.data.clear();
                    adapter.notifyDataSetChanged();
                }
                stopRefreshOrLoad();
            }
        });
    }

    /**
     * Both indicators are stopped because one request method serves both refresh and load-more,
     * and it doesn't record which gesture started it.
     */
    private void stopRefreshOrLoad(){
        DialogUtil.closeLoadingDialog();
        refreshLayout.finishLoadmore();
        refreshLayout.finishRefresh();
    }
}
