/*
 * Adapts a list of Guest entries into rows showing nickname, age, a datetime string and an avatar,
 * with the age badge colored by gender and views reused through a ViewHolder stored in the tag.
 */
package club.dorletia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import club.dorletia.app.R;
import club.dorletia.app.bean.Guest;

import com.squareup.picasso.Picasso;

import java.util.List;

public class GuestAdapter extends BaseAdapter {
	Context context;
	List<Guest> data;

	public GuestAdapter(Context context, List<Guest> data) {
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
		View result;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the row's root layout_ attributes are ignored and
			// the list assigns default params.
			result = View.inflate(context, R.layout.item_guest, null);
			holder.tv_name = (TextView) result.findViewById(R.id.tv_name);
			holder.tv_age = (TextView) result.findViewById(R.id.tv_age);
			holder.tv_time = (TextView) result.findViewById(R.id.tv_time);
			holder.iv_head = (ImageView) result.findViewById(R.id.iv_head);
			result.setTag(holder);
		} else {
			result = convertView;
			holder = (ViewHolder) result.getTag();
		}
		holder.tv_name.setText(data.get(position).getNickname());
		holder.tv_age.setText(data.get(position).getAge());
		// The datetime string is shown exactly as the Guest holds it, without trimming or
		// formatting.
		holder.tv_time.setText(data.get(position).getDatetime());
		Picasso.with(context).load(data.get(position).getPhoto()).placeholder(R.drawable.avatar).fit().centerCrop().into(holder.iv_head);
		// Only "M" selects the blue badge; any other value selects pink, and a null gender throws.
		if(data.get(position).getGender().equals("M")){
			holder.tv_age.setBackgroundResource(R.drawable.bg_shape_corner_blue);
		}else{
			holder.tv_age.setBackgroundResource(R.drawable.bg_shape_corner_pink);
		}
		return result;
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_age;
		TextView tv_time;
		ImageView iv_head;
	}

}
