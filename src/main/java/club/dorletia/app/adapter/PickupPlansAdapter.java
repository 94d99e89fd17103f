/*
 * Lists pickup plans, each row showing its money, point and extra values. The one row whose index
 * equals selectItem is marked by setting its state icon selected.
 */
package club.dorletia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import club.dorletia.app.R;
import club.dorletia.app.bean.PickupPlans;

import java.util.List;

public class PickupPlansAdapter extends BaseAdapter {

	List<PickupPlans> data;
	Context context;
	/**
	 * Row 0 starts as the chosen one.
	 */
	int selectItem = 0;

	public PickupPlansAdapter(Context context, List<PickupPlans> data) {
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
		View view;
		if (convertView == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.item_pickup_plans, null);
			holder.tv_tw_currency = (TextView) view
					.findViewById(R.id.tv_tw_currency);
			holder.tv_pickup = (TextView) view.findViewById(R.id.tv_pickup);
			holder.tv_pickup_2 = (TextView) view.findViewById(R.id.tv_pickup_2);
			holder.img_state = (ImageView) view.findViewById(R.id.img_state);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		holder.tv_tw_currency.setText(data.get(position).getMoney());
		holder.tv_pickup.setText(data.get(position).getPoint());
		holder.tv_pickup_2.setText(data.get(position).getExtra());

		// Each bind sets the selected state either way, so a recycled view never keeps another
		// row's marking.
		if (selectItem == position) {
			holder.img_state.setSelected(true);
		} else {
			holder.img_state.setSelected(false);
		}

		return view;
	}

	/**
	 * Only stores the index; the caller must call notifyDataSetChanged for the icons to change.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	public int getSelectItem() {
		return selectItem;
	}

	class ViewHolder {
		TextView tv_tw_currency, tv_pickup, tv_pickup_2;
		ImageView img_state;
	}

}
