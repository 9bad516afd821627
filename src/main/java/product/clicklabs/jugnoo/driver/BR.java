package product.clicklabs.jugnoo.driver;

/** The data-binding variable ids of the app's binding layouts, as the committed bindings use them. */
public class BR {
	public static final int tripData = 1;
	public static final int activity = 2;
	public static final int fareStructureInfo = 3;
	public static final int fareBreakup = 4;
	public static final int isBankDepositVisible = 5;
	public static final int position = 6;
	public static final int rider = 8;
}
