/*
 * Lists the cars the user has authenticated and lets them add more. The list is fetched again from
 * getMyAuthCars in every onResume, so changes made in the editor show up on return. The add button
 * refuses once three cars are listed; otherwise it opens a category dialog, and the chosen id goes
 * to CarAuthenEditActivity as "car_type". Category 1 is reserved for VIP level 3, and other users
 * get a notice instead. Tapping a row opens the same editor with that car's type and the Car
 * object.
 */
package club.dorletia.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import club.dorletia.app.R;
import club.dorletia.app.adapter.CarInfoAdapter;
import club.dorletia.app.bean.Car;
import club.dorletia.app.utils.DialogUtil;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.view.CarCatDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CarAuthenActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    ListView listView;
    CarInfoAdapter adapter;
    /**
     * The adapter displays this list, and each successful reload clears it and fills it again.
     */
    List<Car> cars = new ArrayList<>();
    CarCatDialog carCatDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_authen);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        getViewByIdToClick(R.id.img_add);
        listView = (ListView) getViewById(R.id.listView);
        adapter = new CarInfoAdapter(this,cars);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after onCreate, so the first load of the list happens here.
        getMyAuthCars();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_add:
                // The limit counts the rows currently loaded, so a fourth add is refused once
                // three cars are shown.
                if(cars.size() == 3){
                    showLongToast(R.string.text_max_car_authen);
                    return;
                }
                // A new dialog is built on each click, and its listener receives the chosen
                // category id.
                carCatDialog = new CarCatDialog(this);
                carCatDialog.setOnClickListener(new CarCatDialog.OnClickListener() {
                    @Override
                    public void onclick(int catId) {
                        Intent intent = new Intent(CarAuthenActivity.this,CarAuthenEditActivity.class);
                        // Category 1 may only be authenticated by VIP level 3 members
                        if(catId == 1 && userInfo.getVip() != 3){
                            // The notice has an empty confirm action, so the user stays on this
                            // screen and no editor opens.
                            DialogUtil.showPowerDialog(CarAuthenActivity.this
                                    , getString(R.string.text_car_authen_need_vip_3),
                                    new DialogUtil.OnYesListener() {
                                        @Override
                                        public void onYes() {

                                        }
                                    }, R.string.text_next);
                            return;
                        }
                        intent.putExtra("car_type", catId);
                        // The editor opens for result with request code 111, and the list is
                        // brought up to date by the reload in onResume when the user returns.
                        startActivityForResult(intent, 111);
                    }
                });
                carCatDialog.show();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Bundle bundle = new Bundle();
        // Editing uses the same "car_type" extra as adding, plus the whole Car, which
        // putSerializable requires to be Serializable.
        bundle.putInt("car_type", Integer.valueOf(cars.get(position).getCar_type()));
        bundle.putSerializable("car", cars.get(position));
        openActivity(CarAuthenEditActivity.class, bundle);
    }

    private void getMyAuthCars(){
        MyMultipartEntity mme = new MyMultipartEntity();
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send("https://app.chat-service.example/index.php/api_member_account/getMyAuthCars",mme,null,new OnHttpLoadListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    if(code == 1){
                        // The list is cleared only for code 1, so a failed reply leaves the cars
                        // from the previous load on screen.
                        cars.clear();
                        Type type = new TypeToken<List<Car>>() {}.getType();
                        List<Car> loadedCars = new Gson().fromJson(jsonObject.getString("data"), type);
                        // If the "data" field parses to null, addAll throws and the catch below
                        // swallows it. The list is then left cleared, but the adapter is not
                        // notified.
                        cars.addAll(loadedCars);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request changes nothing, and the previously loaded cars stay listed.
            @Override
            public void onFailure(String errMsg) {

            }
        });
    }
}
