/*
 * Lists the user's registered cars, each row showing type, image, car id and status, and offers a
 * delete action per row. Delete first asks for confirmation through DialogUtil, then deleteCarAuth
 * posts the car id to the server. On a success code the car is dropped from the shared list and
 * the view is redrawn; otherwise the server's message is shown as a toast.
 */
package club.dorletia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import club.dorletia.app.R;
import club.dorletia.app.bean.Car;
import club.dorletia.app.utils.DialogUtil;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;

import java.util.List;

import org.json.JSONObject;

public class CarInfoAdapter extends BaseAdapter {
    Context context;
    List<Car> data;

    public CarInfoAdapter(Context context, List<Car> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View itemView;
        final ViewHolder holder;
        // New rows are inflated and their child views are cached in a ViewHolder kept as the tag,
        // so recycled rows skip the lookups.
        if (view == null) {
            holder = new ViewHolder();
            itemView = View.inflate(context, R.layout.item_car_info, null);
            holder.img_car = (ImageView) itemView.findViewById(R.id.img_car);
            holder.tv_car_type = (TextView) itemView.findViewById(R.id.tv_car_type);
            holder.tv_car_number = (TextView) itemView.findViewById(R.id.tv_car_number);
            holder.tv_car_status = (TextView) itemView.findViewById(R.id.tv_car_status);
            holder.tv_car_delete = (TextView) itemView.findViewById(R.id.tv_car_delete);
            itemView.setTag(holder);
        } else {
            itemView = view;
            holder = (ViewHolder) itemView.getTag();
        }

        // Each text line is a localized label with the car's value appended; the type and status
        // come from the Car's own string getters, not from raw codes.
        holder.tv_car_type.setText(context.getResources().getString(R.string.text_car_type) + data.get(position).getCar_type_str());
        // getCar_type_src supplies a drawable resource id, so the image follows the car type
        // without any network load.
        holder.img_car.setImageResource(data.get(position).getCar_type_src());
        holder.tv_car_number.setText(context.getResources().getString(R.string.tv_car_id) + data.get(position).getCar_id());
        holder.tv_car_status.setText(context.getResources().getString(R.string.text_car_status) + data.get(position).getCar_status_str());

        // The click listener is rebound on each call so that a recycled row deletes the car it now
        // shows.
        holder.tv_car_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.showCommonDialog(context, context.getResources().getString(R.string.dialog_delete_car), new DialogUtil.OnYesListener() {
                    @Override
                    public void onYes() {
                        deleteCarAuth(position);
                    }
                });
            }
        });
        return itemView;
    }


    class ViewHolder {
        ImageView img_car;
        TextView tv_car_type;
        TextView tv_car_number;
        TextView tv_car_status;
        TextView tv_car_delete;
    }


    /**
     * Builds a multipart body with car_id turned into a string by appending "", then sends it
     * through HttpUtil, which calls back with the raw response text.
     */
    private void deleteCarAuth(final int position) {
        MyMultipartEntity httpEntity = new MyMultipartEntity();
        httpEntity.addPart("car_id", data.get(position).getCar_id() + "");
        HttpUtil httpUtil = new HttpUtil();
        String url = "https://app.sample-service.example/index.php/api_member_account/deleteCarAuth";
        httpUtil.send(url, httpEntity, "", new OnHttpLoadListener() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    int code = responseObject.getInt("code");
                    // A code of 1 means the car was removed on the server, so it is dropped from
                    // data and notifyDataSetChanged redraws the list. Any other code leaves the
                    // list as it is and shows the server's "msg" field.
                    if (code == 1) {
                        data.remove(position);
                        notifyDataSetChanged();
                    } else {
                        String msg = responseObject.getString("msg");
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Only defers to the listener's default finish handling; nothing is added here.
            @Override
            public void onFinished() {
                super.onFinished();
            }

            // Network failures are not reported; the row simply stays.
            @Override
            public void onFailure(String error) {
            }
        });
    }
}
