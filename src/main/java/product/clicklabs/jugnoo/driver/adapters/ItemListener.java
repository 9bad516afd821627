package product.clicklabs.jugnoo.driver.adapters;

import android.view.View;

/** A click on a row's child view, handed to the adapter with the row's root view. */
public interface ItemListener {

	void onClickItem(View parentView, View childView);
}
