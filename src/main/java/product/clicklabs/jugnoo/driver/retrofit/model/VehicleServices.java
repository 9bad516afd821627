package product.clicklabs.jugnoo.driver.retrofit.model;

import com.google.gson.annotations.SerializedName;

/** One service the driver's vehicle offers, switched on or off in the profile. */
public class VehicleServices {

	@SerializedName("id")
	private Integer id;
	@SerializedName("name")
	private String name;
	@SerializedName("is_active")
	private int active;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int isActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}
}
