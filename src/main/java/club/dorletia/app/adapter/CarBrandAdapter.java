/*
 * Turns a list of CarBrand into rows that show each brand's name. The list is held by reference,
 * so the caller's changes appear after notifyDataSetChanged.
 */
package club.dorletia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import club.dorletia.app.R;
import club.dorletia.app.bean.CarBrand;

import java.util.List;

/**
 * One cell per car brand, showing its name.
 */
public class CarBrandAdapter extends BaseAdapter {
    Context context;
    List<CarBrand> data;

    public CarBrandAdapter(Context context, List<CarBrand> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the brand's server id rather than its position, so it stays with the brand
        // when the list changes.
        return data.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and the name is set on every call so it never keeps
        // another brand's text.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_car_brand, null);
        }
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        tv_name.setText(data.get(position).getName());
        return convertView;
    }
}
