/*
 * Drives an expandable list of route activities. Each ActivityInfo is one group row showing an
 * avatar, nickname, age badge, finish time and status icon, and each group has exactly one child
 * row of actions. The child row's buttons open the partner's profile, reopen the route on the map
 * screen, start a Rong private chat, or go to gifting, and each reads the same datas entry by
 * group position. The gift action checks a stored preference, so the explanation screen appears
 * only until it has been shown once.
 */
package club.dorletia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import club.dorletia.app.R;
import club.dorletia.app.activity.GiftExplainActivity;
import club.dorletia.app.activity.GiftSendActivity;
import club.dorletia.app.activity.RouteGoogleActivity;
import club.dorletia.app.activity.UserInfoActivity;
import club.dorletia.app.bean.ActivityInfo;
import club.dorletia.app.utils.PreferenceUtils;
import club.dorletia.app.view.roundedimageview.RoundedImageView;

import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.UserInfo;

import java.util.List;

public class MyRouteListAdapter extends BaseExpandableListAdapter {
    /**
     * The group index equals the list index; the adapter reads this list live and never modifies
     * it.
     */
    List<ActivityInfo> datas;
    Context mContext;

    public MyRouteListAdapter(Context context, List<ActivityInfo> datas) {
        this.datas = datas;
        mContext = context;
    }

    @Override
    public int getGroupCount() {
        return datas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has a single action child, so getChildView is asked only for child 0.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            // Inflating with the parent and false gives the row the list's layout params without
            // attaching it yet.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_route, parent,false);
            holder = new GroupViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.img_status = (ImageView) convertView.findViewById(R.id.img_status);
            holder.iv_head = (RoundedImageView) convertView.findViewById(R.id.iv_head);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(datas.get(groupPosition).getNickname());
        holder.tv_age.setText(datas.get(groupPosition).getAge());
        // Keeps the characters from index 5 up to but not including 16, which is eleven
        // characters; the finish time must be at least 16 characters long, or substring throws
        // StringIndexOutOfBoundsException.
        holder.tv_time.setText(datas.get(groupPosition).getFinish_time().substring(5,16));
        // Status 3 gets the ended icon; every other status value gets the not-ended icon.
        if (3 == datas.get(groupPosition).getStatus()) {
            holder.img_status.setImageResource(R.drawable.ic_end_mission);
        } else {
            holder.img_status.setImageResource(R.drawable.ic_not_end);
        }
        Picasso.with(mContext)
                .load(datas.get(groupPosition).getPhoto())
                .placeholder(R.drawable.avatar)
                .fit()
                .centerCrop()
                .into(holder.iv_head);

        // Only the exact string "M" gets the blue badge; every other value gets pink.
        if (datas.get(groupPosition).getGender().equals("M")) {
            holder.tv_age.setBackgroundResource(R.drawable.bg_shape_corner_blue);
        } else {
            holder.tv_age.setBackgroundResource(R.drawable.bg_shape_corner_pink);
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_child_route, parent,false);
            holder = new ChildViewHolder();
            holder.tv_evaluation_stars = (TextView) convertView.findViewById(R.id.tv_evaluation_stars);
            holder.tv_look_at = (TextView) convertView.findViewById(R.id.tv_look_at);
            holder.tv_route = (TextView) convertView.findViewById(R.id.tv_route);
            holder.tv_send_message = (TextView) convertView.findViewById(R.id.tv_send_message);
            holder.tv_gift = (TextView) convertView.findViewById(R.id.tv_gift);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // The handlers are rebuilt on each bind so that a recycled child row acts on the group it
        // currently shows.
        holder.tv_look_at.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserInfoActivity.class);
                intent.putExtra("member_id", datas.get(groupPosition).getMember_id());
                mContext.startActivity(intent);
            }
        });

        holder.tv_route.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RouteGoogleActivity.class);
                // Passes the whole ActivityInfo as the data extra; finished is sent as true for
                // every route opened from this list.
                intent.putExtra("data", datas.get(groupPosition));
                intent.putExtra("finished",true);
                // The mission type goes through Integer.valueOf before it is stored as the
                // mission_type extra.
                intent.putExtra("mission_type", Integer.valueOf(datas.get(groupPosition).getM_type()));
                mContext.startActivity(intent);
            }
        });
        holder.tv_send_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the partner's id, nickname and photo to Rong's user-info cache only when it
                // has no entry for them, so an existing entry is left as it is before the private
                // chat opens.
                if (RongUserInfoManager.getInstance().getUserInfo(datas.get(groupPosition).getMember_id()) == null) {
                    UserInfo info = new UserInfo(datas.get(groupPosition).getMember_id(), datas.get(groupPosition).getNickname(), Uri.parse(datas.get(groupPosition).getPhoto()));
                    RongUserInfoManager.getInstance().setUserInfo(info);
                }
                RongIM.getInstance().startPrivateChat(mContext, datas.get(groupPosition).getMember_id(), datas.get(groupPosition).getNickname());
            }
        });
        holder.tv_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag defaults to true, so the first gift tap shows the explanation screen;
                // it is cleared before that screen launches, so every later tap goes straight to
                // GiftSendActivity.
                if (PreferenceUtils.getBoolean("show_gift_expalain", true)) {
                    PreferenceUtils.setBoolean("show_gift_expalain", false);
                    Intent intent = new Intent(mContext, GiftExplainActivity.class);
                    intent.putExtra("data", datas.get(groupPosition));
                    // Both branches pass the same activity data and an m_type of 3; only the
                    // target screen differs.
                    intent.putExtra("m_type", 3);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, GiftSendActivity.class);
                    intent.putExtra("data", datas.get(groupPosition));
                    intent.putExtra("m_type", 3);
                    mContext.startActivity(intent);
                }
            }
        });
        // A null rating shows the placeholder text; otherwise the value is joined to the label
        // with a space, so a rating of 4 becomes "4 " followed by the label string.
        if (datas.get(groupPosition).getEvaluation_stars() == null) {
            holder.tv_evaluation_stars.setText(mContext.getString(R.string.text_null_getEvaluation_stars));
        } else {
            holder.tv_evaluation_stars.setText(datas.get(groupPosition).getEvaluation_stars() + " " + mContext.getString(R.string.text_getEvaluation_stars));
        }


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable as a whole; their own buttons handle the taps.
        return false;
    }
    class GroupViewHolder {
        TextView tv_name;
        TextView tv_age;
        TextView tv_time;
        ImageView img_status;
        RoundedImageView iv_head;
    }
    class ChildViewHolder {
        TextView tv_evaluation_stars;
        TextView tv_look_at;
        TextView tv_route;
        TextView tv_send_message;
        TextView tv_gift;
    }
}
