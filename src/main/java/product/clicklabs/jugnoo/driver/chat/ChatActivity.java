/*
 * Fills the chat header: it looks up the customer for the engagement_id extra and shows that
 * customer's name, or blank text when none is found. It then loads the user_image extra into the
 * image view when one is given.
 */
package product.clicklabs.jugnoo.driver.chat;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.datastructure.CustomerInfo;
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity;

/** The chat with the customer of a ride (extras engagement_id and user_image): who it is with. */
public class ChatActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		CustomerInfo customer = Data.getCustomerInfo(getIntent().getStringExtra("engagement_id"));
		((TextView) findViewById(R.id.tvChatWith)).setText(customer == null ? "" : customer.name);
		String image = getIntent().getStringExtra("user_image");
		// When the image extra is null or empty, no load is made and the layout's own image stays.
		if (image != null && !image.isEmpty()) {
			Picasso.get().load(image).into((ImageView) findViewById(R.id.ivUserImage));
		}
	}
}
