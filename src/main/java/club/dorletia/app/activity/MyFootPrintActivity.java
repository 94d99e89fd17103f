/*
 * Loads visited members page by page into one shared list that the GuestAdapter draws. onCreate
 * and pull-to-refresh request from offset 0, which replaces the list; load-more requests from the
 * current row count, which appends. Every request asks for mCount rows and stops both refresh
 * animations when it finishes, whatever the outcome. Row taps read the same list to find the
 * member_id to open.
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
 * My footprints: paged list of the members whose profiles I visited (api_me/myVisit), with the
 * visit time. Tapping a row opens that member's UserInfoActivity.
 */
public class MyFootPrintActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * The adapter and the click handler both read this list, so it is only changed in place and
     * never reassigned.
     */
    List<Guest> data = new ArrayList<>();
    GuestAdapter adapter;
    RefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_foot_print);
        initView();
        myVisit(0);
    }

    @Override
    protected void initView() {
        super.initView();
        ListView listView = getViewById(R.id.lv_footprint);
        adapter = new GuestAdapter(this, data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refreshLayout = getViewById(R.id.refreshLayout_footprint);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                myVisit(0);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // The offset is the number of rows already shown: with 20 rows loaded, the next
                // page starts at 20.
                myVisit(data.size());
            }
        });
    }

    /** start 0 replaces the list, any other value (the rows already shown) appends a page. */
    private void myVisit(final int start) {
        MyMultipartEntity params = new MyMultipartEntity();
        params.addPart("start", start);
        // numbers is the page size, mCount rows per request.
        params.addPart("numbers", mCount);
        new HttpUtil().send("https://api.example/index.php/api_me/myVisit", params, null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 1) {
                        List<Guest> pageData = new Gson().fromJson(json.getString("data"), new TypeToken<List<Guest>>() {
                        }.getType());
                        // Clearing happens only after a good reply, so a failed refresh keeps the
                        // old rows on screen.
                        if (start == 0) {
                            data.clear();
                        }
                        // A null page adds nothing, but the list is still redrawn.
                        if (pageData != null) {
                            data.addAll(pageData);
                        }
                        adapter.notifyDataSetChanged();
                    } else if (adapter.getCount() > 0) {
                        showToast(json.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String err) {
                showToast(R.string.toast_network_fail);
            }

            // Runs after both success and failure, so neither spinner is left running.
            @Override
            public void onFinished() {
                super.onFinished();
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefresh();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(this, UserInfoActivity.class);
        // position indexes data directly, which matches the rows because this list view has no
        // header rows added.
        intent.putExtra("member_id", data.get(position).getMember_id());
        startActivity(intent);
    }
}
