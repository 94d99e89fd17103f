/*
 * Binds a list of ActivityInfo missions to an expandable list in which every mission is one group
 * row with exactly one child row of actions. Group rows show a member's name, age badge, launch
 * time, status icon, avatar and either a text comment or a voice-comment icon. Child rows hold
 * buttons that open the profile, the route, the gift screens, the matching dialog or a cancel
 * dialog. Both row kinds are recycled through view holders kept in the view tag, so each bind sets
 * every visibility and listener again for the current position. Cancellation is reported to the
 * owner through OnDMissionItemListener, which must be registered with setOnDMissionItemListener.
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

public class DriverMissionListAdapter extends BaseExpandableListAdapter{
	/**
	 * Held by reference, not copied, so group positions index straight into the caller's list and
	 * the adapter sees any change the caller makes to it.
	 */
	List<ActivityInfo> datas;
	Context mContext;

	public DriverMissionListAdapter(Context context,
			List<ActivityInfo> datas) {
		this.datas = datas;
		this.mContext = context;
	}


	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * Builds the single action row under a mission. Listeners are attached on every call, not only
	 * when the row is inflated, because a recycled row must act on the groupPosition it now shows;
	 * each click reads datas at that position when it fires.
	 */
	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		final ChildViewHolder holder;
		View result;
		if (convertView == null) {
			holder = new ChildViewHolder();
			result = LayoutInflater.from(mContext).inflate(R.layout.item_child_mission, parent, false);
			holder.tv_evaluation_stars=(TextView) result.findViewById(R.id.tv_evaluation_stars);
			holder.tv_look_at = (TextView) result.findViewById(R.id.tv_look_at);
			holder.tv_route = (TextView) result.findViewById(R.id.tv_route);
			holder.tv_cancel_the_task = (TextView) result.findViewById(R.id.tv_cancel_the_task);
			holder.tv_see_matching = (TextView) result.findViewById(R.id.tv_see_matching);
			holder.tv_gift = (TextView) result.findViewById(R.id.tv_gift);
			result.setTag(holder);
		} else {
			result = convertView;
			holder = (ChildViewHolder) result.getTag();
		}
		
		holder.tv_look_at.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,UserInfoActivity.class);
				intent.putExtra("member_id", datas.get(groupPosition).getMember_id());
				mContext.startActivity(intent);
			}
		});
		holder.tv_route.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,RouteGoogleActivity.class);
				intent.putExtra("data",datas.get(groupPosition));
				// Passes 2 when the mission type is "active" and 1 for any other type; a null type
				// throws here, and the same rule feeds m_type in the gift branch.
				intent.putExtra("mission_type",datas.get(groupPosition).getType().equals("active")?2:1);
				mContext.startActivity(intent);
			}
		});
		holder.tv_cancel_the_task.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final CancelMissionDialog dialog=new CancelMissionDialog(mContext);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						// Only a dialog result of 1 is forwarded; onDMissionItemListener is called
						// without a null check, so it must have been set before the user can
						// confirm a cancel.
						if(dialog.getResult()==1){
							onDMissionItemListener.onCancel(groupPosition, datas.get(groupPosition).getM_id(), datas.get(groupPosition).getMember_id());
						}
					}
				});
				dialog.show();
				
			}
		});
		holder.tv_gift.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The explain screen shows only once: the preference defaults to true and is
				// cleared before the screen starts, so every later tap goes straight to the send
				// screen with the same extras.
				if (PreferenceUtils.getBoolean("show_gift_expalain", true)) {
					PreferenceUtils.setBoolean("show_gift_expalain", false);
					Intent intent = new Intent(mContext,GiftExplainActivity.class);
					intent.putExtra("data",datas.get(groupPosition));
					intent.putExtra("m_type",datas.get(groupPosition).getType().equals("active")?2:1);
					mContext.startActivity(intent);
				}else{
					Intent intent = new Intent(mContext,GiftSendActivity.class);
					intent.putExtra("data",datas.get(groupPosition));
					intent.putExtra("m_type",datas.get(groupPosition).getType().equals("active")?2:1);
					mContext.startActivity(intent);
				}
				
				
			}
		});
		holder.tv_see_matching.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MatchingListDialog dialog=new MatchingListDialog(mContext);
				dialog.setShowBtn(false);
				dialog.setM_id(datas.get(groupPosition).getM_id());
				dialog.setM_type("2");
				dialog.show();
			}
		});
		// A null rating shows a fixed text; otherwise the rating is followed by a space and the
		// label string, so 4 becomes "4 " plus the label.
		if(datas.get(groupPosition).getEvaluation_stars()==null){
			holder.tv_evaluation_stars.setText(mContext.getString(R.string.text_null_getEvaluation_stars));
		}else{
			holder.tv_evaluation_stars.setText(datas.get(groupPosition).getEvaluation_stars()+" "+mContext.getString(R.string.text_getEvaluation_stars));
		}
		
		// The member id is compared as a string with the signed-in user's id turned into text. A
		// match offers the matching list, otherwise the gift button; both branches set both views
		// so a recycled row never keeps the other mission's state.
		if(datas.get(groupPosition).getMember_id().equals(AppContext.getUserInfo().getId()+"")){
			holder.tv_see_matching.setVisibility(View.VISIBLE);
			holder.tv_gift.setVisibility(View.GONE);
		}else{
			holder.tv_see_matching.setVisibility(View.GONE);
			holder.tv_gift.setVisibility(View.VISIBLE);
		}
		return result;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every mission has exactly one child, the action row built in getChildView.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return datas.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(final int position, boolean isExpanded, View convertView,
			ViewGroup parent) {
		GroupViewHolder holder;
		View result;
		if (convertView == null) {
			result = LayoutInflater.from(mContext).inflate(R.layout.item_mission_driver, parent,
					false);
			holder = new GroupViewHolder();
			holder.tv_name = (TextView) result.findViewById(R.id.tv_name);
			holder.tv_age = (TextView)result.findViewById(R.id.tv_age);
			holder.ll_mine=(LinearLayout) result.findViewById(R.id.ll_mine);
			holder.ll_other=(LinearLayout) result.findViewById(R.id.ll_other);
			holder.tv_time=(TextView) result.findViewById(R.id.tv_time);
			holder.img_status=(ImageView) result.findViewById(R.id.img_status);
			holder.iv_head = (RoundedImageView) result.findViewById(R.id.iv_head);
			holder.tv_comment_text=(TextView) result.findViewById(R.id.tv_comment_text);
			holder.iv_audio=(ImageView) result.findViewById(R.id.iv_audio);
			result.setTag(holder);
		} else {
			result = convertView;
			holder = (GroupViewHolder) result.getTag();
		}
		holder.tv_name.setText(datas.get(position).getNickname());
		holder.tv_age.setText(datas.get(position).getAge());
		// Takes characters 4–5 and 6–7 of launch_date, so "12345678" shows "56/78", then the hour
		// and sec fields joined by a colon; launch_date needs at least eight characters or
		// substring throws.
		holder.tv_time.setText(datas.get(position).getLaunch_date().substring(4, 6)+"/"+datas.get(position).getLaunch_date().substring(6,8)+" "+datas.get(position).getLaunchtime_hour()+":"+datas.get(position).getLaunchtime_sec());
		// Status 2 and 4 both show the completed icon; any other status shows waiting-confirmation
		// for an "active" mission and waiting-pairing for every other type.
		if(datas.get(position).getStatus()==2){
			holder.img_status.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_completed));
		}else if(datas.get(position).getStatus()==4){
			holder.img_status.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_completed));
		}else{
			if(datas.get(position).getType().equals("active")){
				holder.img_status.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_waiting_confirmation));
			}else{
				holder.img_status.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_waiting_pairing));
			}
		}
		// The avatar placeholder stays until the photo loads, and fit() sizes the request to the
		// view's measured bounds.
		Picasso.with(mContext).load(datas.get(position).getPhoto()).fit().centerCrop().placeholder(R.drawable.avatar).into(holder.iv_head);
		// Only "M" gets the blue badge; any other gender value, empty included, gets pink, and a
		// null gender throws.
		if(datas.get(position).getGender().equals("M")){
			holder.tv_age.setBackgroundResource(R.drawable.bg_shape_corner_blue);
		}else{
			holder.tv_age.setBackgroundResource(R.drawable.bg_shape_corner_pink);
		}
		// Same own-mission test as in getChildView, here choosing between the ll_mine and ll_other
		// layouts.
		if(datas.get(position).getMember_id().equals(""+AppContext.getUserInfo().getId())){
			holder.ll_mine.setVisibility(View.VISIBLE);
			holder.ll_other.setVisibility(View.GONE);
		}else{
			holder.ll_mine.setVisibility(View.GONE);
			holder.ll_other.setVisibility(View.VISIBLE);
		}
		// A non-empty comment text is shown and hides the audio icon. Otherwise the audio icon is
		// shown with the animation background, and a tap plays comment_voice through PlayUtil,
		// which also receives the icon view.
		if(!StringUtils.isEmpty(datas.get(position).getComment_text())){
			holder.tv_comment_text.setText(datas.get(position).getComment_text());
			holder.tv_comment_text.setVisibility(View.VISIBLE);	
			holder.iv_audio.setVisibility(View.GONE);
		}else{
			holder.iv_audio.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LogUtil.print("点击播放");
					PlayUtil.getInstence().startPlayVoice(datas.get(position).getComment_voice(),holder.iv_audio);
				}
			});
			holder.iv_audio.setVisibility(View.VISIBLE);		
			holder.tv_comment_text.setVisibility(View.GONE);
			holder.iv_audio.setBackgroundResource(R.drawable.anim_audio);
		}
		return result;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	class GroupViewHolder {
		TextView tv_name;
		TextView tv_age;
		LinearLayout ll_mine;
		LinearLayout ll_other;
		RoundedImageView iv_head;
		TextView tv_time;
		ImageView img_status;
		TextView tv_comment_text;
		ImageView iv_audio;
	}
	
	class ChildViewHolder {
		TextView tv_look_at;
		TextView tv_route;
		TextView tv_cancel_the_task;
		TextView tv_see_matching;
		TextView tv_gift;
		TextView tv_evaluation_stars;
	}

	/**
	 * Receiver for cancel events from the child rows; null until setOnDMissionItemListener is
	 * called.
	 */
	OnDMissionItemListener onDMissionItemListener;
	
	public void setOnDMissionItemListener(OnDMissionItemListener onDMissionItemListener){
		this.onDMissionItemListener=onDMissionItemListener;
	}

	/**
	 * Callbacks that receive the group position, the mission's m_id and its member id.
	 */
	public interface OnDMissionItemListener {
		void onCancel(int position,String m_id,String m_member_id);
		void onComfirm(int position,String m_id,String m_member_id);
	}

}
