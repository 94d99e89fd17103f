/*
 * Shows the signed-in passenger's missions in an expandable list, loaded from the server one page
 * at a time and sorted by a saved preference. The same datas list is shared by the adapter, the
 * network callbacks and RefreshReceiver, and every change is followed by notifyDataSetChanged.
 * initView must run before the first getMyPassengerMission call because the callbacks use list,
 * adapter, refreshLayout and loadingStateLayout. Confirm and cancel actions post to the server and
 * then update one row in place. Local broadcasts keyed by m_id change a mission's status and open
 * RouteGoogleActivity for it.
 */
package club.dorletia.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import club.dorletia.app.R;
import club.dorletia.app.activity.RouteGoogleActivity;
import club.dorletia.app.adapter.PassengerMissionListAdapter;
import club.dorletia.app.bean.ActivityInfo;
import club.dorletia.app.utils.DialogUtil;
import club.dorletia.app.utils.HttpUtil;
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

public class PassengerMissionFragment extends BaseFragment {

    ExpandableListView list;
    PassengerMissionListAdapter adapter;
    /**
     * The adapter is built on this same list object, so code here changes it in place and never
     * replaces it.
     */
    List<ActivityInfo> datas = new ArrayList<>();
    /**
     * One receiver instance is created with the fragment, so the object registered in
     * onActivityCreated is the same one unregistered in onDestroy.
     */
    RefreshReceiver refreshReceiver = new RefreshReceiver();
    RefreshLayout refreshLayout;
    LoadingStateLayout loadingStateLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_passenger_mission,null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // The first page is requested before the receiver is registered, so broadcasts sent before
        // this point are not seen.
        getMyPassengerMission(0);
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("refresh");
        intentFilter.addAction("mission_finish");
        intentFilter.addAction("mission_start");
        intentFilter.addAction("finish_comfirm");
        intentFilter.addAction("start_comfirm");
        // Priority only matters for ordered broadcasts: receivers with a higher priority get them
        // first, and abortBroadcast below keeps them from reaching lower ones.
        intentFilter.setPriority(3);
        // On API 33 and later, the flag keeps broadcasts from other apps out of this receiver.
        // Older versions have no such flag and use the plain overload.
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

        list = (ExpandableListView) getViewById(R.id.ep_list_m_p);
        // Taps on the loading layout reach onClick, where lsl_pm retries the first page after an
        // empty or error state.
        loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.lsl_pm);
        // Shown before the first response so the loading, empty or error state is visible instead
        // of a blank list.
        loadingStateLayout.setVisibility(View.VISIBLE);
        adapter = new PassengerMissionListAdapter(mContext,datas);
        // The adapter passes the group position. confirmMission and cancelMission use it as an
        // index into datas.
        adapter.setOnPMissionItemListener(new PassengerMissionListAdapter.OnPMissionItemListener() {
            @Override
            public void onCancel(int position,String m_id, String mission_member) {
                cancelMission(position, m_id, mission_member);
            }

            @Override
            public void onComfirm(int position,String m_id, String mission_member) {
                // Cancel runs at once, but confirm waits until the user accepts this dialog.
                DialogUtil.showCommonDialog(mContext, getString(R.string.dialog_comfirm_task), new DialogUtil.OnYesListener() {
                    @Override
                    public void onYes() {
                        confirmMission(position,m_id,mission_member);
                    }
                });
            }
        });
        list.setAdapter(adapter);
        // Removes the default expand arrow from each group row.
        list.setGroupIndicator(null);
        refreshLayout = (RefreshLayout) getViewById(R.id.refreshLayout_m_p);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getMyPassengerMission(0);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // The offset is the number of rows held so far. With 20 rows loaded, the next
                // request asks from start=20.
                getMyPassengerMission(datas.size());
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.lsl_pm:
                // When offline, only a toast is shown and the current loading state stays as it
                // is.
                if (!isNetworkConnected()){
                    showToast(R.string.toast_network_fail);
                    break;
                }else {
                    getMyPassengerMission(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a multipart form from the start offset, the page size mCount and the saved sort,
     * posts it, and fills datas from the reply. A start of 0 means a fresh first page that
     * replaces the list; any other value appends.
     */
    public void getMyPassengerMission(final int start){
        // With no saved choice, 6 is used, which asks for newest addtime first. A stored value
        // outside 1-6 adds no order or by fields, so the server's default order applies.
        int sort_mission = PreferenceUtils.getInt("sort_mission", 6);
        MyMultipartEntity multipartEntity=new MyMultipartEntity();
        multipartEntity.addPart("start", start);
        multipartEntity.addPart("numbers", mCount);
        // sort order chosen by the user (1-6)
        if (sort_mission == 1) {
            multipartEntity.addPart("order", "gender");
            multipartEntity.addPart("by", "M");
        } else if (sort_mission == 2) {
            multipartEntity.addPart("order", "gender");
            multipartEntity.addPart("by", "F");
        } else if (sort_mission == 3) {
            multipartEntity.addPart("order", "dist");
            multipartEntity.addPart("by", "DESC");
        } else if (sort_mission == 4) {
            multipartEntity.addPart("order", "dist");
            multipartEntity.addPart("by", "ASC");
        } else if (sort_mission == 5) {
            multipartEntity.addPart("order", "addtime");
            multipartEntity.addPart("by", "ASC");
        } else if (sort_mission == 6) {
            multipartEntity.addPart("order", "addtime");
            multipartEntity.addPart("by", "DESC");
        }
        new HttpUtil().send("https://api.rideshare.example/index.php/api_mission/getMyPassengerMission", multipartEntity, null, new OnHttpLoadListener() {
            @Override
            public void onStart() {
                super.onStart();
                // Each request, whether refresh or load-more, first puts the layout into its
                // loading state.
                loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);

            }

            @Override
            public void onSuccess(String t) {

                try {
                    // The reply is expected to hold an int code, a data array when code is 1, and
                    // a msg string otherwise.
                    JSONObject jsonObject=new JSONObject(t);
                    int code=jsonObject.getInt("code");
                    if (code==1){
                        Gson gson=new Gson();
                        // data is read as a JSON string and mapped by Gson onto a list of
                        // ActivityInfo. A null or empty array adds nothing.
                        List<ActivityInfo> activities=gson.fromJson(jsonObject.getString("data"), new TypeToken<List<ActivityInfo>>(){}.getType());

                        // Groups are collapsed before the list is cleared so that expansion state
                        // kept by position does not carry over to new rows at the same positions.
                        if(start==0){
                            int groupCount = adapter.getGroupCount();
                            for(int i=0;i<groupCount;i++){
                                list.collapseGroup(i);
                            }
                            datas.clear();
                        }

                        if(activities!=null&&activities.size()>0){
                            datas.addAll(activities);
                            // A short page means there is nothing more to load. For example, with
                            // mCount 10 and 7 rows returned, finishRefresh is called here.
                            if (activities.size()<mCount){
                                refreshLayout.finishRefresh();
                            }
                        }
                        // NODATA appears only when nothing at all is held. Otherwise the adapter
                        // is told about the added rows and the state overlay is hidden.
                        if (datas.size() == 0) {
                            loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
                        } else {
                            adapter.notifyDataSetChanged();
                            loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
                        }
                    }else {
                        showToast(jsonObject.getString("msg"));
                        // On a non-1 code the server message is shown. Rows already on screen are
                        // kept on a load-more; a refresh has cleared them in onFinished.
                        if (adapter.getGroupCount() == 0) {
                            datas.clear();
                            loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure or a missing field lands here. Rows already shown stay, and
                    // the error layout appears only when the list is empty.
                    if (adapter.getGroupCount() == 0) {
                        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                showToast(R.string.toast_network_fail);
                // As with a bad reply, a network failure replaces the list with the error layout
                // only when no rows are on screen.
                if (adapter.getGroupCount() == 0) {
                    loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                if(start==0){
                    int groupCount = adapter.getGroupCount();
                    for(int i=0;i<groupCount;i++){
                        list.collapseGroup(i);
                    }
                    datas.clear();
                    adapter.notifyDataSetChanged();
                }
                // Runs after success or failure, so the refresh and load-more spinners are stopped
                // on every outcome.
                stopRefreshOrLoad();
            }
        });

    }

    /**
     * Both are finished because the caller does not know whether a pull-to-refresh or a load-more
     * started the request.
     */
    private void stopRefreshOrLoad() {
        refreshLayout.finishLoadmore();
        refreshLayout.finishRefresh();
    }

    private void confirmMission(final int index, String m_id, String mission_member) {
        MyMultipartEntity multipartEntity=new MyMultipartEntity();
        // A mission of type "active" is sent as mission_type 1, and any other type as 2. The index
        // is read while the request is built, not when the reply arrives.
        multipartEntity.addPart("mission_type", datas.get(index).getType().equals("active")?1:2);
        multipartEntity.addPart("m_id", m_id);
        multipartEntity.addPart("mission_member", mission_member);
        new HttpUtil().send("https://api.rideshare.example/index.php/api_mission/confirmMission", multipartEntity, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String t) {
                try {
                    JSONObject jsonObject=new JSONObject(t);
                    int code=jsonObject.getInt("code");
                    if (code==1){
                        // On success, only the local row is moved to status 2 and redrawn. No
                        // reload is made.
                        datas.get(index).setStatus(2);
                        adapter.notifyDataSetChanged();
                    }else {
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

    private void cancelMission(final int index, String m_id, String mission_member) {

        MyMultipartEntity multipartEntity=new MyMultipartEntity();
        multipartEntity.addPart("mission_type", datas.get(index).getType().equals("active")?1:2);
        multipartEntity.addPart("type", datas.get(index).getType());
        multipartEntity.addPart("m_id", m_id);
        multipartEntity.addPart("mission_member", mission_member);
        new HttpUtil().send("https://api.rideshare.example/index.php/api_mission/cancelMission", multipartEntity, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String t) {
                try {
                    JSONObject jsonObject=new JSONObject(t);
                    int code=jsonObject.getInt("code");
                    if (code==1){
                        // Groups are collapsed before the row is removed. Removal shifts every
                        // later row down by one; for example, removing index 2 of 5 moves the old
                        // row 3 to 2. Collapsing keeps the expanded state from landing on a
                        // different mission.
                        int groupCount = adapter.getGroupCount();
                        for(int i=0;i<groupCount;i++){
                            list.collapseGroup(i);
                        }
                        datas.remove(index);
                        adapter.notifyDataSetChanged();
                        // Receivers registered for "refresh" are told to reload, and that includes
                        // this fragment's own RefreshReceiver.
                        Intent intent=new Intent();
                        intent.setAction("refresh");
                        mContext.sendBroadcast(intent);
                    }else {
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
     * Handles local mission broadcasts by m_id. mission_finish sets a row to status 3 and
     * mission_start sets it to 4, both opening the route screen at once. finish_comfirm sets
     * status 4 and start_comfirm sets status 2, both waiting for the list first and asking the
     * route screen to show its confirm view. Any other action (registered here, that means
     * "refresh") takes a status from the extras and then reloads.
     */
    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.print("乘客任务RefreshReceiver收到广播");

            if(intent.getAction().equals("mission_finish")){
                for(int i=0;i<datas.size();i++){
                    if(datas.get(i).getM_id().equals(intent.getStringExtra("m_id"))){
                        datas.get(i).setStatus(3);
                        Intent routeIntent = new Intent(mContext, RouteGoogleActivity.class);
                        routeIntent.putExtra("data", datas.get(i));
                        routeIntent.putExtra("mission_type",datas.get(i).getType().equals("active")?1:2);
                        mContext.startActivity(routeIntent);
                        // abortBroadcast is called only when a matching mission was found, and it
                        // has effect only when the broadcast was sent as ordered.
                        abortBroadcast();
                        break;
                    }
                }
            }else if(intent.getAction().equals("mission_start")){
                for(int i=0;i<datas.size();i++){
                    if(datas.get(i).getM_id().equals(intent.getStringExtra("m_id"))){
                        datas.get(i).setStatus(4);
                        Intent routeIntent = new Intent(mContext, RouteGoogleActivity.class);
                        routeIntent.putExtra("data", datas.get(i));
                        routeIntent.putExtra("mission_type",datas.get(i).getType().equals("active")?1:2);
                        mContext.startActivity(routeIntent);
                        abortBroadcast();
                        break;
                    }
                }
            }else if(intent.getAction().equals("finish_comfirm")){
                // onReceive runs on the main thread here, so this Handler posts back onto the main
                // looper.
                final Handler handler=new Handler();
                // retry every second until the mission list has been loaded
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // While no missions are loaded, the runnable re-posts itself every 1000
                        // ms. Once rows exist it scans them one time; if no m_id matches, nothing
                        // is opened and the polling ends.
                        if(datas==null||datas.size()==0){
                            handler.postDelayed(this,1000);
                        }else {
                            handler.removeCallbacks(this);
                            for(int i=0;i<datas.size();i++){
                                if(datas.get(i).getM_id().equals(intent.getStringExtra("m_id"))){
                                    datas.get(i).setStatus(4);
                                    Intent routeIntent = new Intent(mContext, RouteGoogleActivity.class);
                                    routeIntent.putExtra("data", datas.get(i));
                                    routeIntent.putExtra("showComfirm",true);
                                    // This is the same mapping as elsewhere, written the other way
                                    // round: "active" becomes 1 and every other type becomes 2.
                                    routeIntent.putExtra("mission_type",!datas.get(i).getType().equals("active")?2:1);
                                    mContext.startActivity(routeIntent);
                                    abortBroadcast();
                                    break;
                                }
                            }
                        }
                    }
                },1000);
            }else if(intent.getAction().equals("start_comfirm")){
                final Handler handler=new Handler();
                // retry every second until the mission list has been loaded
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(datas==null||datas.size()==0){
                            handler.postDelayed(this,1000);
                        }else {
                            handler.removeCallbacks(this);
                            for(int i=0;i<datas.size();i++){
                                if(datas.get(i).getM_id().equals(intent.getStringExtra("m_id"))){
                                    datas.get(i).setStatus(2);
                                    Intent routeIntent = new Intent(mContext, RouteGoogleActivity.class);
                                    routeIntent.putExtra("data", datas.get(i));
                                    routeIntent.putExtra("showComfirm",true);
                                    routeIntent.putExtra("mission_type",datas.get(i).getType().equals("active")?1:2);
                                    mContext.startActivity(routeIntent);
                                    abortBroadcast();
                                    break;
                                }
                            }
                        }
                    }
                },1000);
            }else {
                String m_id = intent.getStringExtra("m_id");
                // status arrives as a string and is parsed with Integer.valueOf, so an extra of
                // "3" sets status 3 on the first row with that m_id.
                String status = intent.getStringExtra("status");
                if (!StringUtils.isEmpty(m_id)){
                    for (int i=0;i<datas.size();i++){
                        if (datas.get(i).getM_id().equals(m_id)){
                            datas.get(i).setStatus(Integer.valueOf(status));
                            break;
                        }
                    }
                }
                // The pull-to-refresh is started from code, which calls onRefresh and so reloads
                // from start 0, whether or not a row was matched above.
                refreshLayout.autoRefresh();
            }
        }
    }

}
