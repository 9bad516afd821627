package product.clicklabs.jugnoo.driver.utils;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/** The base of the driver screens: each one is shown in the language the driver picked. */
public class BaseFragmentActivity extends AppCompatActivity {

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleHelper.onAttach(newBase, LocaleHelper.getLanguage(newBase)));
	}
}
