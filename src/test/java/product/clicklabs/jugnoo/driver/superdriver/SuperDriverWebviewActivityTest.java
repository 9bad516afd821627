/*
 * One Robolectric test of the super-driver web page. With a session token set, the activity loads
 * its link extra with "/" and the token appended, and JavaScript is enabled. Started without a
 * link, it finishes at once.
 */
package product.clicklabs.jugnoo.driver.superdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.datastructure.UserData;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SuperDriverWebviewActivityTest {

    @Test
    public void loadsTheDriversOwnPageAndLeavesWithoutALink() {
        // The token is also assigned directly, so the test does not depend on how the JSON key
        // maps to a field.
        Data.userData = new Gson().fromJson("{\"access_token\":\"tok-7\"}", UserData.class);
        Data.userData.accessToken = "tok-7";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SuperDriverWebviewActivity.class)
                .putExtra("link", "http://127.0.0.1:1/super_driver");
        SuperDriverWebviewActivity page = Robolectric.buildActivity(SuperDriverWebviewActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.webView);
        // The expected URL is the link, then "/", then the token.
        assertEquals("http://127.0.0.1:1/super_driver/tok-7", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // Built with no intent extras at all.
        SuperDriverWebviewActivity noLink = Robolectric.buildActivity(SuperDriverWebviewActivity.class).setup().get();
        assertTrue(noLink.isFinishing());
    }
}
