/*
 * Renders the list of payment methods to choose from, each row showing a name and a logo taken
 * from a PaymentInfo. The adapter only displays rows; selection is left to whoever owns the list
 * view.
 */
package club.dorletia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import club.dorletia.app.R;
import club.dorletia.app.bean.PaymentInfo;

import java.util.List;

public class ChoosePayTypeAdapter extends BaseAdapter {
	List<PaymentInfo> data;
	Context context;

	public ChoosePayTypeAdapter(Context context, List<PaymentInfo> data) {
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
		ViewHolder holder;
		// When no recycled row is given, a row is inflated and its two views are cached in a
		// ViewHolder stored as the tag.
		if (view == null) {
			holder = new ViewHolder();
			itemView = View.inflate(context, R.layout.item_choose_paytype, null);
			holder.tv_name = (TextView) itemView.findViewById(R.id.tv_name);
			holder.img_logo = (ImageView) itemView.findViewById(R.id.img_logo);

			itemView.setTag(holder);
		} else {
			itemView = view;
			holder = (ViewHolder) itemView.getTag();
		}

		holder.tv_name.setText(data.get(position).getName());
		// getLogo returns a drawable resource id, which is resolved through the context's
		// resources for each bind.
		holder.img_logo.setImageDrawable(context.getResources().getDrawable(data.get(position).getLogo()));

		return itemView;
	}


	class ViewHolder {
		TextView tv_name;
		ImageView img_logo;

	}

}
