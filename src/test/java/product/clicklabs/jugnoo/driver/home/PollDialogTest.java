/*
 * A Robolectric test shows the poll dialog on a built home and answers it. It then checks that the
 * answer opens that answer's link, is stored per poll id in preferences, and keeps the same poll
 * from staying up when it is shown again.
 */
package product.clicklabs.jugnoo.driver.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.retrofit.model.PollData;
import product.clicklabs.jugnoo.driver.utils.Prefs;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PollDialogTest {

    /**
     * Shows the dialog under the tag poll, which the test looks up later; the await condition is
     * true at once, so the call is there only for what Backend.await does before returning, and
     * the dialog's view is read right after.
     */
    private PollDialog show(HomeActivity home, PollData poll) {
        PollDialog dialog = PollDialog.newInstance(poll);
        dialog.show(home.getSupportFragmentManager(), "poll");
        Backend.await(() -> true);
        return dialog;
    }

    @Test
    public void anAnswerOpensItsLinkAndThePollIsNotAskedAgain() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        PollData poll = new PollData("7", "Night rides", "Do you drive at night?", "Yes", "No",
                "https://example.invalid/yes", "https://example.invalid/no");
        PollDialog dialog = show(home, poll);
        assertEquals("Yes", ((TextView) dialog.getView().findViewById(R.id.btnOk)).getText().toString());
        // The cancel button carries the second answer, so it opens the second link.
        dialog.getView().findViewById(R.id.btnCancel).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.invalid/no", opened.getDataString());
        // The answer is stored as 1 under a key built from the poll id 7.
        assertEquals(1, Prefs.with(home).getInt("poll_submitted_7", 0));
        Backend.await(() -> true);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("poll"));

        // The same poll is shown again with its answer already stored.
        show(home, poll);
        assertNull("an answered poll closes at once", home.getSupportFragmentManager().findFragmentByTag("poll"));
    }
}
