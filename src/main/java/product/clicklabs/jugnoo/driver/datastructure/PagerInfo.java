/*
 * Gson fills title and description from the JSON keys of the same names, and a missing key leaves
 * that field null.
 */
package product.clicklabs.jugnoo.driver.datastructure;

import com.google.gson.annotations.SerializedName;

/** One page of the tutorials pager. */
public class PagerInfo {

	@SerializedName("title")
	private String title;
	@SerializedName("description")
	private String description;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
