/*
 * Shows a paged list of the member's gift records from api_me/getGiveGiftRecord, with
 * pull-to-refresh and load-more from a SmartRefresh layout. Every load goes through
 * getGiveGiftRecord(start): the first load and each refresh use 0, while load-more uses the
 * current list size as the offset and mCount as the page size. Tapping a row opens
 * UserInfoActivity for that record's member_id.
 */
package club.dorletia.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import club.dorletia.app.R;
import club.dorletia.app.adapter.GiftGiveAdapter;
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

//我的礼物记录
public class GiftSendRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    ListView listView;
    GiftGiveAdapter adapter;
    /**
     * Shared by the adapter and the pager. Its size is the next start offset, and onItemClick
     * reads it by row position.
     */
    List<GiftRecord> data = new ArrayList<>();
    RefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_send_record);
        initView();
        // This dialog is closed by stopRefreshOrLoad once the request finishes.
        DialogUtil.showLoadingDialog(this);
        getGiveGiftRecord(0);
    }

    @Override
    protected void initView() {
        super.initView();
        listView = (ListView) getViewById(R.id.listView);
        adapter = new GiftGiveAdapter(this, data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refreshLayout = (RefreshLayout) getViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getGiveGiftRecord(0);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // Offset paging: with 20 rows loaded, the next request asks for start=20.
                getGiveGiftRecord(data.size());
            }
        });
    }

    private void getGiveGiftRecord(final int start) {
        MyMultipartEntity entity = new MyMultipartEntity();
        // start is the row offset, and numbers is the page size taken from the inherited mCount.
        entity.addPart("start", start);
        entity.addPart("numbers", mCount);
        new HttpUtil().send("https://app.service.example/index.php/api_me/getGiveGiftRecord", entity, null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String str) {
                try {
                    JSONObject object = new JSONObject(str);
                    if (object.getInt("code") == 1) {
                        List<GiftRecord> tempData = new Gson().fromJson(object.getString("data"), new TypeToken<List<GiftRecord>>() {
                        }.getType());
                        // onFinished has already cleared and redrawn the list for start 0, so a
                        // failed refresh leaves it empty.
                        if (start == 0) {
                            data.clear();
                        }
                        // A null or empty page adds nothing. A short page, for example 7 rows when
                        // mCount is 10, also ends the refresh indicator.
                        if (tempData != null && tempData.size() > 0) {
                            data.addAll(tempData);
                            if (tempData.size() < mCount) {
                                refreshLayout.finishRefresh();
                            }
                        }
                        // The adapter is redrawn only when there are rows to show.
                        if (data.size() != 0) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // An error code on an empty list is silent; once rows are shown, the
                        // server's msg is toasted instead.
                        if (adapter.getCount() == 0) {
                            data.clear();
                        } else {
                            showToast(object.getString("msg"));
                        }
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
                if (start == 0) {
                    data.clear();
                    adapter.notifyDataSetChanged();
                }
                stopRefreshOrLoad();
            }
        });
    }

    /**
     * Calls both finish methods so the same helper ends a refresh or a load-more, whichever is
     * active.
     */
    private void stopRefreshOrLoad() {
        DialogUtil.closeLoadingDialog();
        refreshLayout.finishLoadmore();
        refreshLayout.finishRefresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the profile of the member in the tapped record.
        Intent intent = new Intent(GiftSendRecordActivity.this, UserInfoActivity.class);
        intent.putExtra("member_id", data.get(position).getMember_id());
        startActivity(intent);
    }
}
