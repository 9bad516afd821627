package product.clicklabs.jugnoo.driver;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity;

/**
 * Invite and earn: the driver's referral code and a button that shares it (extra for_jul_referral:
 * the invite is for the referral plan).
 */
public class ShareActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		String code = Data.userData == null ? "" : Data.userData.referralCode;
		((TextView) findViewById(R.id.tvReferralCode)).setText(code);
		final String text = getString(getIntent().getBooleanExtra("for_jul_referral", false)
				? R.string.share_screen_jul_message_format : R.string.share_screen_message_format, code);
		findViewById(R.id.btnShare).setOnClickListener(v -> startActivity(Intent.createChooser(
				new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null)));
	}
}
