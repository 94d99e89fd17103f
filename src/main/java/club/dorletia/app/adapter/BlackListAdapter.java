/*
 * Shows blocked users in a list, each row with nickname, age on a badge coloured by gender, and an
 * avatar loaded by Picasso, plus an unblock button. Tapping unblock opens a confirmation dialog,
 * and on yes deleteBlackList posts that entry's id to the server. The adapter keeps a reference to
 * the caller's list, so a removal after a successful reply also shows in that list.
 */
package club.dorletia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import club.dorletia.app.R;
import club.dorletia.app.bean.BlackList;
import club.dorletia.app.utils.DialogUtil;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONObject;

public class BlackListAdapter extends BaseAdapter {
	List<BlackList> data;
	Context context;

	public BlackListAdapter(Context context, List<BlackList> data) {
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
		// A null view means there is no row to recycle, so one is inflated and its child views are
		// cached in a ViewHolder stored as the tag. A recycled row reuses that holder and skips
		// the findViewById lookups.
		if (view == null) {
			holder = new ViewHolder();
			itemView = View.inflate(context, R.layout.item_blaclist, null);
			holder.tv_name = (TextView) itemView.findViewById(R.id.tv_name);
			holder.tv_age = (TextView) itemView.findViewById(R.id.tv_age);
			holder.tv_time = (TextView) itemView.findViewById(R.id.tv_time);
			holder.iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
			holder.btn_unblock = (ImageView) itemView.findViewById(R.id.btn_unblock);
			itemView.setTag(holder);
		} else {
			itemView = view;
			holder = (ViewHolder) itemView.getTag();
		}
		holder.tv_name.setText(data.get(position).getNickname());
		holder.tv_age.setText(data.get(position).getAge());
		Picasso.with(context)
				.load(data.get(position).getPhoto())
				.placeholder(R.drawable.avatar)
				.fit()
				.centerCrop()
				.into(holder.iv_head);
		// Only the exact string "M" picks the blue badge; any other value, such as "F", gets pink.
		if (data.get(position).getGender().equals("M")) {
			holder.tv_age.setBackgroundResource(R.drawable.bg_shape_corner_blue);
		} else {
			holder.tv_age.setBackgroundResource(R.drawable.bg_shape_corner_pink);
		}
		// The listener is set again on every bind because rows are recycled, so the captured
		// position is the one just bound, not the row's earlier one.
		holder.btn_unblock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogUtil.showCommonDialog(context, context.getResources().getString(R.string.dialog_unblock), new DialogUtil.OnYesListener() {
					@Override
					public void onYes() {
						deleteBlackList(position);
					}
				});
			}
		});
		return itemView;
	}


	class ViewHolder {
		TextView tv_name;
		TextView tv_age;
		TextView tv_time;
		ImageView iv_head;
		ImageView btn_unblock;
	}

	/**
	 * The entry is removed from data only when the reply's code is 1; any other code, a failure,
	 * or an unparsable reply leaves the row in place with nothing shown to the user.
	 */
	private void deleteBlackList(final int position) {
		MyMultipartEntity multipartEntity = new MyMultipartEntity();
		multipartEntity.addPart("ban_id", data.get(position).getId());
		HttpUtil httpUtil = new HttpUtil();
		final String url = "https://app.sample-service.example/index.php/api_me/deleteBlackList";
		httpUtil.send(url, multipartEntity, "", new OnHttpLoadListener() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject responseObject = new JSONObject(response);
					int code = responseObject.getInt("code");
					if (code == 1) {
						data.remove(position);
						notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String error) {
			}
		});
	}

}
