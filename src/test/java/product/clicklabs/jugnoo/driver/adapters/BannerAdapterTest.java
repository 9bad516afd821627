/*
 * Checks the home's banner carousel, whose items come from the signed-in server. There are three
 * banners of different types by default, and four once driver-1 has a running plan. The carousel
 * helper waits until the adapter holds the expected count, then measures the list 1080 wide with a
 * height of at most 600 and lays it out so that visible rows exist. The banner helper creates and
 * binds a holder directly, so it also works for positions that weren't laid out.
 */
package product.clicklabs.jugnoo.driver.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import backend.BackendServer;
import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.ShareActivity;
import testsupport.Backend;

/** The banner carousel on the driver home, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BannerAdapterTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.startSignedIn("{\"access_token\":\"token-1\",\"user_name\":\"Asha Rao\"}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RecyclerView carousel(int banners) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView rv = home.findViewById(R.id.rvBanner);
        // The wait is on the item count, not just on a non-null adapter, so it ends only once the
        // server's banner list has arrived.
        Backend.await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == banners);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv;
    }

    /** The banner at the position, laid out as the carousel binds it. */
    @SuppressWarnings("unchecked")
    private static View banner(RecyclerView rv, int position) {
        // The unchecked cast lets the test call the adapter's create and bind methods with the
        // view type of that position.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(rv, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void planRunning(long daysLeft) {
        // A deep copy of the first catalogue plan is edited, so the catalogue entry itself stays
        // unchanged.
        JsonObject plan = server.area("plans").getAsJsonArray("plans").get(0).getAsJsonObject().deepCopy();
        Instant now = Instant.now();
        plan.addProperty("start_from", now.minus(2, ChronoUnit.DAYS).toString());
        // The extra hour puts the end just past daysLeft whole days, so whole days remaining reads
        // exactly daysLeft. For 5, the plan ends 5 days and 1 hour from now.
        plan.addProperty("end_on", now.plus(daysLeft, ChronoUnit.DAYS).plus(1, ChronoUnit.HOURS).toString());
        JsonArray mine = new JsonArray();
        mine.add(plan);
        // Adding under the same driver-1 key replaces the earlier list, so a second call in one
        // test overrides the first plan.
        server.area("plans").getAsJsonObject("purchases").add("driver-1", mine);
    }

    @Test
    public void theHomeShowsBannersByTypeAndATapOpensWhatTheBannerLinksTo() {
        RecyclerView rv = carousel(3);
        assertEquals(View.VISIBLE, rv.getVisibility());

        // Position 0 is already laid out, so its child is read directly; the later positions are
        // bound through banner.
        View normal = rv.getChildAt(0);
        assertEquals("Drive more, earn more", text(normal, R.id.tvTitle));
        assertEquals("Invite a customer", text(normal, R.id.tvDeepLinkText));
        View quest = banner(rv, 1);
        assertEquals("12", text(quest, R.id.tvNumberCompleted));
        assertEquals("20", text(quest, R.id.tvTargetNumber));
        assertNotNull(banner(rv, 2).findViewById(R.id.ivVehicleImage));

        // Tapping the normal banner follows its deep link, which here opens ShareActivity.
        normal.findViewById(R.id.cvBanner).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aSubscribedBannerCountsTheDaysLeftOfThePlanOneDayInTheSingular() {
        planRunning(5);
        // A running plan adds the subscribed banner at position 0, for four banners in all.
        View subscribed = banner(carousel(4), 0);
        // The count and the words sit on separate lines, and the word is singular for 1.
        assertEquals("5\ndays left", text(subscribed, R.id.tvDaysLeft));

        planRunning(1);
        assertEquals("1\nday left", text(banner(carousel(4), 0), R.id.tvDaysLeft));
    }
}
