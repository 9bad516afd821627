package product.clicklabs.jugnoo.driver.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date and time formatting. */
public class DateOperations {

	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
	}
}
