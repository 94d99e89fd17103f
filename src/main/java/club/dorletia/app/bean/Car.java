/*
 * Serializable model of one member's vehicle: type, status, brand, colour, registration pictures,
 * and driver licence pictures with a status. Plain accessors cover the stored fields.
 * getCar_type_src, getCar_type_src_small, getCar_type_str and getCar_status_str derive display
 * values from the numeric car_type and car_status codes, store them in their fields and return
 * them. Those derived getters call equals on car_type or car_status, so those fields must be set
 * before use.
 */
package club.dorletia.app.bean;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;

import java.io.Serializable;

public class Car implements Serializable{			
	String member_id;       
	String car_type;
	int car_type_src;
	String car_type_str;
	String car_status;       
	String car_status_str;   
	String car_brand;			     
	String car_color;
	String car_license_pic1;
	String car_license_pic2;        
	String car_id;    
	String driver_license_pic1;
	String driver_license_pic2;
	String driver_license_status;
	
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

	public String getDriver_license_status() {
		return driver_license_status;
	}

	public void setDriver_license_status(String driver_license_status) {
		this.driver_license_status = driver_license_status;
	}

	public String getCar_id() {
		return car_id;
	}

	public void setCar_id(String car_id) {
		this.car_id = car_id;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getCar_color() {
		return car_color;
	}
	
	public void setCar_color(String car_color) {
		this.car_color = car_color;
	}

	public String getCar_brand() {
		return car_brand;
	}

	public void setCar_brand(String car_brand) {
		this.car_brand = car_brand;
	}

	public String getCar_type() {
		return car_type;
	}

	public void setCar_type(String car_type) {
		this.car_type = car_type;
	}

	public String getCar_license_pic1() {
		return car_license_pic1;
	}

	public void setCar_license_pic1(String car_license_pic1) {
		this.car_license_pic1 = car_license_pic1;
	}

	public String getCar_license_pic2() {
		return car_license_pic2;
	}

	public void setCar_license_pic2(String car_license_pic2) {
		this.car_license_pic2 = car_license_pic2;
	}

	public String getCar_status() {
		return car_status;
	}

	public void setCar_status(String car_status) {
		this.car_status = car_status;
	}
	/**
	 * Maps codes 1, 2 and 3 to the large icons and writes the id into car_type_src, which
	 * getCar_type_src_small also writes. For any other code, either method returns whichever id
	 * was stored last or set through setCar_type_src.
	 */
	public int getCar_type_src() {
		if(car_type.equals("1")){
			car_type_src = R.drawable.ic_car_2;
		}else if(car_type.equals("2")){
			car_type_src = R.drawable.ic_motorcycle;
		}else if(car_type.equals("3")){
			car_type_src = R.drawable.ic_motogp;
		}
		return car_type_src;
	}
	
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
	public void setCar_type_src(int car_type_src) {
		this.car_type_src = car_type_src;
	}

	/**
	 * Looks up the localised type name through AppContext on each call for codes 1 to 3. For any
	 * other code, the previously stored or set car_type_str is returned, which may be null.
	 */
	public String getCar_type_str() {
		if(car_type.equals("1")){
			car_type_str = AppContext.getContext().getResources().getString(R.string.text_car);
		}else if(car_type.equals("2")){
			car_type_str = AppContext.getContext().getResources().getString(R.string.text_motorcycle);
		}else if(car_type.equals("3")){
			car_type_str = AppContext.getContext().getResources().getString(R.string.text_motogp);
		}
		return car_type_str;
	}

	public void setCar_type_str(String car_type_str) {
		this.car_type_str = car_type_str;
	}

	/**
	 * Follows the same pattern for status codes 1 to 3, each mapped to its own string resource.
	 * Other codes return the stored car_status_str.
	 */
	public String getCar_status_str() {
		if(car_status.equals("1")){
			car_status_str = AppContext.getContext().getResources().getString(R.string.text_car_status1);
		}else if(car_status.equals("2")){
			car_status_str = AppContext.getContext().getResources().getString(R.string.text_car_status2);
		}else if(car_status.equals("3")){
			car_status_str = AppContext.getContext().getResources().getString(R.string.text_car_status3);
		}		
		return car_status_str;
	}

	public void setCar_status_str(String car_status_str) {
		this.car_status_str = car_status_str;
	}
	
}
