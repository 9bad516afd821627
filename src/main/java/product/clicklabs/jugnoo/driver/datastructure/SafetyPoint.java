/*
 * Gson fills name and isMandatory from the name and is_mandatory keys. isSelected starts false and
 * changes only through setSelected, recording whether the driver ticked the point.
 */
package product.clicklabs.jugnoo.driver.datastructure;

import com.google.gson.annotations.SerializedName;

/** One point of the safety checklist; mandatory ones must be ticked. */
public class SafetyPoint {

	@SerializedName("name")
	private String name;
	@SerializedName("is_mandatory")
	private boolean isMandatory;
	private boolean isSelected;

	/**
	 * Builds a point on the device, unticked.
	 */
	public SafetyPoint(String name, boolean isMandatory) {
		this.name = name;
		this.isMandatory = isMandatory;
	}

	public String getName() {
		return name;
	}

	public boolean isMandatory() {
		return isMandatory;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean selected) {
		isSelected = selected;
	}
}
