/*
 * Binds a list of activity records to an expandable list in which each record is one group row and
 * has exactly one child row. The group row shows the poster's profile, time, text or voice comment
 * and vehicle icon. The child row holds action buttons. Both rows compare the record's member id
 * with the signed-in user's id: the user's own posts show cancel and see-matching, and other posts
 * show accept and gift. Confirmed accept or cancel dialogs report back through the
 * AcceptMissionListener, which must be registered before a user can confirm either dialog.
 */
package club.dorletia.app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.activity.AuthenExplainActivity;
import club.dorletia.app.activity.GiftExplainActivity;
import club.dorletia.app.activity.GiftSendActivity;
import club.dorletia.app.activity.RouteGoogleActivity;
import club.dorletia.app.activity.UserInfoActivity;
import club.dorletia.app.bean.ActivityInfo;
import club.dorletia.app.utils.DialogUtil;
import club.dorletia.app.utils.LogUtil;
import club.dorletia.app.utils.PlayUtil;
import club.dorletia.app.utils.PreferenceUtils;
import club.dorletia.app.utils.StringUtils;
import club.dorletia.app.view.AcceptMissionDialog;
import club.dorletia.app.view.CancelMissionDialog;
import club.dorletia.app.view.MatchingListDialog;
import club.dorletia.app.view.roundedimageview.RoundedImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class DriverListAdapter extends BaseExpandableListAdapter {

    /**
     * Backing records held by reference; every group position indexes straight into this list, and
     * its size is the group count.
     */
    List<ActivityInfo> datas;
    Context mContext;
    /**
     * Receives confirmed accept and cancel actions; the dismiss handlers call it without a null
     * check, so setAcceptMissionListener must run first.
     */
    AcceptMissionListener acceptMissionListener;
    MediaPlayer mediaPlayer;

    public DriverListAdapter(Context context, List<ActivityInfo> datas) {
        this.datas = datas;
        mContext = context;
    }


    @Override
    public int getGroupCount() {
        return datas.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Every record has exactly one child, the row of action buttons, whatever the group
        // position.
        return 1;
    }

    @Override
    public Object getGroup(int i) {
        return null;
    }

    @Override
    public Object getChild(int i, int i1) {
        return null;
    }

    @Override
    public long getGroupId(int i) {
        return 0;
    }

    @Override
    public long getChildId(int i, int i1) {
        return 0;
    }

    /**
     * Ids are not stable, since every group and child id is reported as 0.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int position, boolean b, View view, ViewGroup viewGroup) {
        final GroupViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_group_driver, viewGroup, false);
            holder = new GroupViewHolder();
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_age = (TextView) view.findViewById(R.id.tv_age);
            holder.tv_schedule_rate = (TextView) view.findViewById(R.id.tv_schedule_rate);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.tv_comment_text = (TextView) view.findViewById(R.id.tv_comment_text);
            holder.iv_head = (RoundedImageView) view.findViewById(R.id.iv_head);
            holder.iv_audio = (ImageView) view.findViewById(R.id.iv_audio);
            holder.ll_mine = (LinearLayout) view.findViewById(R.id.ll_mine);
            holder.ll_other = (LinearLayout) view.findViewById(R.id.ll_other);
            holder.img_car_type = (ImageView) view.findViewById(R.id.img_car_type);

            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }

        holder.tv_name.setText(datas.get(position).getNickname());
        holder.tv_age.setText(datas.get(position).getAge());
        holder.tv_schedule_rate.setText(datas.get(position).getSchedule_rate());
        // Takes characters 4–5 and 6–7 of launch_date, so the value must be at least 8 characters
        // long or substring throws; hour and the sec field are joined without padding, so "9" and
        // "5" show as "9:5".
        holder.tv_time.setText(datas.get(position).getLaunch_date().substring(4, 6) + "/" + datas.get(position).getLaunch_date().substring(6, 8) + " " + datas.get(position).getLaunchtime_hour() + ":" + datas.get(position).getLaunchtime_sec());

        // A non-empty text comment wins and hides the audio icon; only records without text show
        // the playable voice icon.
        if (!StringUtils.isEmpty(datas.get(position).getComment_text())) {
            holder.tv_comment_text.setText(datas.get(position).getComment_text());
            holder.tv_comment_text.setVisibility(View.VISIBLE);
            holder.iv_audio.setVisibility(View.GONE);
        } else {
            // The click listener is set again on each bind so that a recycled icon plays the
            // current record's voice, and the icon view is passed to the player together with the
            // voice source.
            holder.iv_audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    LogUtil.print("点击播放");
                    PlayUtil.getInstence().startPlayVoice(datas.get(position).getComment_voice(), holder.iv_audio);
                }
            });

            holder.iv_audio.setVisibility(View.VISIBLE);
            holder.tv_comment_text.setVisibility(View.GONE);
            // Resets the icon background to the audio animation drawable each time the voice
            // branch is bound.
            holder.iv_audio.setBackgroundResource(R.drawable.anim_audio);
        }
        // Shows the avatar drawable while the photo loads, then scales the loaded image to fill
        // the rounded view with a center crop.
        Picasso.with(mContext).load(datas.get(position).getPhoto()).fit().centerCrop().placeholder(R.drawable.avatar).into(holder.iv_head);

        // Only an exact "M" gets the blue badge; any other value, including an empty string, gets
        // pink, and a null gender throws here.
        if(datas.get(position).getGender().equals("M")) {
            holder.tv_age.setBackgroundResource(R.drawable.bg_shape_corner_blue);
        } else {
            holder.tv_age.setBackgroundResource(R.drawable.bg_shape_corner_pink);
        }

        // The user's id is turned into a string by appending "", so a numeric id 42 matches a
        // member_id of "42".
        if (datas.get(position).getMember_id().equals(AppContext.getUserInfo().getId() + "")) {
            holder.ll_mine.setVisibility(View.VISIBLE);
            holder.ll_other.setVisibility(View.GONE);
        } else {
            holder.ll_mine.setVisibility(View.GONE);
            holder.ll_other.setVisibility(View.VISIBLE);
        }

        // Comparisons put the constant first, so a null car_type falls through to the final branch
        // and clears any icon left on a recycled view.
        if("1".equals(datas.get(position).getCar_type())) {
            holder.img_car_type.setImageResource(R.drawable.ic_car_4);
        } else if ("2".equals(datas.get(position).getCar_type())) {
            holder.img_car_type.setImageResource(R.drawable.ic_motorcycle_4);
        } else if("3".equals(datas.get(position).getCar_type())) {
            holder.img_car_type.setImageResource(R.drawable.ic_motogp_4);
        } else {
            holder.img_car_type.setImageDrawable(null);
        }
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, int i1, boolean b, View view, ViewGroup viewGroup) {
        ChildViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_child, viewGroup, false);

            holder = new ChildViewHolder();

            holder.tv_evaluation_stars = (TextView) view.findViewById(R.id.tv_evaluation_stars);
            holder.tv_look_at = (TextView) view.findViewById(R.id.tv_look_at);
            holder.tv_route = (TextView) view.findViewById(R.id.tv_route);
            holder.tv_accept_the_task = (TextView) view.findViewById(R.id.tv_accept_the_task);
            holder.tv_gift = (TextView) view.findViewById(R.id.tv_gift);
            holder.tv_cancel_the_task = (TextView) view.findViewById(R.id.tv_cancel_the_task);
            holder.tv_see_matching = (TextView) view.findViewById(R.id.tv_see_matching);
            view.setTag(holder);
        } else {
            holder = (ChildViewHolder) view.getTag();
        }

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
                // The whole record is put into the intent, along with a fixed mission_type of 2.
                intent.putExtra("data", datas.get(groupPosition));
                intent.putExtra("mission_type", 2);
                mContext.startActivity(intent);
            }
        });

        holder.tv_accept_the_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 验证基本身份信息
                if (StringUtils.isEmpty(AppContext.getUserInfo().getAuthInfo().getEmergent_contact_name())
                        || !"2".equals(AppContext.getUserInfo().getAuthInfo().getNatureid_status())
                        || StringUtils.isEmpty(AppContext.getUserInfo().getAuthInfo().getMobile())) {
                    // Accepting needs an emergency contact name, a natureid_status of exactly "2"
                    // and a mobile number; if any of these is missing, the dialog offers to open
                    // AuthenExplainActivity and the accept flow stops.
                    DialogUtil.showAuthenInfoDialog(mContext, new DialogUtil.OnYesListener() {
                        @Override
                        public void onYes() {
                            mContext.startActivity(new Intent(mContext, AuthenExplainActivity.class));
                        }
                    });
                    return;
                }
                // The choice is read when the dialog is dismissed; only a result of 1 forwards the
                // position, m_id and member id to the listener, and any other result does nothing.
                final AcceptMissionDialog dialog = new AcceptMissionDialog(mContext);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (dialog.getResult() == 1) {
                            acceptMissionListener.acceptMission(groupPosition, datas.get(groupPosition).getM_id(), datas.get(groupPosition).getMember_id());
                        }
                    }
                });
                dialog.show();

                dialog.setMessage(mContext.getResources().getString(R.string.text_accept_mission_driver));
            }
        });

        holder.tv_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 验证基本身份信息
                if (StringUtils.isEmpty(AppContext.getUserInfo().getAuthInfo().getEmergent_contact_name())
                        || !"2".equals(AppContext.getUserInfo().getAuthInfo().getNatureid_status())
                        || StringUtils.isEmpty(AppContext.getUserInfo().getAuthInfo().getMobile())) {
                    // Gifting uses the same identity checks as accepting and stops in the same way
                    // if any of them fails.
                    DialogUtil.showAuthenInfoDialog(mContext, new DialogUtil.OnYesListener() {
                        @Override
                        public void onYes() {
                            mContext.startActivity(new Intent(mContext, AuthenExplainActivity.class));
                        }
                    });
                    return;
                }

                // The stored flag defaults to true, so the explanation screen opens only on the
                // first gift tap; the flag is cleared before starting it, and later taps go
                // straight to GiftSendActivity with the same extras.
                if (PreferenceUtils.getBoolean("show_gift_expalain", true)) {

                    PreferenceUtils.setBoolean("show_gift_expalain", false);

                    Intent intent = new Intent(mContext, GiftExplainActivity.class);
                    intent.putExtra("data", datas.get(groupPosition));
                    intent.putExtra("m_type", 2);
                    intent.putExtra("accept", true);
                    mContext.startActivity(intent);

                } else {
                    Intent intent = new Intent(mContext, GiftSendActivity.class);
                    intent.putExtra("data", datas.get(groupPosition));
                    intent.putExtra("m_type", 2);
                    intent.putExtra("accept", true);
                    mContext.startActivity(intent);

                }

            }
        });

        holder.tv_cancel_the_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the accept dialog: only a dismissal with result 1 calls onCancel with
                // this row's ids.
                final CancelMissionDialog dialog = new CancelMissionDialog(mContext);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (dialog.getResult() == 1) {
                            acceptMissionListener.onCancel(groupPosition, datas.get(groupPosition).getM_id(), datas.get(groupPosition).getMember_id());
                        }
                    }
                });
                dialog.show();

            }
        });

        holder.tv_see_matching.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The matching dialog gets the record's m_id and the type as the string "2",
                // unlike the integer 2 passed in the intent extras above.
                MatchingListDialog dialog = new MatchingListDialog(mContext);
                dialog.setM_id(datas.get(groupPosition).getM_id());
                dialog.setM_type("2");
                dialog.show();
            }
        });


        // A null rating shows the placeholder text; otherwise the value is followed by a space and
        // the rating suffix text.
        if (datas.get(groupPosition).getEvaluation_stars() == null) {
            holder.tv_evaluation_stars.setText(mContext.getString(R.string.text_null_getEvaluation_stars));
        } else
            holder.tv_evaluation_stars.setText(datas.get(groupPosition).getEvaluation_stars() + " " + mContext.getString(R.string.text_getEvaluation_stars));
        // 是自己发布的
        if (datas.get(groupPosition).getMember_id().equals(AppContext.getUserInfo().getId() + "")) {
            // On the user's own post the owner actions are shown and the accept and gift actions
            // are hidden, mirroring the group row's mine/other switch.
            holder.tv_see_matching.setVisibility(View.VISIBLE);
            holder.tv_cancel_the_task.setVisibility(View.VISIBLE);
            holder.tv_accept_the_task.setVisibility(View.GONE);
            holder.tv_gift.setVisibility(View.GONE);

        } else {
            holder.tv_see_matching.setVisibility(View.GONE);
            holder.tv_cancel_the_task.setVisibility(View.GONE);
            holder.tv_accept_the_task.setVisibility(View.VISIBLE);
            holder.tv_gift.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // The child row itself cannot be selected; every interaction goes through its buttons.
        return false;
    }

    /**
     * Caches the group row's widgets, found once at inflation and kept as the view's tag.
     */
    class GroupViewHolder {
        TextView
                tv_name,
                tv_age,
                tv_schedule_rate,
                tv_comment_text,
                tv_time,
                tv_distance;
        RoundedImageView iv_head;
        ImageView iv_audio,img_car_type;
        LinearLayout
                ll_mine,
                ll_other;

    }

    /**
     * Caches the child row's action buttons, found once at inflation and kept as the view's tag.
     */
    class ChildViewHolder {
        TextView
                tv_evaluation_stars,
                tv_look_at,//查看详情
                tv_route,//路线
                tv_accept_the_task,//接受任务
                tv_gift,//礼物
                tv_cancel_the_task,//取消任务
                tv_see_matching;//查看配对

    }

    /**
     * Callbacks for confirmed dialogs; m_uid is the member id of the record's poster, and position
     * is the group index in the list.
     */
    public interface AcceptMissionListener {
        void acceptMission(int position, String m_id, String m_uid);

        void onCancel(int position, String m_id, String m_uid);
    }

    /**
     * Replaces any earlier listener; the dialogs of every row read this field at dismissal time.
     */
    public void setAcceptMissionListener(AcceptMissionListener acceptMissionListener) {
        this.acceptMissionListener = acceptMissionListener;
    }
}
