/*
 * Serializable record of a member's verification data: identity number and pictures, video,
 * mobile, three sets of licence pictures each with its own status, car status, criminal record and
 * emergency contact. Every member is a getter/setter pair over a package-private field with no
 * validation. Four status getters (criminal record, video, mobile and car) return an empty string
 * instead of null, so callers can compare them without a null check. Every other getter, including
 * natureid_status and the three driver licence statuses, returns null when its field is unset.
 */
package club.dorletia.app.bean;

import java.io.Serializable;

public class AuthInfo implements Serializable{	
	String member_id;	
	String natureid;					
	String natureid_pic1;	
	String natureid_pic2;				
	String natureid_status;
	
	String video;	
	String video_status;

	String mobile;
	String mobile_status;
	
	/**
	 * Licence pictures come in pairs, and each pair has its own status: pic1 and pic2 go with
	 * driver_license_status, pic3 and pic4 with driver_license_status2, and pic5 and pic6 with
	 * driver_license_status3.
	 */
	String driver_license_pic1;	
	String driver_license_pic2;				
	String driver_license_status;
	
	String driver_license_pic3;	
	String driver_license_pic4;				
	String driver_license_status2;
	
	String driver_license_pic5;	
	String driver_license_pic6;				
	String driver_license_status3;
	
	String car_status;
	String no_criminal_record;
	String no_criminal_record_status;
	
	String emergent_contact_name;
	String emergent_contact_phone;			
	String updatetime;
	
	public String getDriver_license_pic3() {
		return driver_license_pic3;
	}
	public void setDriver_license_pic3(String driver_license_pic3) {
		this.driver_license_pic3 = driver_license_pic3;
	}
	public String getDriver_license_pic4() {
		return driver_license_pic4;
	}
	public void setDriver_license_pic4(String driver_license_pic4) {
		this.driver_license_pic4 = driver_license_pic4;
	}
	public String getDriver_license_status2() {
		return driver_license_status2;
	}
	public void setDriver_license_status2(String driver_license_status2) {
		this.driver_license_status2 = driver_license_status2;
	}
	public String getDriver_license_pic5() {
		return driver_license_pic5;
	}
	public void setDriver_license_pic5(String driver_license_pic5) {
		this.driver_license_pic5 = driver_license_pic5;
	}
	public String getDriver_license_pic6() {
		return driver_license_pic6;
	}
	public void setDriver_license_pic6(String driver_license_pic6) {
		this.driver_license_pic6 = driver_license_pic6;
	}
	public String getDriver_license_status3() {
		return driver_license_status3;
	}
	public void setDriver_license_status3(String driver_license_status3) {
		this.driver_license_status3 = driver_license_status3;
	}
	/**
	 * Returns the raw field, so unlike the four coerced status getters this can be null. The same
	 * holds for status2 and status3.
	 */
	public String getDriver_license_status() {
		return driver_license_status;
	}
	public void setDriver_license_status(String driver_license_status) {
		this.driver_license_status = driver_license_status;
	}
	public String getNo_criminal_record() {
		return no_criminal_record;
	}
	public void setNo_criminal_record(String no_criminal_record) {
		this.no_criminal_record = no_criminal_record;
	}
	/**
	 * An unset field yields "" rather than null, so an equals call on the result cannot throw.
	 */
	public String getNo_criminal_record_status() {
		return no_criminal_record_status==null?"":no_criminal_record_status;
	}
	public void setNo_criminal_record_status(String no_criminal_record_status) {
		this.no_criminal_record_status = no_criminal_record_status;
	}
	public String getEmergent_contact_name() {
		return emergent_contact_name;
	}
	public void setEmergent_contact_name(String emergent_contact_name) {
		this.emergent_contact_name = emergent_contact_name;
	}
	public String getEmergent_contact_phone() {
		return emergent_contact_phone;
	}
	public void setEmergent_contact_phone(String emergent_contact_phone) {
		this.emergent_contact_phone = emergent_contact_phone;
	}
	public String getMember_id() {
		return member_id;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public String getNatureid() {
		return natureid;
	}
	public void setNatureid(String natureid) {
		this.natureid = natureid;
	}
	public String getNatureid_pic1() {
		return natureid_pic1;
	}
	public void setNatureid_pic1(String natureid_pic1) {
		this.natureid_pic1 = natureid_pic1;
	}
	public String getNatureid_pic2() {
		return natureid_pic2;
	}
	public void setNatureid_pic2(String natureid_pic2) {
		this.natureid_pic2 = natureid_pic2;
	}
	/**
	 * natureid_status is returned raw and may be null.
	 */
	public String getNatureid_status() {
		return natureid_status;
	}
	public void setNatureid_status(String natureid_status) {
		this.natureid_status = natureid_status;
	}
	public String getVideo() {
		return video;
	}
	public void setVideo(String video) {
		this.video = video;
	}
	/**
	 * Uses the same null-to-empty substitution as the criminal record status.
	 */
	public String getVideo_status() {
		return video_status==null?"":video_status;
	}
	public void setVideo_status(String video_status) {
		this.video_status = video_status;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	/**
	 * Also returns "" when the mobile status is unset.
	 */
	public String getMobile_status() {
		return mobile_status==null?"":mobile_status;
	}
	public void setMobile_status(String mobile_status) {
		this.mobile_status = mobile_status;
	}
	public String getDriver_license_pic1() {
		return driver_license_pic1;
	}
	public void setDriver_license_pic1(String driver_license_pic1) {
		this.driver_license_pic1 = driver_license_pic1;
	}
	public String getDriver_license_pic2() {
		return driver_license_pic2;
	}
	public void setDriver_license_pic2(String driver_license_pic2) {
		this.driver_license_pic2 = driver_license_pic2;
	}
	/**
	 * car_status is coerced to "" when null, unlike Car.getCar_status, which returns its raw
	 * field.
	 */
	public String getCar_status() {
		return car_status==null?"":car_status;
	}
	public void setCar_status(String car_status) {
		this.car_status = car_status;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	
}
