/*
 * Shows the user's past missions in an expandable list with pull-to-refresh and load-more paging.
 * The first load and each refresh call myHistoryMission with start 0, while load-more passes the
 * number of rows already held as the offset, with mCount sent as the page size. A page at start 0
 * collapses the groups and replaces datas, and later pages append to it. After every request
 * onFinished closes the loading dialog and ends both the refresh and the load-more indicators.
 */
package club.dorletia.app.activity;

import android.os.Bundle;
import android.widget.ExpandableListView;

import club.dorletia.app.R;
import club.dorletia.app.adapter.MyRouteListAdapter;
import club.dorletia.app.bean.ActivityInfo;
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

/**
 * 我的行程
 */
public class MyRouteActivity extends BaseActivity {

    ExpandableListView list;
    MyRouteListAdapter adapter;
    RefreshLayout refreshLayout;
    /**
     * Shared with the adapter; its size is also the offset for the next page.
     */
    List<ActivityInfo> datas = new ArrayList<ActivityInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_route);

        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        list = getViewById(R.id.listView);
        refreshLayout = getViewById(R.id.refreshLayout);

        adapter = new MyRouteListAdapter(this, datas);
        list.setAdapter(adapter);
        // Null removes the default expand arrow from each group.
        list.setGroupIndicator(null);

        // Closed again in stopRefreshOrLoad, which onFinished calls after the request.
        DialogUtil.showLoadingDialog(this);
        myHistoryMission(0);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                myHistoryMission(0);
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // The offset is the count already loaded, e.g. with 20 rows held the next request
                // sends start 20.
                myHistoryMission(datas.size());
            }
        });
    }

    private void myHistoryMission(final int start) {
        MyMultipartEntity entity = new MyMultipartEntity();
        // start is the offset and numbers the page length sent to the server.
        entity.addPart("start", start);
        entity.addPart("numbers", mCount);

        new HttpUtil().send("https://app.service.example/index.php/api_me/myHistoryMission", entity, null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);

                    if (jsonObject.getInt("code") == 1) { //请求数据成功
                        List<ActivityInfo> pageData = new Gson().fromJson(jsonObject.getString("data"), new TypeToken<List<ActivityInfo>>() {
                        }.getType());

                        // 把之前展开过的全部收起
                        if (start == 0) {
                            // Groups are collapsed before the clear so that old expansion state
                            // does not stay on new rows at the same positions.
                            int count = adapter.getGroupCount();
                            for (int i = 0; i < count; i++) {
                                list.collapseGroup(i);
                            }
                            datas.clear();
                        }

                        if (pageData != null && pageData.size() > 0) {
                            datas.addAll(pageData);
                            // A page shorter than mCount, e.g. 7 rows when mCount is 10, calls
                            // finishRefresh.
                            if (pageData.size() < mCount) refreshLayout.finishRefresh();
                        }

                        // The adapter is only notified when at least one row is held.
                        if (datas.size() != 0) adapter.notifyDataSetChanged();
                    } else {
                        // With no groups the reply is dropped silently; otherwise its msg is
                        // toasted.
                        if (adapter.getGroupCount() == 0)
                            datas.clear();
                        else
                            showToast(jsonObject.getString("msg"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {
                showToast(R.string.toast_network_fail);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // For start 0 this collapses every group, empties datas and redraws the adapter.
                if (start == 0) {
                    int count = adapter.getGroupCount();
                    for (int i = 0; i < count; i++) {
                        list.collapseGroup(i);
                    }
                    datas.clear();
                    adapter.notifyDataSetChanged();
                }

                stopRefreshOrLoad();
            }
        });
    }

    /**
     * Ends both pull indicators whatever started the request, so neither spinner stays on screen.
     */
    private void stopRefreshOrLoad() {
        DialogUtil.closeLoadingDialog();
        refreshLayout.finishLoadmore();
        refreshLayout.finishRefresh();
    }
}
