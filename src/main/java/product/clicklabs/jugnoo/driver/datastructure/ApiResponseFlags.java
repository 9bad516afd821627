package product.clicklabs.jugnoo.driver.datastructure;

/**
 * The "flag" a server answer carries. Each constant's flag is its position, so Kotlin's
 * {@code .ordinal}, {@link #getOrdinal()} and {@link #getKOrdinal()} all give the same number.
 */
public enum ApiResponseFlags {
	ACTION_COMPLETE,
	ACTION_FAILED,
	RIDE_CANCELLED_BY_DRIVER;

	public int getOrdinal() {
		return ordinal();
	}

	public int getKOrdinal() {
		return ordinal();
	}
}
