package product.clicklabs.jugnoo.driver.datastructure;

/** How the customer pays; the number is the server's payment-mode code. */
public enum PaymentMode {
	CASH(1);

	private final int kOrdinal;

	PaymentMode(int kOrdinal) {
		this.kOrdinal = kOrdinal;
	}

	public int getKOrdinal() {
		return kOrdinal;
	}
}
