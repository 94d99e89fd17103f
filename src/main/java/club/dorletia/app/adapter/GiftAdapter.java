/*
 * Adapts a list of Gift items into rows, each showing the gift image and its value followed by the
 * pickup label, with cells reused through a ViewHolder kept in the view tag.
 */
package club.dorletia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import club.dorletia.app.R;
import club.dorletia.app.bean.Gift;
import club.dorletia.app.utils.StringUtils;

import com.squareup.picasso.Picasso;

import java.util.List;

public class GiftAdapter extends BaseAdapter{
	Context context;
	List<Gift> data;
	public GiftAdapter(Context context,List<Gift> data){
		this.context=context;
		this.data=data;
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
			// Inflated with a null parent, so layout_ attributes on the XML root are not applied
			// and the list gives the row default layout params.
			result = View.inflate(context, R.layout.item_gift, null);
			holder.img = (ImageView) result.findViewById(R.id.img);
			holder.tv_pickup_point=(TextView) result.findViewById(R.id.tv_pickup_point);
			result.setTag(holder);
		} else {
			result = convertView;
			holder = (ViewHolder) result.getTag();
		}
		// An empty src skips loading and clears the cell, so a recycled cell shows no other gift.
		if(!StringUtils.isEmpty(data.get(position).getSrc())){
			Picasso.with(context).load(data.get(position).getSrc()).fit().centerCrop().into(holder.img);
		}else{
			Picasso.with(context).cancelRequest(holder.img);
			holder.img.setImageDrawable(null);
		}
		// The value is joined directly to the pickup string, with no separator added here.
		holder.tv_pickup_point.setText(data.get(position).getValue()+context.getResources().getString(R.string.text_pickup));
		return result;
	}
	

	class ViewHolder {
		ImageView img;
		TextView tv_pickup_point;
	}

}
