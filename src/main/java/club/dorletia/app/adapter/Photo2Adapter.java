/*
 * Binds each Photo's file to a grid tile through Picasso, scaled to the tile and center-cropped.
 */
package club.dorletia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import club.dorletia.app.R;
import club.dorletia.app.bean.Photo;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Read-only grid of a member's album. A Photo without a file (still downloading) shows an empty
 * tile.
 */
public class Photo2Adapter extends BaseAdapter {
    Context context;
    List<Photo> data;

    public Photo2Adapter(Context context, List<Photo> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_photo2, null);
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.img);
        // The value from getFile is handed straight to Picasso as what to load.
        String file = data.get(position).getFile();
        if (file != null) {
            // fit() waits for the ImageView to be measured and resizes the image to its bounds.
            Picasso.with(context).load(file).fit().centerCrop().into(img);
        } else {
            Picasso.with(context).cancelRequest(img);
            img.setImageDrawable(null);
        }
        return convertView;
    }
}
