/*
 * Binds a list of Interest items to rows that each show a photo loaded by Picasso, a name and a
 * selection count. Each row is inflated once and then reused through a ViewHolder kept in the
 * view's tag.
 */
package club.dorletia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import club.dorletia.app.R;
import club.dorletia.app.bean.Interest;

import com.squareup.picasso.Picasso;

import java.util.List;

public class InterestPhotoAdapter extends BaseAdapter {
    Context context;
    /**
     * The list reference is kept as passed, so getCount reflects later changes to it once the list
     * is redrawn.
     */
    List<Interest> data;

    public InterestPhotoAdapter(Context context, List<Interest> data) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // views are looked up once; storing them in the tag lets later reuses skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_interestphoto,null);
            holder.img_photo = (ImageView) convertView.findViewById(R.id.img_photo);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_selected_num = (TextView) convertView.findViewById(R.id.tv_selected_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

         // fit() scales the image to the ImageView's measured bounds, so Picasso defers the load
         // until the view has been laid out.
         Picasso.with(context)
                 .load(data.get(position).getPhoto())
                 .fit()
                 .into(holder.img_photo);
        holder.tv_name.setText(data.get(position).getName());
        // A count of zero shows the click-to-choose prompt; any other count is formatted into
        // text_selected_num, so a count of 3 fills its placeholder with 3.
        if (data.get(position).getNum() == 0) {
            holder.tv_selected_num.setText(R.string.text_click_to_choose);
        } else {
            holder.tv_selected_num.setText(context.getString(R.string.text_selected_num, data.get(position).getNum()));
        }
        return convertView;
    }
    class ViewHolder {
        ImageView img_photo;
        TextView tv_name;
        TextView tv_selected_num;
    }
}
