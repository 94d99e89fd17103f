/*
 * Shows cover photos in a list or grid by loading local copies of files whose names come from the
 * given path strings. Each string is reduced to its file name, which is then looked up under the
 * app's cover-photo folder.
 */
package club.dorletia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class CoverphotoAdapter extends BaseAdapter {
	List<String> data;
	Context context;

	public CoverphotoAdapter(Context context, List<String> data) {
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
		// A new row caches its ImageView in a ViewHolder tag so that recycled rows can reuse it
		// directly.
		if (view == null) {
			holder = new ViewHolder();
			itemView = View.inflate(context, R.layout.item_coverphoto, null);
			holder.img_coverphoto = (ImageView) itemView.findViewById(R.id.img_coverphoto);
			itemView.setTag(holder);
		} else {
			itemView = view;
			holder = (ViewHolder) itemView.getTag();
		}
		// Keeps only the text after the last slash and appends it to AppContext.path_coverphoto.
		// For example, "img/2/cover1.jpg" gives lastIndexOf 5, so "cover1.jpg" is used. A string
		// with no slash gives -1 + 1 = 0 and is used whole.
		String path = AppContext.path_coverphoto + data.get(position).substring(data.get(position).lastIndexOf("/") + 1, data.get(position).length());
		// Loads from a File rather than a URL, so the image must already be saved at that path;
		// fit scales it to the view's measured size.
		Picasso.with(context)
				.load(new File(path))
				.fit()
				.into(holder.img_coverphoto);
		return itemView;
	}


	class ViewHolder {
		ImageView img_coverphoto;
	}

}
