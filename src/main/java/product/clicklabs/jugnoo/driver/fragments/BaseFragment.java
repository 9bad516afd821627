package product.clicklabs.jugnoo.driver.fragments;

import androidx.fragment.app.Fragment;

/** A driver screen's fragment, with the title its host shows for it. */
public abstract class BaseFragment extends Fragment {

	public String getTitle() {
		return "";
	}
}
