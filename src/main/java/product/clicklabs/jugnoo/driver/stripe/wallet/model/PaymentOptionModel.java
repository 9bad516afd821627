/*
 * Holds one payment option for the dialog. The preference code, balance text and linked flag are
 * fixed at construction. The selected flag and the settlement amount text can be changed
 * afterwards.
 */
package product.clicklabs.jugnoo.driver.stripe.wallet.model;

/** One payment mode in the options dialog: 2 Paytm wallet, 6 UPI/cards/netbanking. */
public class PaymentOptionModel {
	private final int paymentOptionPref;
	private final String balance;
	private final int linked;
	private int isSelected;
	/**
	 * The settlement amount is kept as text, like balance, so no arithmetic happens here. Callers
	 * format or parse it.
	 */
	private String settlementAmount;

	public PaymentOptionModel(int paymentOptionPref, String balance, int linked, int isSelected, String settlementAmount) {
		this.paymentOptionPref = paymentOptionPref;
		this.balance = balance;
		this.linked = linked;
		this.isSelected = isSelected;
		this.settlementAmount = settlementAmount;
	}

	public int getPaymentOptionPref() {
		return paymentOptionPref;
	}

	public String getBalance() {
		return balance;
	}

	public int getLinked() {
		return linked;
	}

	public int getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(int isSelected) {
		this.isSelected = isSelected;
	}

	public String getSettlementAmount() {
		return settlementAmount;
	}

	public void setSettlementAmount(String settlementAmount) {
		this.settlementAmount = settlementAmount;
	}
}
