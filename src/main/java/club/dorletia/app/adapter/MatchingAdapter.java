/*
 * Fills rows for a list of matching users, each with an avatar, a nickname, an age badge tinted by
 * gender, a gift strip and agree and refuse buttons. Tapping the avatar opens that user's profile,
 * tapping the gift strip opens a dialog listing their gifts, and the two buttons report the row
 * position to a MissionStatusListener supplied by the owner. Two settings, isShowBtn and type,
 * decide whether the button area and the car image appear. They are read only at bind time, so the
 * list must be redrawn after they change.
 */
package club.dorletia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.dorletia.app.R;
import club.dorletia.app.activity.UserInfoActivity;
import club.dorletia.app.bean.MatchingInfo;
import club.dorletia.app.view.LookAtGiftListDialog;

import com.squareup.picasso.Picasso;

import java.util.List;

public class MatchingAdapter extends BaseAdapter {
    /**
     * True by default, so the button area shows until setShowBtn(false) is called.
     */
    boolean isShowBtn = true;
    Context context;
    List<MatchingInfo> data;
    /**
     * Must be set through setMissionStatusListener before the agree or refuse buttons are tapped,
     * because their handlers call it directly.
     */
    MissionStatusListener missionStatusListener;
    /**
     * A value of 1 shows the small car image; any other value hides it.
     */
    int type = 1;

    public MatchingAdapter(Context context, List<MatchingInfo> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_matching_list, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
            holder.ll_gift = (LinearLayout) convertView.findViewById(R.id.ll_gift);
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.img_car = (ImageView) convertView.findViewById(R.id.img_car);
            holder.btn_agree = (ImageView) convertView.findViewById(R.id.btn_agree);
            holder.btn_refused = (ImageView) convertView.findViewById(R.id.btn_refused);
            holder.ll_other = (LinearLayout) convertView.findViewById(R.id.ll_other);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listeners are rebuilt on every bind because a recycled row would otherwise keep the
        // position captured for the item it showed last.
        holder.iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("member_id", data.get(position).getMember_id());

                context.startActivity(intent);
            }
        });
        holder.tv_name.setText(data.get(position).getNickname());
        holder.tv_age.setText(data.get(position).getAge());
        Picasso.with(context)
                .load(data.get(position).getPhoto())
                .placeholder(R.drawable.avatar)
                .fit()
                .centerCrop()
                .into(holder.iv_head);


        // INVISIBLE rather than GONE keeps the gift area's space, so rows with and without gifts
        // line up the same way.
        if (data.get(position).getGift_list().size() == 0) {
            holder.ll_gift.setVisibility(View.INVISIBLE);
        } else {
            holder.ll_gift.setVisibility(View.VISIBLE);
        }


        // Only the exact string "M" picks the blue badge; any other gender value, including
        // lowercase, gets pink.
        if (data.get(position).getGender().equals("M")) {
            holder.tv_age.setBackgroundResource(R.drawable.bg_shape_corner_blue);
        } else {
            holder.tv_age.setBackgroundResource(R.drawable.bg_shape_corner_pink);
        }
        holder.btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                missionStatusListener.onComfirm(position);
            }
        });
        holder.btn_refused.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                missionStatusListener.onDeny(position);
            }
        });
        if (isShowBtn) {
            holder.ll_other.setVisibility(View.VISIBLE);
        } else {
            holder.ll_other.setVisibility(View.GONE);
        }
        holder.ll_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LookAtGiftListDialog dialog = new LookAtGiftListDialog(context);
                dialog.setType(1);
                dialog.setGiftList(data.get(position).getGift_list());
                dialog.show();
            }
        });
        // With type 1, the car icon comes from the item's small-image resource id; with any other
        // type, the view is hidden.
        if (type == 1) {
            holder.img_car.setImageResource(data.get(position).getCar_type_src_small());
        } else {
            holder.img_car.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Takes effect the next time rows are bound.
     */
    public void setShowBtn(boolean showBtn) {
        isShowBtn = showBtn;
    }

    public void setMissionStatusListener(MissionStatusListener missionStatusListener) {
        this.missionStatusListener = missionStatusListener;
    }

    public void setType(int type) {
        this.type = type;
    }
    class ViewHolder {
        TextView tv_name;
        TextView tv_age;
        LinearLayout ll_gift;
        ImageView iv_head;
        ImageView img_car;
        ImageView btn_agree;
        ImageView btn_refused;
        LinearLayout ll_other;
    }
    /**
     * Both callbacks receive the position of the tapped row, which indexes the same data list the
     * adapter was built with.
     */
    public interface MissionStatusListener {
        void onComfirm(int pos);
        void onDeny(int pos);
    }
}
