/*
 * Lists GiftRecord entries with a member's nickname, age badge and avatar, the received-side
 * status text, the gift value with the pickup label, and a shortened add time. Tapping the gift
 * area opens a LookAtGiftListDialog of type 1 with that record's gift. Each row view is recycled
 * through a ViewHolder kept in its tag.
 */
package club.dorletia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.dorletia.app.R;
import club.dorletia.app.bean.Gift;
import club.dorletia.app.bean.GiftRecord;
import club.dorletia.app.view.LookAtGiftListDialog;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GiftReceivedAdapter extends BaseAdapter{
	Context context;
	List<GiftRecord> data;
	public GiftReceivedAdapter(Context context,List<GiftRecord> data){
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View result;
		if (convertView == null) {
			holder = new ViewHolder();
			result = View.inflate(context, R.layout.item_gift_received, null);
			holder.tv_name = (TextView) result.findViewById(R.id.tv_name);
			holder.tv_age = (TextView) result.findViewById(R.id.tv_age);
			holder.tv_status=(TextView) result.findViewById(R.id.tv_status);
			holder.tv_value=(TextView) result.findViewById(R.id.tv_value);
			holder.iv_head=(ImageView) result.findViewById(R.id.iv_head);
			holder.ll_gift=(LinearLayout) result.findViewById(R.id.ll_gift);
			holder.tv_time=(TextView) result.findViewById(R.id.tv_time);
			result.setTag(holder);
		} else {
			result = convertView;
			holder = (ViewHolder) result.getTag();
		}
		holder.tv_name.setText(data.get(position).getNickname());
		// Appending "" converts the age to a String, keeping setText from treating a number as a
		// resource id.
		holder.tv_age.setText(data.get(position).getAge()+"");
		Picasso.with(context).load(data.get(position).getPhoto()).placeholder(R.drawable.avatar).fit().centerCrop().into(holder.iv_head);
		// Only "M" selects the blue badge; every other value, empty included, selects pink, and a
		// null gender throws.
		if(data.get(position).getGender().equals("M")){
			holder.tv_age.setBackgroundResource(R.drawable.bg_shape_corner_blue);
		}else{
			holder.tv_age.setBackgroundResource(R.drawable.bg_shape_corner_pink);
		}
		// Tapping the gift shows a one-entry list built from this record in a type 1 dialog.
		holder.ll_gift.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LookAtGiftListDialog dialog=new LookAtGiftListDialog(context);
				dialog.setType(1);
				List<Gift> giftList=new ArrayList<Gift>();
				Gift gift=new Gift();
				gift.setName(data.get(position).getName());
				gift.setSrc(data.get(position).getSrc());
				gift.setValue(data.get(position).getValue());
				giftList.add(gift);
				dialog.setGiftList(giftList);
				dialog.show();
			}
		});
		// The status label is taken from the record's received-side string and followed by a
		// full-width colon.
		holder.tv_status.setText(data.get(position).getStatus_str_received()+"：");
		// This value line uses the record's value rather than pickup_point.
		holder.tv_value.setText(data.get(position).getValue()+context.getResources().getString(R.string.text_pickup));
		// Drops the last three characters of add_time; a value shorter than three characters makes
		// substring throw.
		holder.tv_time.setText(context.getResources().getString(R.string.text_time)+":"+data.get(position).getAdd_time().substring(0, data.get(position).getAdd_time().length()-3));
		return result;
	}
	



	class ViewHolder {
		TextView tv_name;
		TextView tv_age;
		ImageView iv_head;
		LinearLayout ll_gift;
		TextView tv_status;
		TextView tv_value;
		TextView tv_time;
	}


}
