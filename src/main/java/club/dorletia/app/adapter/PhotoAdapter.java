/*
 * Backs a photo grid whose cells are the photos in data followed by one final upload tile. Photo
 * cells load their image with Picasso and show a delete icon. After a confirmation dialog, that
 * icon asks the server to remove the photo. On success the photo's entry is dropped from data,
 * files and urls together and the grid refreshes.
 */
package club.dorletia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import club.dorletia.app.R;
import club.dorletia.app.bean.Photo;
import club.dorletia.app.utils.DialogUtil;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.LogUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class PhotoAdapter extends BaseAdapter {

    /**
     * data, files and urls are stored by reference, not copied, so removals in deletePhoto also
     * change the caller's lists.
     */
    List<Photo> data;
    List<File> files;
    List<String> urls;
    Context context;

    public PhotoAdapter(Context context, List<Photo> data, List<File> files, List<String> urls) {
        this.context = context;
        this.data = data;
        this.files = files;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        // Adds one cell for the upload tile. For example, three photos give a count of four, with
        // position 3 as the tile.
        return data.size() + 1;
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
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_photo, null);
            holder.img = (ImageView) view.findViewById(R.id.img);
            holder.img_delect = (ImageView) view.findViewById(R.id.img_delect);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        if (position != getCount() - 1) {
            holder.img_delect.setVisibility(View.VISIBLE);
            if (data.get(position).getFile() != null) {
                if (position == data.size() - 1) {
                    LogUtil.print(data.get(position).getFile() + "最新");
                }
                Picasso.with(context).load(data.get(position).getFile()).fit().centerCrop().into(holder.img);
            } else {
                // With no file, any pending load for this recycled ImageView is cancelled and the
                // image cleared, so an earlier row's photo cannot show here.
                Picasso.with(context).cancelRequest(holder.img);
                holder.img.setImageDrawable(null);
            }
            holder.img_delect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.showDeletePhotoDialog(context, new DialogUtil.OnYesListener() {
                        @Override
                        public void onYes() {
                            // Uses the position bound when the row was drawn; deletePhoto reads
                            // the photo at that index at once.
                            deletePhoto(position);
                        }
                    });
                }
            });
        } else {
            holder.img_delect.setVisibility(View.GONE);
            Picasso.with(context).load(R.drawable.ic_upload_photos).fit().centerCrop().into(holder.img);
        }

        return view;
    }

    class ViewHolder {
        ImageView img, img_delect;
    }

    /**
     * Asks the server to delete the photo at position. Only when it answers code 1 is that photo's
     * index at that time removed from all three lists, keeping them aligned.
     */
    public void deletePhoto(final int position) {

        // The Photo object itself is kept so its index can be looked up again when the reply
        // arrives, rather than relying on position after the asynchronous call.
        final Photo photo = data.get(position);
        MyMultipartEntity multipartEntity = new MyMultipartEntity();
        // The request sends type 2 and the photo's id as multipart fields.
        multipartEntity.addPart("type", 2);
        multipartEntity.addPart("photo_id", data.get(position).getId());

        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send("https://app.rideshare.example/index.php/api_member_account/deletePhoto", multipartEntity, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        int index = data.indexOf(photo);
                        data.remove(index);
                        files.remove(index);
                        urls.remove(index);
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
