/*
 * Binds each VipExplain to a card with an icon, a title and a body. The three views are cached in
 * a ViewHolder kept on the row's tag, so a recycled card skips the findViewById lookups.
 */
package club.dorletia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import club.dorletia.app.R;
import club.dorletia.app.bean.VipExplain;

import java.util.List;

/**
 * 会员权益说明卡片列表（图标、标题、说明），卡片与购买窗口的轮播用同一布局。
 */
public class VIPExplainAdapter extends BaseAdapter {
    Context context;
    List<VipExplain> data;

    public VIPExplainAdapter(Context context, List<VipExplain> data) {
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
        ViewHolder holder;
        // A new row gets a holder stored as its tag, and a recycled row gets its holder back from
        // the tag. Every convertView passed in must therefore have been inflated by this method.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_vip_explain, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_body = (TextView) convertView.findViewById(R.id.tv_body);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VipExplain item = data.get(position);
        // getLogo is used as a drawable resource id, so it must name an existing drawable.
        holder.img.setImageResource(item.getLogo());
        holder.tv_title.setText(item.getTitle());
        holder.tv_body.setText(item.getBody());
        return convertView;
    }

    /**
     * Holds one inflated row's three views; each row gets exactly one holder.
     */
    class ViewHolder {
        ImageView img;
        TextView tv_title;
        TextView tv_body;
    }
}
