/*
 * Confirmation dialog for accepting a mission; when its type is 2, it also makes the user pick one
 * of up to three of their cars. show() decides the mode. For type 2 it requests the user's cars
 * over HTTP and fills three fixed rows from the reply; otherwise it hides the car picker. Tapping
 * the picker reveals as many rows as cars were loaded, and tapping a row stores that car's id and
 * collapses the rows. The confirm button sets result to 1 and dismisses, but in type 2 only once a
 * car is chosen; callers read getResult() and getCar_id() afterwards.
 */
package club.dorletia.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import club.dorletia.app.R;
import club.dorletia.app.bean.Car;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AcceptMissionDialog extends Dialog implements View.OnClickListener
{
    TextView btn_return;
    ImageView btn_determine;
    TextView tv_message;

    /**
     * Stays 0 until the confirm button succeeds, then becomes 1. The back button leaves it at 0.
     */
    int result = 0;

    /**
     * Mode flag. Only the value 2 is treated specially, requiring a car choice. It must be set
     * with setType before show() for the fetch to happen.
     */
    int type = 0;

    /**
     * Id of the chosen car, null until a row is tapped.
     */
    String car_id = null;
    TextView tv_choose_car;
    TextView tv_car_1;
    TextView tv_car_2;
    TextView tv_car_3;
    ImageView img_car_1;
    ImageView img_car_2;
    ImageView img_car_3;

    RelativeLayout rl_choose_car;
    RelativeLayout rl_car_1;
    RelativeLayout rl_car_2;
    RelativeLayout rl_car_3;

    /**
     * Cars from the last successful fetch, in reply order. Rows 1 to 3 map to indexes 0 to 2; any
     * car past the third is never displayed.
     */
    List<Car> cars = new ArrayList<>();

    public AcceptMissionDialog(Context context)
    {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_accept_mission);
        // The views exist only after this runs, so setMessage and the other view calls work only
        // once the dialog has been created.
        initView();
    }

    private void initView()
    {
        btn_return = (TextView)findViewById(R.id.btn_return);
        btn_determine = (ImageView) findViewById(R.id.btn_determine);
        tv_message = (TextView)findViewById(R.id.tv_message);

        btn_return.setOnClickListener(this);
        btn_determine.setOnClickListener(this);

        tv_choose_car = (TextView)findViewById(R.id.tv_choose_car);
        tv_car_1 = (TextView)findViewById(R.id.tv_car_1);
        tv_car_2 = (TextView)findViewById(R.id.tv_car_2);
        tv_car_3 = (TextView)findViewById(R.id.tv_car_3);

        img_car_1 = (ImageView)findViewById(R.id.img_car_1);
        img_car_2 = (ImageView)findViewById(R.id.img_car_2);
        img_car_3 = (ImageView)findViewById(R.id.img_car_3);

        rl_choose_car = (RelativeLayout)findViewById(R.id.rl_choose_car);
        rl_car_1 = (RelativeLayout)findViewById(R.id.rl_car_1);
        rl_car_2 = (RelativeLayout)findViewById(R.id.rl_car_2);
        rl_car_3 = (RelativeLayout)findViewById(R.id.rl_car_3);
        rl_choose_car.setOnClickListener(this);
        rl_car_1.setOnClickListener(this);
        rl_car_2.setOnClickListener(this);
        rl_car_3.setOnClickListener(this);
    }

    public void setMessage(String message)
    {
        tv_message.setText(message);
    }
    public String getCar_id()
    {
        return car_id;
    }
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.rl_choose_car:
                // Each row is revealed only if a car exists at its index. With 2 cars, rows 1 and
                // 2 appear and row 3 keeps its current visibility.
                if(cars.size()>=1)
                    rl_car_1.setVisibility(View.VISIBLE);
                if(cars.size()>=2)
                    rl_car_2.setVisibility(View.VISIBLE);
                if(cars.size()>=3)
                    rl_car_3.setVisibility(View.VISIBLE);
                break;

            case R.id.rl_car_1:
                // Stores the id, echoes it in the picker label, then collapses all rows so the
                // picker closes.
                car_id = cars.get(0).getCar_id();
                tv_choose_car.setText(car_id);

                rl_car_1.setVisibility(View.GONE);
                rl_car_2.setVisibility(View.GONE);
                rl_car_3.setVisibility(View.GONE);
                break;
            case R.id.rl_car_2:
                car_id = cars.get(1).getCar_id();
                tv_choose_car.setText(car_id);

                rl_car_1.setVisibility(View.GONE);
                rl_car_2.setVisibility(View.GONE);
                rl_car_3.setVisibility(View.GONE);
                break;
            case R.id.rl_car_3:
                car_id = cars.get(2).getCar_id();
                tv_choose_car.setText(car_id);

                rl_car_1.setVisibility(View.GONE);
                rl_car_2.setVisibility(View.GONE);
                rl_car_3.setVisibility(View.GONE);
                break;

            case R.id.btn_return:
                this.dismiss();
                break;
            case R.id.btn_determine:
                // Blocks confirmation only in type 2 mode with no car chosen. The toast is shown
                // and the dialog stays open.
                if(car_id==null&&type==2)
                {
                    Toast.makeText(getContext(),getContext().getResources().getString(R.string.text_choose_car),Toast.LENGTH_LONG).show();
                    break;
                }
                result = 1;
                this.dismiss();
                break;
            default:
                break;
        }
    }

    public int getResult()
    {
        return result;
    }
    public void setType(int type)
    {
        this.type = type;
    }

    @Override
    public void show()
    {
        // super.show() runs first because it triggers onCreate on first display, which creates the
        // views used below.
        super.show();
        if(type==2)
        {
            getMyCars();
        }else {
            rl_choose_car.setVisibility(View.GONE);
        }
    }

    private void getMyCars()
    {
        MyMultipartEntity params = new MyMultipartEntity();

        HttpUtil httpUtil = new HttpUtil();
        // Sends an empty parameter entity; the outcome arrives through the listener below.
        httpUtil.send("https://app.example/index.php/api_activity/getMyCars", params, null, new OnHttpLoadListener()
        {
            @Override
            public void onSuccess(String result)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result);

                    // Only code 1 replaces the car list. Other codes and parse errors leave
                    // earlier cars and row contents as they were.
                    if (jsonObject.getInt("code") == 1)
                    {
                        String data = jsonObject.getString("data");
                        // Cleared before adding, so a repeated show() does not append duplicates.
                        cars.clear();
                        cars.addAll(new Gson().fromJson(data, new TypeToken<List<Car>>()
                        {
                        }.getType()));

                        if(cars.size()>=1)
                        {
                            // Each row gets the car's small type image as a resource id and its id
                            // as the label. The size guards mean fewer than three cars never index
                            // past the end.
                            img_car_1.setImageResource(cars.get(0).getCar_type_src_small());
                            tv_car_1.setText(cars.get(0).getCar_id());
                        }
                        if(cars.size()>=2)
                        {
                            img_car_2.setImageResource(cars.get(1).getCar_type_src_small());
                            tv_car_2.setText(cars.get(1).getCar_id());
                        }
                        if(cars.size()>=3)
                        {
                            img_car_3.setImageResource(cars.get(2).getCar_type_src_small());
                            tv_car_3.setText(cars.get(2).getCar_id());
                        }

                    }
                } catch (Exception e)
                {
                    // Malformed JSON or a missing field is printed and otherwise ignored.
                    e.printStackTrace();
                }
            }

            // Failures leave the car list as it was.
            @Override
            public void onFailure(String message)
            {

            }
        });

    }
}
