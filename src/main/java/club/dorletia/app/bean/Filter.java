/*
 * Serializable set of search criteria: start and destination names with their cities and
 * coordinates, earliest and latest bounds, sex, two city fields and a start time. Every member is
 * a plain getter/setter pair with no defaults, so unset criteria read as null.
 */
package club.dorletia.app.bean;

import java.io.Serializable;

public class Filter implements Serializable{
	String from_name_city;
	String from_name;
	String to_name_city;
	String to_name;
	/**
	 * Coordinates are held as strings, unlike the doubles in ActivityInfo. Numeric use therefore
	 * needs parsing, and an unset value is null rather than 0.0.
	 */
	String location_from_long;
	String location_from_lat;
	String location_to_long;
	String location_to_lat;
	/**
	 * earliest and latest are stored as given; nothing here checks that earliest precedes latest
	 * or that either is well formed.
	 */
	String earliest;
	String latest;
	String sex;
	String city;
	String city2;
	String starttime;
	public String getCity2() {
		return city2;
	}
	public void setCity2(String city2) {
		this.city2 = city2;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getFrom_name_city() {
		return from_name_city;
	}
	public void setFrom_name_city(String from_name_city) {
		this.from_name_city = from_name_city;
	}
	public String getFrom_name() {
		return from_name;
	}
	public void setFrom_name(String from_name) {
		this.from_name = from_name;
	}
	public String getTo_name_city() {
		return to_name_city;
	}
	public void setTo_name_city(String to_name_city) {
		this.to_name_city = to_name_city;
	}
	public String getTo_name() {
		return to_name;
	}
	public void setTo_name(String to_name) {
		this.to_name = to_name;
	}
	public String getEarliest() {
		return earliest;
	}
	public void setEarliest(String earliest) {
		this.earliest = earliest;
	}
	public String getLatest() {
		return latest;
	}
	public void setLatest(String latest) {
		this.latest = latest;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getLocation_from_long() {
		return location_from_long;
	}
	public void setLocation_from_long(String location_from_long) {
		this.location_from_long = location_from_long;
	}
	public String getLocation_from_lat() {
		return location_from_lat;
	}
	public void setLocation_from_lat(String location_from_lat) {
		this.location_from_lat = location_from_lat;
	}
	public String getLocation_to_long() {
		return location_to_long;
	}
	public void setLocation_to_long(String location_to_long) {
		this.location_to_long = location_to_long;
	}
	public String getLocation_to_lat() {
		return location_to_lat;
	}
	public void setLocation_to_lat(String location_to_lat) {
		this.location_to_lat = location_to_lat;
	}
	
}
