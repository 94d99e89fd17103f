/*
 * Shows the driver list: a paged, expandable list of activities fetched from the server, where
 * pull-to-refresh reloads from offset 0 and load-more fetches from the current list size. An
 * optional Filter, restored from preferences at start or delivered by a "filter_driver" broadcast,
 * adds sex, a time window and route coordinates to each request. Accepting or cancelling a mission
 * posts to the server, drops that row locally and broadcasts "refresh", which this fragment's own
 * RefreshReceiver also receives, causing a full reload. initView must run before the first
 * request, since the response handlers use the list, adapter, filter bar and loading layout.
 */
package club.dorletia.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import club.dorletia.app.R;
import club.dorletia.app.adapter.DriverListAdapter;
import club.dorletia.app.bean.ActivityInfo;
import club.dorletia.app.bean.Filter;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.JsonBeanUitls;
import club.dorletia.app.utils.LogUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.utils.PreferenceUtils;
import club.dorletia.app.utils.StringUtils;
import club.dorletia.app.view.LoadingStateLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DriverFragment extends BaseFragment {

    RefreshLayout refreshLayout;
    ExpandableListView ep_list;
    LoadingStateLayout loadingStateLayout;
    DriverListAdapter adapter;
    LinearLayout ll_filter;
    /**
     * The adapter holds this same list, so every change here is followed by notifyDataSetChanged.
     */
    List<ActivityInfo> datas = new ArrayList<>();
    /**
     * Registered in onActivityCreated and unregistered in onDestroy.
     */
    RefreshReceiver refreshReceiver = new RefreshReceiver();
    /**
     * Null means requests carry no filter fields.
     */
    Filter filter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_driver, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come before getDriverMainPage, whose callbacks use the views and adapter set up
        // here.
        initView();
        // The flag defaults to true, meaning the filter is closed; only a stored false makes the
        // saved filter JSON load.
        if (!PreferenceUtils.getBoolean("cloose_filter_driver", true)) {
            filter = JsonBeanUitls.json2bean(PreferenceUtils.getString("filter_driver"), Filter.class);
        }
        getDriverMainPage(0);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refresh");
        intentFilter.addAction("filter_driver");
        // Both actions end in refreshLayout.autoRefresh() inside the receiver.
        mContext.registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        mContext.unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        super.initView();
        refreshLayout = (RefreshLayout) getViewById(R.id.refreshLayout_driver);
        ep_list = getViewById(R.id.ep_list_d);
        adapter = new DriverListAdapter(mContext, datas);
        loadingStateLayout = getViewByIdToClick(R.id.lsl_d);
        // Hidden until a request sets a loading, empty or error state.
        loadingStateLayout.setVisibility(View.GONE);
        adapter.setAcceptMissionListener(new DriverListAdapter.AcceptMissionListener() {
            @Override
            public void acceptMission(int position, String m_id, String mission_member) {
                // Row buttons only report position and ids; the network calls stay in this
                // fragment.
                DriverFragment.this.acceptMission(position, m_id, mission_member);
            }

            @Override
            public void onCancel(int position, String m_id, String mission_member) {
                DriverFragment.this.cancelMission(position, m_id, mission_member);
            }
        });
        ep_list.setAdapter(adapter);
        ep_list.setGroupIndicator(null);
        ep_list.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {

            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Re-opens the once-per-refresh gate for the server's no-data message.
                PreferenceUtils.setBoolean("show_driverlist_nodata",true);
                getDriverMainPage(0);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // The offset is the number of items already held, e.g. 30 loaded gives start = 30.
                getDriverMainPage(datas.size());
            }
        });
        ll_filter = getViewById(R.id.ll_filter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Tapping the loading or error layout retries the first page, but only when a network is
        // available.
        if (v.getId() == R.id.lsl_d) {
            if (!isNetworkConnected()) {
                showToast(R.string.toast_network_fail);
            } else {
                getDriverMainPage(0);
            }
        }
    }

    public void getDriverMainPage(int start) {
        MyMultipartEntity myMultipartEntity = new MyMultipartEntity();
        myMultipartEntity.addPart("start", start);
        myMultipartEntity.addPart("numbers", mCount);
        if (filter != null) {
            myMultipartEntity.addPart("sex", filter.getSex());
            myMultipartEntity.addPart("earliest", filter.getEarliest());
            myMultipartEntity.addPart("latest", filter.getLatest());
            // The four route coordinates go together, and only when the origin longitude is
            // non-empty.
            if (!StringUtils.isEmpty(filter.getLocation_from_long())) {
                myMultipartEntity.addPart("location_from_long", filter.getLocation_from_long());
                myMultipartEntity.addPart("location_from_lat", filter.getLocation_from_lat());
                myMultipartEntity.addPart("location_to_long", filter.getLocation_to_long());
                myMultipartEntity.addPart("location_to_lat", filter.getLocation_to_lat());
            }
            // The filter bar is hidden while a filter is active.
            ll_filter.setVisibility(View.GONE);
        }

        new HttpUtil().send("https://app.carpool.example/index.php/api_activity/getDriverMainPage", myMultipartEntity, null, new OnHttpLoadListener() {
            @Override
            public void onStart() {
                super.onStart();
                loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
            }

            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    if (jsonObject.getInt("code") == 1) {
                        Gson gson = new Gson();
                        List<ActivityInfo> activityInfos = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<ActivityInfo>>() {
                                }.getType());
                        // A load from offset 0 replaces the list, so groups are collapsed and the
                        // old items cleared before merging.
                        if (start == 0) {
                            int groupCount = adapter.getGroupCount();
                            //收起所有组
                            for (int current = 0; current < groupCount; current++) {
                                // Collapsing first keeps no expanded group tied to a position that
                                // will soon hold another item.
                                ep_list.collapseGroup(current);
                            }
                            datas.clear();
                        }
                        // Drops incoming items whose m_id is already listed, so pages that shifted
                        // on the server do not show rows twice.
                        List<ActivityInfo> newInfos = removeDuplicate(datas, activityInfos);
                        if (newInfos != null && newInfos.size() > 0) {
                            datas.addAll(newInfos);
                            // A short page, e.g. 12 of 30, ends the refresh animation at once.
                            if (newInfos.size() < mCount) {
                                refreshLayout.finishRefresh();
                            }
                        }
                        // Nothing to show: the filter bar comes back and the loading layout is
                        // hidden.
                        if (datas.size() == 0) {//没有了
                            ll_filter.setVisibility(View.VISIBLE);
                            loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
                            loadingStateLayout.setVisibility(View.GONE);
                        } else {
                            ll_filter.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                            loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
                        }
                    } else {
                        // A non-1 code only changes state when nothing is listed; rows already
                        // shown stay.
                        if (adapter.getGroupCount() == 0) {
                            datas.clear();
                            // The server message is toasted once, then suppressed until the next
                            // pull-to-refresh sets the flag back to true.
                            if (PreferenceUtils.getBoolean("show_driverlist_nodata", true)) {
                                PreferenceUtils.setBoolean("show_driverlist_nodata", false);
                                showToast(jsonObject.getString("msg"));
                            }
                            loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A body that fails to parse shows the error state only when the list is
                    // empty.
                    if (adapter.getGroupCount() == 0) {
                        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                showToast(R.string.toast_network_fail);
                if (adapter.getGroupCount() == 0) {
                    loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                if (start == 0) {
                    int groupCount = adapter.getGroupCount();
                    //收起所有组
                    for (int current = 0; current < groupCount; current++) {
                        ep_list.collapseGroup(current);
                    }
                    datas.clear();
                    adapter.notifyDataSetChanged();
                }
                stopRefreshOrLoad();
            }
        });
    }


    private void stopRefreshOrLoad() {
        // Both animations are ended because the callback does not know whether a refresh or a
        // load-more started the request.
        refreshLayout.finishLoadmore();
        refreshLayout.finishRefresh();
    }

    /*
    去除重复
     */
    public List removeDuplicate(List<ActivityInfo> list1, List<ActivityInfo> list2) {
        // Each index of list2 whose m_id equals any m_id in list1 is recorded, in ascending order;
        // a null m_id in list2 would throw.
        List<Integer> duplicateIndexes = new ArrayList<>();
        for (int i = 0; i < list2.size(); i++) {
            for (int j = 0; j < list1.size(); j++) {
                if (list2.get(i).getM_id().equals(list1.get(j).getM_id())) {
                    duplicateIndexes.add(i);
                    LogUtil.print("重複");
                }
            }
        }
        int count = 0;
        for (int i = 0; i < duplicateIndexes.size(); i++) {// 重复次数=list2中与list1中元素相同个数
            // Each earlier removal shifts later items left by one, hence the offset: list2 ids
            // [a,b,c] with a and c in list1 gives indexes [0,2]; removing 0 leaves [b,c], then
            // 2-1=1 removes c, leaving [b].
            list2.remove(duplicateIndexes.get(i) - count);
            count++;
        }
        // list2 is changed in place and returned; list1 is not modified.
        return list2;
    }

    /*
     司機接單
     */
    private void acceptMission(int position, String m_id, String mission_member) {
        MyMultipartEntity myMultipartEntity = new MyMultipartEntity();
        // position must still point at the same item in datas when the response arrives, because
        // the row is removed by index.
        myMultipartEntity.addPart("mission_type", 2);//1乘客，2司機
        myMultipartEntity.addPart("m_id", m_id);//任務id
        myMultipartEntity.addPart("mission_member", mission_member);
        new HttpUtil().send("https://app.carpool.example/index.php/api_activity/acceptMission", myMultipartEntity, "", new OnHttpLoadListener() {

            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    if (jsonObject.getInt("code") == 1) {
                        int groupCount = adapter.getGroupCount();
                        //收起所有组
                        for (int current = 0; current < groupCount; current++) {
                            ep_list.collapseGroup(current);
                        }
                        datas.remove(position);
                        adapter.notifyDataSetChanged();
                        showToast(getString(R.string.text_accept_mission_success));
                        Intent intent = new Intent();
                        intent.setAction("refresh");
                        // Besides other listeners for "refresh", this fragment's own receiver gets
                        // it and reloads the whole list.
                        mContext.sendBroadcast(intent);
                    } else {
                        showToast(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                showToast(R.string.toast_network_fail);
            }
        });
    }

    /*
     司機取消接單
     */
    private void cancelMission(int position, String m_id, String mission_member) {
        MyMultipartEntity myMultipartEntity = new MyMultipartEntity();
        myMultipartEntity.addPart("mission_type", 2);//1乘客，2司機
        // Unlike acceptMission, no mission_member is sent and success shows no toast.
        myMultipartEntity.addPart("m_id", m_id);//任務id
        new HttpUtil().send("https://app.carpool.example/index.php/api_mission/cancelMission", myMultipartEntity, "", new OnHttpLoadListener() {

            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    if (jsonObject.getInt("code") == 1) {
                        int groupCount = adapter.getGroupCount();
                        //收起所有组
                        for (int current = 0; current < groupCount; current++) {
                            ep_list.collapseGroup(current);
                        }
                        datas.remove(position);
                        adapter.notifyDataSetChanged();
                        Intent intent = new Intent();
                        intent.setAction("refresh");
                        mContext.sendBroadcast(intent);
                    } else {
                        showToast(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                showToast(R.string.toast_network_fail);
            }
        });
    }

    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.print("司机大厅RefreshReceiver收到广播");
            // A "refresh" broadcast skips this block and only triggers the reload.
            if (intent.getAction().equals("filter_driver")) {
                // A true extra clears the filter; otherwise the Filter is taken from the extra.
                if (!intent.getBooleanExtra("cloose_filter_driver", false)) {
                    filter = (Filter) intent.getSerializableExtra("filter_driver");
                } else {
                    filter = null;
                }
            }
            // autoRefresh fires the onRefresh listener set in initView, so the list reloads from
            // offset 0 with the current filter.
            refreshLayout.autoRefresh();
        }
    }
}
