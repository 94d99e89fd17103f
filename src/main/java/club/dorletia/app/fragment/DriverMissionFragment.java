/*
 * Shows my driver-side missions in an expandable list whose rows live in datas, a list shared with
 * DriverMissionListAdapter. getMyDriverMission fetches a page from the server, sorted by the
 * sort_mission preference, and either replaces or extends datas. Pull-to-refresh, the retry layout
 * and the refresh broadcast all reload from offset 0, while load-more continues from the current
 * row count. Cancelling a row posts cancelMission, removes the row and sends "refresh", which this
 * fragment's own RefreshReceiver also hears, so the list then reloads in full.
 */
package club.dorletia.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import club.dorletia.app.R;
import club.dorletia.app.adapter.DriverMissionListAdapter;
import club.dorletia.app.bean.ActivityInfo;
import club.dorletia.app.utils.HttpUtil;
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

/**
 * Driver twin of PassengerMissionFragment: my driver-side missions (offers I posted, passenger
 * requests I joined) with pull-to-refresh, load-more and cancel. Row type "active" is a driver
 * mission (mission_type 2), anything else a joined passenger mission (1).
 */
public class DriverMissionFragment extends BaseFragment {

    ExpandableListView list;
    DriverMissionListAdapter adapter;
    /**
     * This is the same list instance the adapter reads, so every add, remove or clear here must be
     * followed by notifyDataSetChanged.
     */
    List<ActivityInfo> datas = new ArrayList<>();
    /**
     * Registered in onActivityCreated and unregistered in onDestroy; the two calls must stay
     * paired.
     */
    RefreshReceiver refreshReceiver = new RefreshReceiver();
    RefreshLayout refreshLayout;
    LoadingStateLayout loadingStateLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_driver_mission, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        getMyDriverMission(0);
        IntentFilter intentFilter = new IntentFilter("refresh");
        // Android 13 and later take an export flag. RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out, while this app's own "refresh" still arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(refreshReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(refreshReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        mContext.unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        super.initView();
        list = (ExpandableListView) getViewById(R.id.ep_list_m_d);
        loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.lsl_dm);
        // The layout is shown from the start so an empty page shows a state at once;
        // getMyDriverMission then sets its exact mode.
        loadingStateLayout.setVisibility(View.VISIBLE);
        adapter = new DriverMissionListAdapter(mContext, datas);
        adapter.setOnDMissionItemListener(new DriverMissionListAdapter.OnDMissionItemListener() {
            @Override
            public void onCancel(int position, String m_id, String m_member_id) {
                cancelMission(position, m_id, m_member_id);
            }

            @Override
            public void onComfirm(int position, String m_id, String m_member_id) {
                // never called by DriverMissionListAdapter
            }
        });
        list.setAdapter(adapter);
        // Removes the default expand arrow.
        list.setGroupIndicator(null);
        refreshLayout = (RefreshLayout) getViewById(R.id.refreshLayout_m_d);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getMyDriverMission(0);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // The offset is the number of rows already held; for example, 20 loaded rows ask
                // for rows from start 20.
                getMyDriverMission(datas.size());
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The loading layout doubles as a retry button: tapping it reloads from offset 0, or only
        // shows a toast when offline.
        if (v.getId() == R.id.lsl_dm) {
            if (!isNetworkConnected()) {
                showToast(R.string.toast_network_fail);
            } else {
                getMyDriverMission(0);
            }
        }
    }

    /**
     * start is a row offset: 0 replaces the list, any other value appends. The order comes from
     * the "sort_mission" preference (default 6, newest first), as on the passenger page.
     */
    public void getMyDriverMission(final int start) {
        // Maps the preference to order and by parts: 1 gives gender M, 2 gender F, 3 dist DESC, 4
        // dist ASC, 5 addtime ASC and 6 addtime DESC. Any other value sends neither part. For
        // example, 4 yields order=dist and by=ASC.
        int sort_mission = PreferenceUtils.getInt("sort_mission", 6);
        MyMultipartEntity multipartEntity = new MyMultipartEntity();
        multipartEntity.addPart("start", start);
        // The page size comes from mCount in BaseFragment and is also used in the short-page test
        // below.
        multipartEntity.addPart("numbers", mCount);
        if (sort_mission == 1 || sort_mission == 2) {
            multipartEntity.addPart("order", "gender");
            multipartEntity.addPart("by", sort_mission == 1 ? "M" : "F");
        } else if (sort_mission == 3 || sort_mission == 4) {
            multipartEntity.addPart("order", "dist");
            multipartEntity.addPart("by", sort_mission == 3 ? "DESC" : "ASC");
        } else if (sort_mission == 5 || sort_mission == 6) {
            multipartEntity.addPart("order", "addtime");
            multipartEntity.addPart("by", sort_mission == 5 ? "ASC" : "DESC");
        }
        new HttpUtil().send("https://api.rideshare.example/index.php/api_mission/getMyDriverMission", multipartEntity, null, new OnHttpLoadListener() {
            @Override
            public void onStart() {
                super.onStart();
                loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
            }

            @Override
            public void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    // Code 1 is success; any other code carries a msg that is shown as a toast.
                    if (jsonObject.getInt("code") == 1) {
                        List<ActivityInfo> activities = new Gson().fromJson(jsonObject.getString("data"), new TypeToken<List<ActivityInfo>>() {
                        }.getType());
                        // A reload collapses the groups before clearing, so expanded positions
                        // don't carry over to the new rows at those indexes.
                        if (start == 0) {
                            collapseAll();
                            datas.clear();
                        }
                        if (activities != null && activities.size() > 0) {
                            datas.addAll(activities);
                            if (activities.size() < mCount) {
                                refreshLayout.finishRefresh();
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // After any successful response the layout shows NODATA for an empty list
                        // and hides itself otherwise. An empty page on load-more leaves the
                        // earlier rows in place.
                        loadingStateLayout.setErrorType(datas.size() == 0 ? LoadingStateLayout.NODATA : LoadingStateLayout.HIDE_LAYOUT);
                    } else {
                        showToast(jsonObject.getString("msg"));
                        // Failures keep the rows already shown; the state layout appears only over
                        // an empty list.
                        if (adapter.getGroupCount() == 0) {
                            loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
                        }
                    }
                } catch (Exception e) {
                    // Catches malformed JSON, a missing key or a Gson parse error, which is shown
                    // as a network error only when nothing is listed.
                    e.printStackTrace();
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
                // Ends both animations, since either a refresh or a load-more may have started
                // this request.
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Collapses every group by index. It is called before rows are cleared or removed, so the
     * expansion state stays aligned with the row positions.
     */
    private void collapseAll() {
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            list.collapseGroup(i);
        }
    }

    private void cancelMission(final int index, String m_id, String mission_member) {
        MyMultipartEntity multipartEntity = new MyMultipartEntity();
        // Type "active" marks a driver mission and sends mission_type 2; any other type sends 1.
        // The raw type is sent as well.
        multipartEntity.addPart("mission_type", datas.get(index).getType().equals("active") ? 2 : 1);
        multipartEntity.addPart("type", datas.get(index).getType());
        multipartEntity.addPart("m_id", m_id);
        multipartEntity.addPart("mission_member", mission_member);
        new HttpUtil().send("https://api.rideshare.example/index.php/api_mission/cancelMission", multipartEntity, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    if (jsonObject.getInt("code") == 1) {
                        collapseAll();
                        // index is the position the adapter passed at tap time; the row is dropped
                        // locally without refetching.
                        datas.remove(index);
                        adapter.notifyDataSetChanged();
                        Intent intent = new Intent();
                        intent.setAction("refresh");
                        // Every registered "refresh" receiver hears this, including this
                        // fragment's own, which then reloads the list from offset 0.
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

    /**
     * "refresh": with an "m_id" extra that row first takes the "status" extra (a number string),
     * then the list reloads.
     */
    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras are optional; without m_id no row changes and only the reload runs.
            String m_id = intent.getStringExtra("m_id");
            String status = intent.getStringExtra("status");
            if (!StringUtils.isEmpty(m_id)) {
                for (ActivityInfo info : datas) {
                    if (m_id.equals(info.getM_id())) {
                        // Only the first row with that m_id is updated, and status must be a
                        // number string for Integer.valueOf.
                        info.setStatus(Integer.valueOf(status));
                        break;
                    }
                }
            }
            // Starts the refresh animation and fires onRefresh, which reloads from offset 0.
            refreshLayout.autoRefresh();
        }
    }
}
