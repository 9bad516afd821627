package product.clicklabs.jugnoo.driver.adapters;

/** One bid the driver can offer with a single tap (a chip under a reverse-bid request). */
public class BidIncrementVal {

	private final double value;

	public BidIncrementVal(double value) {
		this.value = value;
	}

	public double getValue() {
		return value;
	}
}
