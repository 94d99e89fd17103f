/*
 * Shows official notices in an expandable list and reports each tap as a read. The notices are
 * fetched once in onCreate and appended to the list the adapter holds. Tapping a row sends that
 * row's nid, and a code 1 reply lowers the app-wide AppContext.unreadNoticeNum by one.
 */
package club.dorletia.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.adapter.NoticeAdapter;
import club.dorletia.app.bean.NoticeInfo;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.view.expandablelayout.NoticeExpandableLayoutListView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 官方消息通知页面
 */

public class OfficialNoticeActivity extends BaseActivity {

    private NoticeExpandableLayoutListView expandableLayoutListView;
    NoticeAdapter adapter;
    /**
     * The adapter and readANotice both index this list, so a clicked position picks the matching
     * entry here.
     */
    List<NoticeInfo> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_notice);

        initView();
        getMyNotice();
    }

    @Override
    protected void initView() {
        super.initView();

        expandableLayoutListView = getViewById(R.id.listview);

        adapter = new NoticeAdapter(this, data);
        expandableLayoutListView.setAdapter(adapter);
        expandableLayoutListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every tap sends a read request for the notice at that position.
                readANotice(position);
            }
        });
    }

    // 查看我的通知
    private void getMyNotice() {
        MyMultipartEntity entity = new MyMultipartEntity();
        new HttpUtil().send("https://app.service.example/index.php/api_me/getMyNotice", entity, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code") == 1) {
                        // Decoded through a TypeToken because the target is a generic list; codes
                        // other than 1 leave the list empty and show nothing.
                        data.addAll(gson.<List<NoticeInfo>>fromJson(jsonObject.getString("data"), new TypeToken<List<NoticeInfo>>() {
                        }.getType()));
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {

            }
        });
    }

    // 查看一条通知
    private void readANotice(int position) {
        MyMultipartEntity entity = new MyMultipartEntity();
        // The nid from the tapped entry tells the server which notice was read.
        entity.addPart("nid", data.get(position).getNid());
        new HttpUtil().send("https://app.service.example/index.php/api_me/readANotice", entity, null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code") == 1) {
                        // Lowered once per successful reply, e.g. 3 unread becomes 2 after one
                        // read.
                        AppContext.unreadNoticeNum--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {

            }
        });
    }

}
