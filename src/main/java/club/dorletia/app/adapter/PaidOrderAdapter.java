/*
 * Binds a list of orders to rows of item_order, showing each order's creation time, whether it is
 * paid and its body. Each text is built from a localized label resource followed by the order's
 * field, and the paid state is shown as one of two localized strings.
 */
package club.dorletia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import club.dorletia.app.R;
import club.dorletia.app.bean.Orders;

import java.util.List;

public class PaidOrderAdapter extends BaseAdapter {
    Context context;
    List<Orders> data;

    public PaidOrderAdapter(Context context, List<Orders> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            // A new row is inflated with its three text views cached in a ViewHolder tag; a
            // recycled row reuses that holder.
            view = View.inflate(context, R.layout.item_order, null);
            holder.tv_gmt_create = (TextView) view.findViewById(R.id.tv_gmt_create);
            holder.tv_paid = (TextView) view.findViewById(R.id.tv_paid);
            holder.tv_body = (TextView) view.findViewById(R.id.tv_body);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The localized date label is placed directly before the raw gmt_create value with nothing
        // in between.
        holder.tv_gmt_create.setText(context.getResources().getString(R.string.text_order_date) + data.get(position).getGmt_create());
        // Only a paid value of exactly "Y" shows the paid text; any other value, such as "N" or
        // "y", shows the unpaid text.
        holder.tv_paid.setText(
                data.get(position).getPaid().equals("Y")?
                        context.getResources().getString(R.string.text_order_paid):
                        context.getResources().getString(R.string.text_order_no_paid)
        );
        // The body label and the order's body are joined the same way as the date line.
        holder.tv_body.setText(context.getResources().getString(R.string.text_order_body) + data.get(position).getBody());
        return view;
    }

    class ViewHolder {
        TextView tv_gmt_create;
        TextView tv_paid;
        TextView tv_body;

    }

}
