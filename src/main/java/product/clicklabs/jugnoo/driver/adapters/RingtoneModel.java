/*
 * Holds one tone of the picker: its type and name, fixed at creation, and a checked flag that the
 * selection adapter turns on for the tapped tone only.
 */
package product.clicklabs.jugnoo.driver.adapters;

/** One tone of the ringtone picker. */
public class RingtoneModel {

	private final int ringType;
	private final String name;
	private boolean isChecked;

	public RingtoneModel(int ringType, String name, boolean isChecked) {
		this.ringType = ringType;
		this.name = name;
		this.isChecked = isChecked;
	}

	public int getRingType() {
		return ringType;
	}

	public String getName() {
		return name;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
	}
}
