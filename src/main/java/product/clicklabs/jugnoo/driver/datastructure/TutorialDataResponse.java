package product.clicklabs.jugnoo.driver.datastructure;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The server's tutorials for a section near a place. */
public class TutorialDataResponse {

	@SerializedName("tutorials")
	private List<PagerInfo> tutorialsData;

	public List<PagerInfo> getTutorialsData() {
		return tutorialsData;
	}
}
