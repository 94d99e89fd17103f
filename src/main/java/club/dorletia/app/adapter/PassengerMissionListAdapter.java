/*
 * Backs an expandable list of the user's passenger missions: each ActivityInfo in datas becomes
 * one group row (name, age, time, status icon, avatar and a text or voice comment) and one child
 * row of action buttons. Both rows compare the mission's member id with the logged-in user's id to
 * decide which controls to show. Child buttons open the member-info, route, gift or matching
 * screens directly. A confirmed cancel is instead handed to the OnPMissionItemListener set by the
 * host. Rows read datas by position, so the host must call notifyDataSetChanged after changing
 * that list.
 */
package club.dorletia.app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.activity.GiftExplainActivity;
import club.dorletia.app.activity.GiftSendActivity;
import club.dorletia.app.activity.RouteGoogleActivity;
import club.dorletia.app.activity.UserInfoActivity;
import club.dorletia.app.bean.ActivityInfo;
import club.dorletia.app.utils.LogUtil;
import club.dorletia.app.utils.PlayUtil;
import club.dorletia.app.utils.PreferenceUtils;
import club.dorletia.app.utils.StringUtils;
import club.dorletia.app.view.CancelMissionDialog;
import club.dorletia.app.view.MatchingListDialog;
import club.dorletia.app.view.roundedimageview.RoundedImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class PassengerMissionListAdapter extends BaseExpandableListAdapter {

    /**
     * Stored by reference, not copied, and group positions index straight into it.
     */
    List<ActivityInfo> datas;
    Context mContext;

    /**
     * Null until setOnPMissionItemListener is called. The cancel flow calls it without a null
     * check, so it must be set before a cancel can be confirmed.
     */
    OnPMissionItemListener onPMissionItemListener;

    public PassengerMissionListAdapter(Context context, List<ActivityInfo> datas) {
        this.datas = datas;
        this.mContext = context;
    }

    @Override
    public int getGroupCount() {
        return datas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every mission has exactly one child: the row of action buttons built in getChildView.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // No item object is returned; both view methods read datas by position instead.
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
    public View getGroupView(final int position, boolean isExpanded, View convertView, ViewGroup parent) {
        final GroupViewHolder holder;
        // Sub-views are looked up only when a fresh row is inflated. Recycled rows reuse the
        // holder kept in the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mission_passenger, parent, false);
            holder = new GroupViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
            holder.ll_mine = (LinearLayout) convertView.findViewById(R.id.ll_mine);
            holder.ll_other = (LinearLayout) convertView.findViewById(R.id.ll_other);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.img_status = (ImageView) convertView.findViewById(R.id.img_status);
            holder.iv_head = (RoundedImageView) convertView.findViewById(R.id.iv_head);
            holder.tv_comment_text = (TextView) convertView.findViewById(R.id.tv_comment_text);
            holder.iv_audio = (ImageView) convertView.findViewById(R.id.iv_audio);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.tv_name.setText(datas.get(position).getNickname());
        holder.tv_age.setText(datas.get(position).getAge());
        // Builds the shown time from launch-date characters at indexes 4–5 and 6–7 joined by a
        // slash, then the hour and seconds values joined by a colon without padding. For example,
        // indexes 4–7 holding ABCD with hour 9 and seconds 5 give AB/CD 9:5. A launch date shorter
        // than eight characters makes substring throw.
        holder.tv_time.setText(datas.get(position).getLaunch_date().substring(4, 6) + "/" + datas.get(position).getLaunch_date().substring(6, 8) + " " + datas.get(position).getLaunchtime_hour() + ":" + datas.get(position).getLaunchtime_sec());
        // Statuses 2 and 4 both show the completed icon. Any other status falls back to the type:
        // "active" shows waiting-for-confirmation and every other type shows waiting-for-pairing.
        if (datas.get(position).getStatus() == 2) {
            holder.img_status.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_completed));
        } else if (datas.get(position).getStatus() == 4) {
            holder.img_status.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_completed));
        } else {
            if (datas.get(position).getType().equals("active")) {
                holder.img_status.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_waiting_confirmation));
            } else {
                holder.img_status.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_waiting_pairing));
            }
        }
        // The avatar loads asynchronously with the default avatar as placeholder. Picasso's into()
        // replaces any earlier request still pending on this recycled ImageView.
        Picasso.with(mContext).load(datas.get(position).getPhoto()).fit().centerCrop().placeholder(R.drawable.avatar).into(holder.iv_head);

        // Gender "M" gives the blue badge behind the age; every other value gives pink.
        if (datas.get(position).getGender().equals("M")) {
            holder.tv_age.setBackgroundResource(R.drawable.bg_shape_corner_blue);
        } else {
            holder.tv_age.setBackgroundResource(R.drawable.bg_shape_corner_pink);
        }
        // The user id is turned into a string with "" + so it can be compared with the string
        // member id. Both branches set both layouts because a recycled row may still hold the
        // other state.
        if (datas.get(position).getMember_id().equals("" + AppContext.getUserInfo().getId())) {
            holder.ll_mine.setVisibility(View.VISIBLE);
            holder.ll_other.setVisibility(View.GONE);
        } else {
            holder.ll_mine.setVisibility(View.GONE);
            holder.ll_other.setVisibility(View.VISIBLE);
        }

        // A non-empty text comment wins over the voice comment. Only when there is no text is the
        // audio icon shown and wired to play getComment_voice for this mission.
        if (!StringUtils.isEmpty(datas.get(position).getComment_text())) {
            holder.tv_comment_text.setText(datas.get(position).getComment_text());
            holder.tv_comment_text.setVisibility(View.VISIBLE);
            holder.iv_audio.setVisibility(View.GONE);
        } else {
            // The listener captures the final position and holder, so each bind installs a fresh
            // listener for the row's current mission.
            holder.iv_audio.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    LogUtil.print("点击播放");
                    PlayUtil.getInstence().startPlayVoice(datas.get(position).getComment_voice(), holder.iv_audio);
                }
            });
            holder.iv_audio.setVisibility(View.VISIBLE);
            holder.tv_comment_text.setVisibility(View.GONE);
            // Reset to the anim_audio drawable on every bind, so a recycled row starts from it.
            holder.iv_audio.setBackgroundResource(R.drawable.anim_audio);
        }

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_child_mission, parent, false);
            holder = new ChildViewHolder();
            holder.tv_evaluation_stars = (TextView) convertView.findViewById(R.id.tv_evaluation_stars);
            holder.tv_look_at = (TextView) convertView.findViewById(R.id.tv_look_at);
            holder.tv_route = (TextView) convertView.findViewById(R.id.tv_route);
            holder.tv_cancel_the_task = (TextView) convertView.findViewById(R.id.tv_cancel_the_task);
            holder.tv_see_matching = (TextView) convertView.findViewById(R.id.tv_see_matching);
            holder.tv_gift = (TextView) convertView.findViewById(R.id.tv_gift);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // Listeners are recreated on every bind so each captures the current groupPosition.
        // Keeping a recycled row's old listeners would act on a different mission.
        holder.tv_look_at.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 查看会员资料
                Intent intent = new Intent(mContext, UserInfoActivity.class);
                // UserInfoActivity receives only the member id string, under "member_id".
                intent.putExtra("member_id", datas.get(groupPosition).getMember_id());
                mContext.startActivity(intent);
            }
        });

        holder.tv_route.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RouteGoogleActivity.class);
                // The whole ActivityInfo goes into the intent as "data", which putExtra accepts
                // only because the type is Serializable or Parcelable.
                intent.putExtra("data", datas.get(groupPosition));
                // mission_type is 1 for an "active" mission and 2 for any other type.
                intent.putExtra("mission_type", datas.get(groupPosition).getType().equals("active") ? 1 : 2);
                mContext.startActivity(intent);
            }
        });

        holder.tv_cancel_the_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消任务
                final CancelMissionDialog dialog = new CancelMissionDialog(mContext);
                // The outcome is read when the dialog closes. Only a result of 1 reports the
                // cancel, passing the group position, the mission's m_id and its member id; any
                // other result just closes.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (dialog.getResult() == 1) {
                            onPMissionItemListener.onCancel(groupPosition, datas.get(groupPosition).getM_id(), datas.get(groupPosition).getMember_id());
                        }
                    }
                });
                dialog.show();
            }
        });

        holder.tv_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 赠送礼物
                if (PreferenceUtils.getBoolean("show_gift_expalain", true)) {
                    PreferenceUtils.setBoolean("show_gift_expalain", false);
                    Intent intent = new Intent(mContext, GiftExplainActivity.class);
                    intent.putExtra("data", datas.get(groupPosition));
                    intent.putExtra("m_type", datas.get(groupPosition).getType().equals("active") ? 1 : 2);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, GiftSendActivity.class);
                    intent.putExtra("data", datas.get(groupPosition));
                    intent.putExtra("m_type", datas.get(groupPosition).getType().equals("active") ? 1 : 2);
                    mContext.startActivity(intent);
                }
            }
        });

        holder.tv_see_matching.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查看配对车友列表
                MatchingListDialog dialog = new MatchingListDialog(mContext);
                // The matching list of my passenger mission opens without its buttons.
                dialog.setShowBtn(false);
                dialog.setM_id(datas.get(groupPosition).getM_id());
                // The matching dialog always receives type "1" here, whatever the mission's own
                // type.
                dialog.setM_type("1");
                dialog.show();
            }
        });

        // A null star value shows the no-rating text. Otherwise the value is followed by a space
        // and the rating label.
        if (datas.get(groupPosition).getEvaluation_stars() == null) {
            holder.tv_evaluation_stars.setText(mContext.getString(R.string.text_null_getEvaluation_stars));
        } else {
            holder.tv_evaluation_stars.setText(datas.get(groupPosition).getEvaluation_stars() + " " +
                    mContext.getString(R.string.text_getEvaluation_stars));
        }
        // Same ownership test as the group row: own missions offer the matching list and others'
        // missions offer a gift. Both visibilities are set each time because rows are recycled.
        if (datas.get(groupPosition).getMember_id().equals("" + AppContext.getUserInfo().getId())) {
            holder.tv_see_matching.setVisibility(View.VISIBLE);
            holder.tv_gift.setVisibility(View.GONE);
        } else {
            holder.tv_see_matching.setVisibility(View.GONE);
            holder.tv_gift.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable as a whole; only their individual text buttons react to
        // taps.
        return false;
    }

    class ChildViewHolder {
        TextView tv_look_at,// 查看
                tv_route,// 路线详情
                tv_cancel_the_task,// 取消任务
                tv_see_matching,// 查看配对车友
                tv_evaluation_stars,// 评价
                tv_gift;//赠送点数
    }

    class GroupViewHolder {
        TextView tv_name,// 名字
                tv_age,// 性别年龄
                tv_time;// 时间

        LinearLayout ll_mine, ll_other;

        ImageView img_status;// 状态

        RoundedImageView iv_head;

        TextView tv_comment_text;// 文本描述
        ImageView iv_audio;// 语音描述
    }

    /**
     * Replaces any earlier listener, so only one host receives cancel callbacks.
     */
    public void setOnPMissionItemListener(OnPMissionItemListener onPMissionItemListener) {
        this.onPMissionItemListener = onPMissionItemListener;
    }

    public interface OnPMissionItemListener {
        void onCancel(int position, String m_id, String member_id);

        void onComfirm(int position, String m_id, String member_id);
    }
}
