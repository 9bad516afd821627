package product.clicklabs.jugnoo.driver.datastructure;

/** One reason the driver may give for cancelling a ride (Data.cancelOptionsList). */
public class CancelOption {

	public String name;
	public boolean checked;

	public CancelOption(String name) {
		this.name = name;
	}
}
