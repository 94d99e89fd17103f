/*
 * Binds a list of missions to rows of item_notice_mission, showing each mission's text, its reward
 * and a status icon. NoticeAdapter uses it for the nested list inside a MISSION notice and sets a
 * mission's status to 2 after its reward is claimed, then refreshes this adapter so the icon
 * changes.
 */
package club.dorletia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import club.dorletia.app.R;
import club.dorletia.app.bean.Mission;

import java.util.List;

public class NoticeMissonAdapter extends BaseAdapter {
    Context context;
    List<Mission> data;

    public NoticeMissonAdapter(Context context, List<Mission> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; NoticeAdapter reads missions from its own copy of the
        // list instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Inflates and caches the three child views only when no recycled row is given; otherwise
        // the holder stored in the tag is reused.
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_notice_mission, null);
            holder.img_status = (ImageView) view.findViewById(R.id.img_status);
            holder.tv_reward = (TextView) view.findViewById(R.id.tv_reward);
            holder.tv_mission = (TextView) view.findViewById(R.id.tv_mission);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.tv_mission.setText(data.get(position).getMission());
        holder.tv_reward.setText(data.get(position).getReward());
        // Status 0 shows the to-do icon, 1 the ready-to-claim icon, and any other value, including
        // 2 set after a claim, the received icon.
        if (data.get(position).getStatus() == 0) {
            holder.img_status.setImageResource(R.drawable.ic_to_finish);
        } else if (data.get(position).getStatus() == 1) {
            holder.img_status.setImageResource(R.drawable.ic_receive);
        } else {
            holder.img_status.setImageResource(R.drawable.ic_received_new);
        }
        return view;
    }


    class ViewHolder {
        TextView tv_mission;
        TextView tv_reward;
        ImageView img_status;
    }

}
