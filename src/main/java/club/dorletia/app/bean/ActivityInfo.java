/*
 * Serializable holder for one activity listing, pairing a member's profile data (nickname, age,
 * gender, photos) with trip data (start and end places and coordinates, launch date and time, car
 * type, status). Most members are plain getter/setter pairs over package-private fields. Several
 * getters derive or normalise a value and write it back into the field: getStatus, the two launch
 * time getters, getFarfromme and getCar_type_src_small. Display helpers look up localised strings
 * and drawable ids through AppContext and R at call time. Fields those getters read must be set
 * first, since several are dereferenced directly.
 */
package club.dorletia.app.bean;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.utils.StringUtils;

import java.io.Serializable;

public class ActivityInfo implements Serializable{			
	String member_id;        
	String nickname;         
	String age;       
	String career;
	String farfromme;
	String distance;
	String gender;
	String gift_id;
    /**
     * Holds a drawable resource id. getCar_type_src_small overwrites it for car types 1 to 3, so
     * after that call the plain getter returns the small icon id.
     */
    int car_type_src;
    String constellation;	
    String evaluation_stars;	
    String match_member;     
    int status;              
    String place_from;       
    String place_to;         
    String m_type;           
    String src;              
    String type;             
    String schedule_rate;    
    double location_from_long;
    double location_from_lat; 
    double location_to_long; 
    double location_to_lat;
    String m_id;             
    String launch_date;      
    String finish_time;      
    String launchtime_hour;  
    String launchtime_sec;   
    String comment_text;     
    String comment_voice;    
    String photo;            
    String wx_photo;         
    String head_photo;       
    String car_color;
    String car_type;         
    String todayview;        
    public String getAgree() {
		return agree;
	}

	public void setAgree(String agree) {
		this.agree = agree;
	}

	String agree;			  	     
    public int getCar_type_src() {
		return car_type_src;
	}

	public void setCar_type_src(int car_type_src) {
		this.car_type_src = car_type_src;
	}

	public String getHead_photo() {
		return head_photo;
	}

	public void setHead_photo(String head_photo) {
		this.head_photo = head_photo;
	}

	public String getWx_photo() {
		return wx_photo;
	}

	public void setWx_photo(String wx_photo) {
		this.wx_photo = wx_photo;
	}

	public String getCar_color() {
		return car_color;
	}

	public void setCar_color(String car_color) {
		this.car_color = car_color;
	}

	public String getTodayview() {
		return todayview;
	}

	public void setTodayview(String todayview) {
		this.todayview = todayview;
	}

	String car_id; 
    
    public String getFinish_time() {
		return finish_time;
	}

	public void setFinish_time(String finish_time) {
		this.finish_time = finish_time;
	}

	public String getCar_id() {
		return car_id;
	}

	public void setCar_id(String car_id) {
		this.car_id = car_id;
	}

	public String getCar_type() {
		return car_type;
	}

	/**
	 * Maps car_type codes 1, 2 and 3 to localised names. The constant-first equals lets a null
	 * car_type fall through to null without throwing, and any other code also yields null.
	 */
	public String getCar_type_str() {
		if("1".equals(car_type)){
			return AppContext.getContext().getResources().getString(R.string.text_car);
		}else if("2".equals(car_type)){
			return AppContext.getContext().getResources().getString(R.string.text_motorcycle);
		}else if("3".equals(car_type)){
			return AppContext.getContext().getResources().getString(R.string.text_motogp);
		}else{
			return null;
		}
	}
	public void setCar_type(String car_type) {
		this.car_type = car_type;
	}


	public String getGift_id() {
		return gift_id;
	}

	public void setGift_id(String gift_id) {
		this.gift_id = gift_id;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getM_type() {
		return m_type;
	}

	public void setM_type(String m_type) {
		this.m_type = m_type;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSchedule_rate() {
		return schedule_rate;
	}

	public void setSchedule_rate(String schedule_rate) {
		this.schedule_rate = schedule_rate;
	}
	public double getLocation_from_long() {
		return location_from_long;
	}

	public void setLocation_from_long(double location_from_long) {
		this.location_from_long = location_from_long;
	}

	public double getLocation_from_lat() {
		return location_from_lat;
	}

	public void setLocation_from_lat(double location_from_lat) {
		this.location_from_lat = location_from_lat;
	}

	public double getLocation_to_long() {
		return location_to_long;
	}

	public void setLocation_to_long(double location_to_long) {
		this.location_to_long = location_to_long;
	}

	public double getLocation_to_lat() {
		return location_to_lat;
	}

	public void setLocation_to_lat(double location_to_lat) {
		this.location_to_lat = location_to_lat;
	}
	public String getPlace_from() {
		return place_from;
	}

	public void setPlace_from(String place_from) {
		this.place_from = place_from;
	}

	public String getPlace_to() {
		return place_to;
	}

	public void setPlace_to(String place_to) {
		this.place_to = place_to;
	}

	/**
	 * An unset status of 0 becomes 1 and is stored back, so later reads and serialisation see 1. A
	 * status explicitly set to 0 is therefore never returned as 0.
	 */
	public int getStatus() {
		if(status==0){
			status = 1;
		}
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMatch_member() {
		return match_member;
	}

	public void setMatch_member(String match_member) {
		this.match_member = match_member;
	}

	public String getEvaluation_stars() {
		return evaluation_stars;
	}

	public void setEvaluation_stars(String evaluation_stars) {
		this.evaluation_stars = evaluation_stars;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getM_id() {
		return m_id;
	}

	public void setM_id(String m_id) {
		this.m_id = m_id;
	}

	public String getLaunch_date() {
		return launch_date;
	}

	public void setLaunch_date(String launch_date) {
		this.launch_date = launch_date;
	}

	/**
	 * Left-pads a one-character hour with a zero and stores the padded value. For example "7"
	 * becomes "07", while "12" and an empty string are returned unchanged. launchtime_hour must be
	 * non-null before this is called.
	 */
	public String getLaunchtime_hour() {
		if(launchtime_hour.length()==1){
			launchtime_hour = "0"+launchtime_hour;
		}
		return launchtime_hour;
	}

	public void setLaunchtime_hour(String launchtime_hour) {
		this.launchtime_hour = launchtime_hour;
	}

	/**
	 * Applies the same zero padding as getLaunchtime_hour, e.g. "5" becomes "05". The field must
	 * be set before the call.
	 */
	public String getLaunchtime_sec() {
		if(launchtime_sec.length()==1){
			launchtime_sec = "0"+launchtime_sec;
		}
		return launchtime_sec;
	}

	public void setLaunchtime_sec(String launchtime_sec) {
		this.launchtime_sec = launchtime_sec;
	}

	public String getComment_text() {
		return comment_text;
	}

	public void setComment_text(String comment_text) {
		this.comment_text = comment_text;
	}

	public String getComment_voice() {
		return comment_voice;
	}

	public void setComment_voice(String comment_voice) {
		this.comment_voice = comment_voice;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getCareer() {
		return career;
	}

	public void setCareer(String career) {
		this.career = career;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	/**
	 * Returns the first of photo, head_photo, wx_photo that is not empty by StringUtils.isEmpty.
	 * When photo and head_photo are both empty, wx_photo is returned whatever it holds, so the
	 * result can still be empty.
	 */
	public String getPhoto() {
		if(StringUtils.isEmpty(photo)){
			if(!StringUtils.isEmpty(head_photo)){
				return head_photo;
			}else{
				return wx_photo;
			}
		}
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	/**
	 * Unless farfromme already equals the marker string, it is parsed with Float.valueOf, and any
	 * value over 5000 is replaced by the marker and stored back, so later calls skip parsing. For
	 * example "5000" stays "5000" and "5000.1" becomes the marker. The field must hold a parsable
	 * number or the marker, since Float.valueOf throws on null or non-numeric text.
	 */
	public String getFarfromme() {
		if(!"???".equals(farfromme)){
			if(Float.valueOf(farfromme)>5000){
				farfromme = "???";
			}			
		}
		
		return farfromme;
	}
	

	public void setFarfromme(String farfromme) {
		this.farfromme = farfromme;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * Resolves the small icon for car_type 1, 2 or 3 and caches it in car_type_src. Any other code
	 * returns whatever car_type_src already holds, which is 0 if it was never set. car_type must
	 * be non-null because equals is called on it.
	 */
	public int getCar_type_src_small() {
		if(car_type.equals("1")){
			car_type_src = R.drawable.ic_car_3;
		}else if(car_type.equals("2")){
			car_type_src = R.drawable.ic_motorcycle_3;
		}else if(car_type.equals("3")){
			car_type_src = R.drawable.ic_motogp_3;
		}
		return car_type_src;
	}

	
}
