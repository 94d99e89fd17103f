/*
 * Binds a list of ActivityInfo entries to an expandable list in which each entry is a group row
 * with exactly one child row of action buttons beneath it. The group row shows the poster's
 * profile, distances, launch time and a text or voice comment. It switches between two layouts
 * depending on whether the entry's member id matches the logged-in user. The child row wires
 * buttons that open other screens or dialogs, and passes confirmed accept and cancel choices to
 * the AcceptMissionListener given through setAcceptMissionListener. Both rows keep a view holder
 * in the view's tag so recycled views skip findViewById. Click listeners are reattached on every
 * bind so they capture the current position.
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
import club.dorletia.app.activity.AuthenExplainActivity;
import club.dorletia.app.activity.CarAuthenActivity;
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

public class PassengerListAdapter extends BaseExpandableListAdapter {
  /**
   * Kept by reference, so a caller that changes this list must notify the adapter before the
   * counts and rows match it again.
   */
  List<ActivityInfo> datas;

  Context mContext;

  public PassengerListAdapter(Context mContext, List<ActivityInfo> datas) {
    this.datas = datas;
    this.mContext = mContext;
  }

  @Override public int getGroupCount() {
    // One group per entry, so an empty list shows no rows.
    return datas.size();
  }

  @Override public int getChildrenCount(int groupPosition) {
    // Every group has exactly one child, the action row built in getChildView.
    return 1;
  }

  @Override public Object getGroup(int groupPosition) {
    // Returns null, so the row data comes only from datas by position, not through getGroup or
    // getChild.
    return null;
  }

  @Override public Object getChild(int groupPosition, int childPosition) {
    return null;
  }

  @Override public long getGroupId(int groupPosition) {
    // All ids are 0 and hasStableIds is false, so the list view cannot tell rows apart by id.
    return 0;
  }

  @Override public long getChildId(int groupPosition, int childPosition) {
    return 0;
  }

  @Override public boolean hasStableIds() {
    return false;
  }

  @Override public View getGroupView(final int position, boolean b, View view, ViewGroup parent) {
    final GroupViewHolder holder;
    // A null view means no recycled row is available, so a new one is inflated and its holder is
    // stored in the tag. Otherwise the holder cached in that tag is reused.
    if (view == null) {
      view = LayoutInflater.from(mContext).inflate(R.layout.item_group_passenger, parent, false);
      holder = new GroupViewHolder();
      holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
      holder.tv_age = (TextView) view.findViewById(R.id.tv_age);
      holder.tv_farfromme = (TextView) view.findViewById(R.id.tv_farfromme);
      holder.tv_distance = (TextView) view.findViewById(R.id.tv_distance);
      holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
      holder.tv_comment_text = (TextView) view.findViewById(R.id.tv_comment_text);
      holder.iv_head = (RoundedImageView) view.findViewById(R.id.iv_head);
      holder.iv_audio = (ImageView) view.findViewById(R.id.iv_audio);
      holder.ll_mine = (LinearLayout) view.findViewById(R.id.ll_mine);
      holder.ll_other = (LinearLayout) view.findViewById(R.id.ll_other);
      view.setTag(holder);
    } else {
      holder = (GroupViewHolder) view.getTag();
    }
    holder.tv_name.setText(datas.get(position).getNickname());
    holder.tv_age.setText(datas.get(position).getAge());
    holder.tv_farfromme.setText(datas.get(position).getFarfromme() + " km");
    holder.tv_distance.setText(datas.get(position).getDistance() + " km");
    // Characters 4–5 and 6–7 of launch_date become "MM/DD", followed by the hour and sec fields
    // joined by a colon. A launch_date shorter than 8 characters makes substring throw
    // StringIndexOutOfBoundsException.
    holder.tv_time.setText(datas.get(position).getLaunch_date().substring(4, 6)
        + "/"
        + datas.get(position).getLaunch_date().substring(6, 8)
        + " "
        + datas.get(position).getLaunchtime_hour()
        + ":"
        + datas.get(position).getLaunchtime_sec());
    // A non-empty text comment is shown and the audio icon is hidden. Otherwise the row falls back
    // to the voice comment.
    if (!StringUtils.isEmpty(datas.get(position).getComment_text())) {
      holder.tv_comment_text.setText(datas.get(position).getComment_text());
      holder.tv_comment_text.setVisibility(View.VISIBLE);
      holder.iv_audio.setVisibility(View.GONE);
    } else {

      // The listener is set only in the voice branch. In the text branch the icon is GONE, so a
      // listener left over from a recycled row cannot be clicked. The entry is read from datas
      // when the click happens, using the captured position.
      holder.iv_audio.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          LogUtil.print("点击播放");
          PlayUtil.getInstence()
              .startPlayVoice(datas.get(position).getComment_voice(), holder.iv_audio);
        }
      });

      holder.iv_audio.setVisibility(View.VISIBLE);
      holder.tv_comment_text.setVisibility(View.GONE);
      // The background is set again on every bind, so a recycled row starts from the same
      // animation drawable.
      holder.iv_audio.setBackgroundResource(R.drawable.anim_audio);
    }
    // Picasso scales the photo to the view bounds with fit and centerCrop, and shows the avatar
    // placeholder while loading. Calling into on a recycled view replaces any earlier request for
    // it.
    Picasso.with(mContext)
        .load(datas.get(position).getPhoto())
        .fit()
        .centerCrop()
        .placeholder(R.drawable.avatar)
        .into(holder.iv_head);
    // Only the exact value "M" gives the blue age badge. Every other gender value gets pink.
    if (datas.get(position).getGender().equals("M")) {
      holder.tv_age.setBackgroundResource(R.drawable.bg_shape_corner_blue);
    } else {
      holder.tv_age.setBackgroundResource(R.drawable.bg_shape_corner_pink);
    }
    // The user id is turned into a string by concatenation before comparing, so an id of 42
    // matches member_id "42". A match shows ll_mine, and any other value shows ll_other.
    if (datas.get(position).getMember_id().equals(AppContext.getUserInfo().getId() + "")) {
      holder.ll_mine.setVisibility(View.VISIBLE);
      holder.ll_other.setVisibility(View.GONE);
    } else {
      holder.ll_mine.setVisibility(View.GONE);
      holder.ll_other.setVisibility(View.VISIBLE);
    }

    return view;
  }

  @Override public View getChildView(final int groupPosition, int i1, boolean b, View view,
      ViewGroup viewGroup) {
    final ChildViewHolder holder;
    if (view == null) {
      view = LayoutInflater.from(mContext).inflate(R.layout.item_child, viewGroup, false);
      holder = new ChildViewHolder();
      holder.tv_evaluation_stars = (TextView) view.findViewById(R.id.tv_evaluation_stars);
      holder.tv_look_at = (TextView) view.findViewById(R.id.tv_look_at);
      holder.tv_route = (TextView) view.findViewById(R.id.tv_route);
      holder.tv_accept_the_task = (TextView) view.findViewById(R.id.tv_accept_the_task);
      holder.tv_cancel_the_task = (TextView) view.findViewById(R.id.tv_cancel_the_task);
      holder.tv_see_matching = (TextView) view.findViewById(R.id.tv_see_matching);
      holder.tv_gift = (TextView) view.findViewById(R.id.tv_gift);
      view.setTag(holder);
    } else {
      holder = (ChildViewHolder) view.getTag();
    }
    // Listeners are replaced on every bind because a recycled child view would otherwise keep a
    // closure over an older groupPosition.
    holder.tv_look_at.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(mContext, UserInfoActivity.class);
        intent.putExtra("member_id", datas.get(groupPosition).getMember_id());
        mContext.startActivity(intent);
      }
    });
    holder.tv_route.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(mContext, RouteGoogleActivity.class);
        // The whole ActivityInfo goes into the intent, which the putExtra overloads accept only
        // for a Serializable or Parcelable value.
        intent.putExtra("data", datas.get(groupPosition));
        mContext.startActivity(intent);
      }
    });
    holder.tv_accept_the_task.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Failing any of three checks shows the authentication prompt instead: an empty emergency
        // contact name, a natureid_status other than "2", or an empty mobile. Confirming the
        // prompt opens AuthenExplainActivity.
        if (StringUtils.isEmpty(AppContext.getUserInfo().getAuthInfo().getEmergent_contact_name())
            || !"2".equals(AppContext.getUserInfo().getAuthInfo().getNatureid_status())
            || StringUtils.isEmpty(AppContext.getUserInfo().getAuthInfo().getMobile())) {
          //认证的信息不完整
          DialogUtil.showAuthenInfoDialog(mContext, new DialogUtil.OnYesListener() {
            @Override public void onYes() {
              mContext.startActivity(new Intent(mContext, AuthenExplainActivity.class));
            }
          });
        } else {
          //判断车辆信息认证
          if ("2".equals(AppContext.getUserInfo().getAuthInfo().getCar_status())) {
            final AcceptMissionDialog dialog = new AcceptMissionDialog(mContext);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
              @Override public void onDismiss(DialogInterface dialog1) {
                // The result is read only on dismiss, and only a result of 1 triggers
                // acceptMission. Closing the dialog any other way does nothing. This path requires
                // setAcceptMissionListener to have been called.
                if (dialog.getResult() == 1) {
                  acceptMissionListener.acceptMission(groupPosition, datas.get(groupPosition).getM_id(),
                      datas.get(groupPosition).getMember_id(), dialog.getCar_id());
                }
              }
            });
            dialog.setType(2);
            dialog.show();
          } else {
            DialogUtil.showAuthenInfo2Dialog(mContext, new DialogUtil.OnYesListener() {
              @Override public void onYes() {
                mContext.startActivity(new Intent(mContext, CarAuthenActivity.class));
              }
            });
          }
        }
      }
    });
    // The gift button uses the same two-stage gate as accept: personal authentication first, then
    // car status "2".
    holder.tv_gift.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (StringUtils.isEmpty(AppContext.getUserInfo().getAuthInfo().getEmergent_contact_name())
            || !"2".equals(AppContext.getUserInfo().getAuthInfo().getNatureid_status())
            || StringUtils.isEmpty(AppContext.getUserInfo().getAuthInfo().getMobile())) {
          //认证的信息不完整
          DialogUtil.showAuthenInfoDialog(mContext, new DialogUtil.OnYesListener() {
            @Override public void onYes() {
              mContext.startActivity(new Intent(mContext, AuthenExplainActivity.class));
            }
          });
        } else {
          //判断车辆信息认证
          if ("2".equals(AppContext.getUserInfo().getAuthInfo().getCar_status())) {
            // The flag defaults to true and is cleared before launching. So the first gift tap
            // opens GiftExplainActivity and every later tap goes straight to GiftSendActivity,
            // both with the same three extras.
            if (PreferenceUtils.getBoolean("show_gift_expalain", true)) {
              PreferenceUtils.setBoolean("show_gift_expalain", false);
              Intent intent = new Intent(mContext, GiftExplainActivity.class);
              intent.putExtra("data", datas.get(groupPosition));
              intent.putExtra("m_type", 1);
              intent.putExtra("accept", true);
              mContext.startActivity(intent);
            } else {
              Intent intent = new Intent(mContext, GiftSendActivity.class);
              intent.putExtra("data", datas.get(groupPosition));
              intent.putExtra("m_type", 1);
              intent.putExtra("accept", true);
              mContext.startActivity(intent);
            }
          } else {
            DialogUtil.showAuthenInfo2Dialog(mContext, new DialogUtil.OnYesListener() {
              @Override public void onYes() {
                mContext.startActivity(new Intent(mContext, CarAuthenActivity.class));
              }
            });
          }
        }
      }
    });
    // Cancel has no authentication gate. Only a dismiss with result 1 calls onCancel, which also
    // requires the listener to be set.
    holder.tv_cancel_the_task.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        final CancelMissionDialog dialog = new CancelMissionDialog(mContext);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override public void onDismiss(DialogInterface dialog1) {
            if (dialog.getResult() == 1) {
              acceptMissionListener.onCancel(groupPosition, datas.get(groupPosition).getM_id(),
                  datas.get(groupPosition).getMember_id());
            }
          }
        });
        dialog.show();
      }
    });
    holder.tv_see_matching.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The matching dialog gets this entry's m_id and the string type "1" before it is shown.
        MatchingListDialog dialog = new MatchingListDialog(mContext);
        dialog.setM_id(datas.get(groupPosition).getM_id());
        dialog.setM_type("1");
        dialog.show();
      }
    });
    // A null star value shows the fixed no-rating text. Otherwise the value is followed by the
    // rating label.
    if (datas.get(groupPosition).getEvaluation_stars() == null) {
      holder.tv_evaluation_stars.setText(mContext.getString(R.string.text_null_getEvaluation_stars));
    } else {
      holder.tv_evaluation_stars.setText(datas.get(groupPosition).getEvaluation_stars()
          + " "
          + mContext.getString(R.string.text_getEvaluation_stars));
    }

    // This uses the same ownership test as the group row. The owner sees the matching and cancel
    // buttons, and everyone else sees the accept and gift buttons.
    if (datas.get(groupPosition).getMember_id().equals(AppContext.getUserInfo().getId() + "")) {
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

  @Override public boolean isChildSelectable(int groupPosition, int childPosition) {
    // Children are not selectable, so all interaction goes through the individual buttons'
    // listeners.
    return false;
  }

  /**
   * Cached in the group view's tag, so these references stay valid for as long as that view is
   * recycled.
   */
  class GroupViewHolder {
    TextView tv_name;
    TextView tv_age;
    TextView tv_farfromme;
    TextView tv_distance;
    TextView tv_time;
    TextView tv_comment_text;
    RoundedImageView iv_head;
    ImageView iv_audio;
    LinearLayout ll_mine;
    LinearLayout ll_other;
  }

  class ChildViewHolder {
    TextView tv_evaluation_stars;
    TextView tv_look_at;
    TextView tv_route;
    TextView tv_accept_the_task;
    TextView tv_cancel_the_task;
    TextView tv_see_matching;
    TextView tv_gift;
  }

  /**
   * Receives only choices confirmed with result 1 from the accept or cancel dialogs, along with
   * the group position and the entry's m_id and member_id.
   */
  public interface AcceptMissionListener {
    void acceptMission(int position, String m_id, String member_id, String car_id);

    void onCancel(int position, String m_id, String member_id);
  }

  /**
   * Stays null until setAcceptMissionListener is called, and is read only inside the dialog
   * dismiss callbacks.
   */
  AcceptMissionListener acceptMissionListener;

  public void setAcceptMissionListener(AcceptMissionListener acceptMissionListener) {
    this.acceptMissionListener = acceptMissionListener;
  }
}
