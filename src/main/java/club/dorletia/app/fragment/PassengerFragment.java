/*
 * Loads pages of activities from the getPassengerMainPage endpoint into an expandable list, using
 * a start offset and a page size. The request can be narrowed by a filter restored from
 * preferences or received by broadcast. Pull-to-refresh and the retry view reload from offset 0,
 * while load-more asks from datas.size(). The datas list is shared with the adapter, so every
 * change to it is followed by notifyDataSetChanged. Accepting or cancelling a mission from the
 * adapter posts to the server, drops that row locally and broadcasts "refresh", which this
 * fragment's own receiver also catches and turns into a full reload.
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

import club.dorletia.app.R;
import club.dorletia.app.adapter.PassengerListAdapter;
import club.dorletia.app.bean.ActivityInfo;
import club.dorletia.app.bean.Filter;
import club.dorletia.app.utils.DialogUtil;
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

public class PassengerFragment extends BaseFragment {
    RefreshLayout refreshLayout;
    LoadingStateLayout loadingStateLayout;
    ExpandableListView ep_list;
    PassengerListAdapter adapter;
    /**
     * The same instance is handed to the adapter in initView. It is only cleared, appended to or
     * removed from, never replaced, so the adapter always sees the current rows.
     */
    List<ActivityInfo> datas = new ArrayList<>();
    /**
     * A null value means the request is sent without any filter fields.
     */
    Filter filter;
    /**
     * Created with the fragment, registered in onActivityCreated, and unregistered in onDestroy
     * before super runs.
     */
    RefreshReceiver refreshReceiver = new RefreshReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_passenger, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // The preference is read with a default of true, so the saved filter JSON is restored only
        // when the flag was explicitly stored as false.
        if (!PreferenceUtils.getBoolean("cloose_filter_passenger",true)) {
            filter = JsonBeanUitls.json2bean(PreferenceUtils.getString("filter_passenger"), Filter.class);
        }
        getPassengerMainPage(0);
        // This local IntentFilter shadows the Filter field of the same name; the field itself is
        // not touched here.
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh");
        filter.addAction("filter_passenger");
        mContext.registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void onDestroy() {
        mContext.unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        super.initView();
        refreshLayout= (RefreshLayout) getViewById(R.id.refreshLayout_pass);
        // The loading view doubles as a retry button: taps on it reach onClick under lsl_p.
        loadingStateLayout= (LoadingStateLayout)getViewByIdToClick(R.id.lsl_p);
        loadingStateLayout.setVisibility(View.VISIBLE);
        ep_list= (ExpandableListView) getViewById(R.id.ep_list_p);
        adapter = new PassengerListAdapter(mContext, datas);
        // Both callbacks pass the adapter position, which is used as an index into datas, together
        // with the server ids.
        adapter.setAcceptMissionListener(new PassengerListAdapter.AcceptMissionListener() {
            @Override
            public void acceptMission(int position, String mId, String memberId, String carId) {
                PassengerFragment.this.acceptMission(position, mId, memberId, carId);
            }

            @Override
            public void onCancel(int position, String mId, String member_id) {
                PassengerFragment.this.cancelMission(position, mId, member_id);
            }
        });
        ep_list.setAdapter(adapter);
        // A null indicator removes the default group arrow.
        ep_list.setGroupIndicator(null);
        ep_list.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getPassengerMainPage(0);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // The offset is the number of rows already held. For example, 20 rows loaded gives
                // start 20.
                getPassengerMainPage(datas.size());
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.lsl_p:
                // A retry is attempted only when a network connection is present; otherwise a
                // toast is shown.
                if (!isNetworkConnected()) {
                    showToast(R.string.toast_network_fail);
                    return;
                }
                getPassengerMainPage(0);
                break;
        }
    }
    /**
     * Sends start and numbers (mCount) as multipart fields. When a filter is set, sex and
     * starttime are always added and the two city fields only when non-empty. A start of 0
     * replaces the list, and any other start appends to it.
     */
    public void getPassengerMainPage(final int start) {
        MyMultipartEntity entity = new MyMultipartEntity();
        entity.addPart("start", start);
        entity.addPart("numbers", mCount);
        if (filter != null) {
            entity.addPart("sex", filter.getSex());
            entity.addPart("starttime", filter.getStarttime());
            if (!StringUtils.isEmpty(filter.getCity())) {
                entity.addPart("city", filter.getCity());
            }
            if (!StringUtils.isEmpty(filter.getCity2())) {
                entity.addPart("city2", filter.getCity2());
            }

        }
        new HttpUtil().send("https://api.example/index.php/api_activity/getPassengerMainPage", entity, null, new OnHttpLoadListener() {
            @Override
            public void onStart() {
                super.onStart();
                loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A code of 1 means success, with the rows in "data"; any other code carries a
                    // message in "msg".
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        Gson gson = new Gson();
                        List<ActivityInfo> activities = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<ActivityInfo>>() {
                        }.getType());
                        // Groups are collapsed before clearing so that an expanded state does not
                        // carry over to the new row at the same index.
                        if (start == 0) {
                            int count = adapter.getGroupCount();
                            for (int i = 0; i < count; i++) {
                                ep_list.collapseGroup(i);
                            }
                            datas.clear();
                        }
                        // Drops incoming rows whose m_id is already shown, so a page that overlaps
                        // earlier rows adds only the new ones.
                        List<ActivityInfo> tempData = removeDuplicate(datas, activities);
                        if (tempData != null&&tempData.size()>0) {
                            datas.addAll(tempData);
                            // A page shorter than mCount new rows ends the refresh indicator at
                            // this point.
                            if (tempData.size() < mCount) {
                                refreshLayout.finishRefresh();
                            }
                        }
                        if (datas.size() == 0) {
                            loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
                        } else {
                            adapter.notifyDataSetChanged();
                            loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
                        }
                    } else {
                        // On a non-success code, an empty list switches to the no-data view;
                        // otherwise the current rows stay and the server message is shown.
                        if (adapter.getGroupCount() == 0) {
                            datas.clear();
                            loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
                        } else {
                            showToast(jsonObject.getString("msg"));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure shows the error view only when nothing is displayed yet.
                    if (adapter.getGroupCount() == 0) {
                        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                showToast(R.string.toast_network_fail);
                if (adapter.getGroupCount() == 0) {
                    loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                if (start == 0) {
                    int count = adapter.getGroupCount();
                    for (int i = 0; i < count; i++) {
                        ep_list.collapseGroup(i);
                    }
                    datas.clear();
                    adapter.notifyDataSetChanged();
                }
                // Ends both the refresh and the load-more indicators on every outcome.
                stopRefreshOrLoad();
            }
        });
    }

    /**
     * Compares each row of list2 with every row of list1 by m_id, collects the matching list2
     * indices in ascending order, then removes them from list2 in place and returns that same
     * list. For example, list1 ids {a,b} and list2 ids {b,c,a} give indices [0,2]; removing 0,
     * then 2-1=1, leaves {c}.
     */
    public List removeDuplicate(List<ActivityInfo> list1, List<ActivityInfo> list2) {
        List<Integer> dupelicateIndex = new ArrayList<>();
        for (int i = 0; i < list2.size(); i++) {
            for (int j = 0; j < list1.size(); j++) {
                if (list2.get(i).getM_id().equals(list1.get(j).getM_id())) {
                    dupelicateIndex.add(i);
                    LogUtil.print("重複");
                }
            }
        }
            // each removal shifts the following indices down by one
            for (int i = 0, j = 0; i < dupelicateIndex.size(); i++,j++) {
                // The Integer is unboxed in the subtraction, so this calls remove(int) by index,
                // not remove(Object).
                list2.remove(dupelicateIndex.get(i)-j);
            }
        return list2;

    }

    private void stopRefreshOrLoad() {
            refreshLayout.finishLoadmore();
            refreshLayout.finishRefresh();

    }




    /**
     * 接受任务
     *
     * @param position
     * @param mId
     * @param memberId
     * @param carId
     */
    private void acceptMission(final int position, String mId, String memberId, String carId) {
        // mission_type 1 is sent with the activity id, the member and the car chosen in the
        // adapter.
        MyMultipartEntity entity = new MyMultipartEntity();
        entity.addPart("mission_type", 1);
        entity.addPart("m_id", mId);
        entity.addPart("mission_member", memberId);
        entity.addPart("car_id", carId);
        new HttpUtil().send("https://api.example/index.php/api_activity/acceptMission", entity, "", new OnHttpLoadListener() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        // All groups are collapsed before the row is removed, so no expanded state
                        // shifts onto the rows that move up.
                        for (int i = 0; i < adapter.getGroupCount(); i++) {
                            ep_list.collapseGroup(i);
                        }
                        // Removes by the adapter position, which assumes datas has not changed
                        // since the tap.
                        datas.remove(position);
                        adapter.notifyDataSetChanged();
                        showToast(getString(R.string.text_accept_mission_success));
                        Intent intent = new Intent();
                        // This broadcast also reaches this fragment's RefreshReceiver, which
                        // reloads the list from offset 0.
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
            public void onFailure(String error) {
                showToast(R.string.toast_network_fail);
            }
        });
    }

    /**
     * 取消任务
     *
     * @param position
     * @param mId
     * @param memberId
     */
    private void cancelMission(final int position, String mId, String memberId) {
        MyMultipartEntity entity = new MyMultipartEntity();
        entity.addPart("mission_type", 1);
        entity.addPart("m_id", mId);
        // The loading dialog opened here is closed in onFinished, on both success and failure.
        DialogUtil.showLoadingDialog(mContext);
        new HttpUtil().send("https://api.example/index.php/api_mission/cancelMission", entity, "", new OnHttpLoadListener() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        for (int i = 0; i < adapter.getGroupCount(); i++) {
                            ep_list.collapseGroup(i);
                        }
                        // The row is removed the same way as after an accepted mission, with
                        // groups collapsed first.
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
            public void onFailure(String error) {
                showToast(R.string.toast_network_fail);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                DialogUtil.closeLoadingDialog();
            }
        });
    }




    /**
     * For the "filter_passenger" action, the filter is taken from the extra, or cleared when the
     * close flag is true. The flag defaults to false here, unlike the preference default of true.
     * Every action, including "refresh", then starts a refresh.
     */
    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.print("乘客大厅RefreshReceiver收到广播");
            if (intent.getAction().equals("filter_passenger")) {
                if (!intent.getBooleanExtra("cloose_filter_passenger",false)) {
                    filter = (Filter) intent.getSerializableExtra("filter_passenger");
                } else {
                    filter = null;
                }

            }
            // autoRefresh runs the OnRefreshListener set in initView, which loads from offset 0
            // with the current filter.
            refreshLayout.autoRefresh();
        }
    }
}
