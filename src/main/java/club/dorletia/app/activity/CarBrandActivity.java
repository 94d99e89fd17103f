/*
 * Lets the user pick a car brand from three grids and then submits the vehicle. onCreate binds
 * each grid to an adapter over its own list before the request runs, so the response only has to
 * fill those lists and notify the adapters. The data object of the reply carries level1, level2
 * and level3 arrays, which gson parses into the matching lists. A tap maps the position back to
 * the list of the grid that was tapped and sends that brand id with the photos and intent extras.
 * On success it saves the user info, sets RESULT_OK and finishes, which is what closes
 * CarAuthenEditActivity's request 123.
 */
package club.dorletia.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.adapter.CarBrandAdapter;
import club.dorletia.app.bean.CarBrand;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.multipart.content.FileBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Three grids of car brands, one per level, are filled from a single request. Tapping any item
 * uploads the four stored photos with the vehicle that CarAuthenEditActivity passed on.
 */
public class CarBrandActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    GridView grid_view_level1, grid_view_level2, grid_view_level3;
    CarBrandAdapter adapter1, adapter2, adapter3;
    /**
     * The adapters hold these same list objects, so results are appended in place with addAll;
     * assigning a new list would leave the grids showing the old one.
     */
    List<CarBrand> level1 = new ArrayList<>();
    List<CarBrand> level2 = new ArrayList<>();
    List<CarBrand> level3 = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_brand);
        initView();
        getCarBrandList();
    }

    @Override
    protected void initView() {
        super.initView();
        grid_view_level1 = (GridView) getViewById(R.id.grid_view_level1);
        grid_view_level2 = (GridView) getViewById(R.id.grid_view_level2);
        grid_view_level3 = (GridView) getViewById(R.id.grid_view_level3);
        adapter1 = new CarBrandAdapter(this, level1);
        adapter2 = new CarBrandAdapter(this, level2);
        adapter3 = new CarBrandAdapter(this, level3);
        grid_view_level1.setAdapter(adapter1);
        grid_view_level2.setAdapter(adapter2);
        grid_view_level3.setAdapter(adapter3);
        grid_view_level1.setOnItemClickListener(this);
        grid_view_level2.setOnItemClickListener(this);
        grid_view_level3.setOnItemClickListener(this);
    }

    private void getCarBrandList() {
        MyMultipartEntity param = new MyMultipartEntity();
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send("https://api.example/index.php/api_member_account/getCarBrandList", param, "", new OnHttpLoadListener() {
            @Override
            public void onFailure(String result) {
                showToast(R.string.toast_network_fail);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code 1 counts as success; any other code shows the server's msg text.
                    if (jsonObject.getInt("code") == 1) {
                        // Levels are read in order, so if a later key is missing the JSONException
                        // is caught after the earlier lists were filled, and no adapter is
                        // notified.
                        List<CarBrand> list = gson.fromJson(jsonObject.getJSONObject("data").getString("level1"), new TypeToken<List<CarBrand>>() {
                        }.getType());
                        level1.addAll(list);
                        list = gson.fromJson(jsonObject.getJSONObject("data").getString("level2"), new TypeToken<List<CarBrand>>() {
                        }.getType());
                        level2.addAll(list);
                        list = gson.fromJson(jsonObject.getJSONObject("data").getString("level3"), new TypeToken<List<CarBrand>>() {
                        }.getType());
                        level3.addAll(list);
                        adapter1.notifyDataSetChanged();
                        adapter2.notifyDataSetChanged();
                        adapter3.notifyDataSetChanged();
                    } else {
                        showToast(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid is matched by its view id; because the three grids have different ids, exactly
        // one branch sets brandId, and position indexes that grid's own list.
        int brandId = 0;
        if (grid_view_level1.getId() == parent.getId()) {
            brandId = level1.get(position).getId();
        }
        if (grid_view_level2.getId() == parent.getId()) {
            brandId = level2.get(position).getId();
        }
        if (grid_view_level3.getId() == parent.getId()) {
            brandId = level3.get(position).getId();
        }
        uploadCarAuth(brandId);
    }

    private void uploadCarAuth(int car_brand) {
        MyMultipartEntity param = new MyMultipartEntity();
        param.addPart("driver_license_pic1", new FileBody(AppContext.mFile1));
        param.addPart("driver_license_pic2", new FileBody(AppContext.mFile2));
        param.addPart("car_license_pic1", new FileBody(AppContext.mFile3));
        param.addPart("car_license_pic2", new FileBody(AppContext.mFile4));
        // The vehicle as CarAuthenEditActivity filled it in, with the brand chosen here.
        param.addPart("car_type", getIntent().getIntExtra("car_type", 1));
        param.addPart("car_id", getIntent().getStringExtra("car_id"));
        param.addPart("car_color", getIntent().getStringExtra("car_color"));
        param.addPart("car_brand", car_brand);
        showLoadingDialog(R.string.text_uploading, false);
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send("https://api.example/index.php/api_member_account/uploadCarAuth", param, null, new OnHttpLoadListener() {
            @Override
            public void onFailure(String result) {
                showToast(R.string.toast_network_fail);
                closeLoadingDialog();
            }

            @Override
            public void onSuccess(String result) {
                // The loading dialog is closed on both failure and success before the reply is
                // parsed, so a parse error cannot leave it open.
                closeLoadingDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        showToast(getString(R.string.text_upload_success));
                        AppContext.saveUserInfo(userInfo);
                        // RESULT_OK is the signal that CarAuthenEditActivity waits for under
                        // request 123 before it finishes too.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showToast(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
