/*
 * Shows the driver's credits in a two-tab layout and selects the tab whose index the caller put in
 * the intent through createIntent.
 */
package product.clicklabs.jugnoo.driver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.material.tabs.TabLayout;

import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity;

/** The driver's credits, opened at the tab asked for (0 earned, 1 used). */
public class DriverCreditsActivity extends BaseFragmentActivity {

	private static final String KEY_TAB_INDEX = "tab_index";

	public static Intent createIntent(Context context, int tabIndex) {
		return new Intent(context, DriverCreditsActivity.class).putExtra(KEY_TAB_INDEX, tabIndex);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_credits);
		TabLayout tabs = findViewById(R.id.tlCredits);
		tabs.addTab(tabs.newTab().setText(R.string.driver_credits_screen_tab_earned));
		tabs.addTab(tabs.newTab().setText(R.string.driver_credits_screen_tab_used));
		// A missing extra selects tab 0; an index with no tab, say 5, gives null and leaves the
		// first added tab selected.
		TabLayout.Tab tab = tabs.getTabAt(getIntent().getIntExtra(KEY_TAB_INDEX, 0));
		if (tab != null) {
			tab.select();
		}
		// Back goes through onBackPressed, so the activity's normal back handling applies.
		findViewById(R.id.ivBack).setOnClickListener(v -> onBackPressed());
	}
}
