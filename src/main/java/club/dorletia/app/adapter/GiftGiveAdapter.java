/*
 * Lists GiftRecord entries, each showing a member's nickname, age badge and avatar, a status text
 * with pickup points, and a shortened add time. Records with status 2 also show a second row with
 * a fixed status string and the gift value. Tapping the gift area opens a type 2
 * LookAtGiftListDialog holding a one-item list rebuilt from the record. Rows are recycled through
 * a ViewHolder stored as the view tag, so every bind resets text, background and visibility.
 */
package club.dorletia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.bean.Gift;
import club.dorletia.app.bean.GiftRecord;
import club.dorletia.app.view.LookAtGiftListDialog;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GiftGiveAdapter extends BaseAdapter{
	Context context;
	List<GiftRecord> data;
	public GiftGiveAdapter(Context context,List<GiftRecord> data){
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
			result = View.inflate(context, R.layout.item_gift_give, null);
			holder.tv_name = (TextView) result.findViewById(R.id.tv_name);
			holder.tv_age = (TextView) result.findViewById(R.id.tv_age);
			holder.tv_status=(TextView) result.findViewById(R.id.tv_status);
			holder.tv_value=(TextView) result.findViewById(R.id.tv_value);
			holder.iv_head=(ImageView) result.findViewById(R.id.iv_head);
			holder.ll_gift=(LinearLayout) result.findViewById(R.id.ll_gift);
			holder.tv_time=(TextView) result.findViewById(R.id.tv_time);
			holder.ll_real=(LinearLayout) result.findViewById(R.id.ll_real);
			holder.tv_real_status=(TextView) result.findViewById(R.id.tv_real_status);
			holder.tv_real_value=(TextView) result.findViewById(R.id.tv_real_value);
			result.setTag(holder);
		} else {
			result = convertView;
			holder = (ViewHolder) result.getTag();
		}
		holder.tv_name.setText(data.get(position).getNickname());
		// Appending "" turns the age into a String, so setText never reads it as a string resource
		// id.
		holder.tv_age.setText(data.get(position).getAge()+"");
		Picasso.with(context).load(data.get(position).getPhoto()).placeholder(R.drawable.avatar).fit().centerCrop().into(holder.iv_head);
		if(data.get(position).getGender().equals("M")){
			holder.tv_age.setBackgroundResource(R.drawable.bg_shape_corner_blue);
		}else{
			holder.tv_age.setBackgroundResource(R.drawable.bg_shape_corner_pink);
		}
		// The listener is replaced on every bind so a recycled row opens the gift at its current
		// position; the dialog gets a new Gift copying name, src and value from the record.
		holder.ll_gift.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LookAtGiftListDialog dialog=new LookAtGiftListDialog(context);
				dialog.setType(2);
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
		holder.tv_status.setText(data.get(position).getStatus_str_give()+"：");
		// This line shows pickup_point, while the extra status-2 row below shows value.
		holder.tv_value.setText(data.get(position).getPickup_point()+context.getResources().getString(R.string.text_pickup));
		// Only status 2 shows the extra row; every other status hides it, which also clears it on
		// a recycled row that last showed status 2.
		if(data.get(position).getStatus()==2){
			holder.ll_real.setVisibility(View.VISIBLE);
			holder.tv_real_status.setText(AppContext.getContext().getResources().getString(R.string.text_send_gift_status_1)+"：");
			holder.tv_real_value.setText(data.get(position).getValue()+context.getResources().getString(R.string.text_pickup));
		}else{
			holder.ll_real.setVisibility(View.GONE);
		}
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
		LinearLayout ll_real;
		TextView tv_real_status;
		TextView tv_real_value;
	}


}
