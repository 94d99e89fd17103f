/*
 * Adds a single city name string to the fields inherited from BaseBean.
 */
package club.dorletia.app.bean;

public class City extends BaseBean{
	String city;


	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
	
}
