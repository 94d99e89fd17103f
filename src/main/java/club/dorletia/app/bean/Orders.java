/*
 * Serializable order entry holding a body, a paid value and a creation time, all as strings with
 * plain accessors.
 */
package club.dorletia.app.bean;

import java.io.Serializable;

public class Orders implements Serializable{
	String body;
	String paid;
	String gmt_create;
	public String getGmt_create() {
		return gmt_create;
	}
	public void setGmt_create(String gmt_create) {
		this.gmt_create = gmt_create;
	}
	public String getPaid() {
		return paid;
	}
	public void setPaid(String paid) {
		this.paid = paid;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	
}
