/*
 * Robolectric tests open the earn-more screen from the home's button and check what it loads from
 * the backend. They cover the branding history list, the offer pager, branding cards that start
 * the task screen for a result, invite cards chosen by preference flags, and paging through the
 * history. openFromHome builds the home, clicks the button, builds the started screen from the
 * captured intent and waits for the first history page, so every test starts from loaded rows.
 * Tests that need other data change the server's stored areas before opening the screen.
 */
package product.clicklabs.jugnoo.driver.home.branding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import backend.BackendServer;
import obvalin.activities.CreateTaskActivity;
import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.MyApplication;
import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.ShareActivity;
import product.clicklabs.jugnoo.driver.home.branding.fragment.BrandingHistoryFragment;
import product.clicklabs.jugnoo.driver.utils.Prefs;
import testsupport.Backend;

/** The earn-more screen as the driver home opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BrandingAndReferralActivityTest {

    private BackendServer server;
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        // The sign-in answer supplies the phone number that the branding task screen later
        // receives, and the currency that makes the branding amount show with the rupee sign.
        server = Backend.startSignedIn("{\"access_token\":\"token-1\",\"user_name\":\"Asha Rao\","
                + "\"country_code\":\"+91\",\"phone_no\":\"1234567890\",\"currency\":\"INR\"}");
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The home's earn-more button, then the screen it starts, with the history's first answer in. */
    private BrandingAndReferralActivity openFromHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.buttonEarnMore).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        BrandingAndReferralActivity screen = Robolectric.buildActivity(BrandingAndReferralActivity.class, started).setup().get();
        Backend.await(() -> history(screen).getAdapter().getItemCount() > 0);
        return screen;
    }

    private static RecyclerView history(Activity screen) {
        return screen.findViewById(R.id.rvHistory);
    }

    private static View row(RecyclerView list, int position) {
        // The height is at most 1920, so only rows that fit within it are laid out and reachable
        // through getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void earnMoreShowsTheOfferPagesAndTheBrandingHistory() {
        BrandingAndReferralActivity screen = openFromHome();

        RecyclerView rows = history(screen);
        // The server's seeded history holds two tasks, and the first row is a pending one.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Other vehicle branding", text(row(rows, 0), R.id.tvTaskTitle));
        assertEquals("Pending", text(row(rows, 0), R.id.tvTaskStatus));
        assertEquals(screen.getString(R.string.history), text(screen.findViewById(R.id.fragmentBrandingHistory), R.id.tvHistory));

        // The banner adapter is set only once the offers arrive, which can be after the history,
        // so it is waited for separately.
        Backend.await(() -> ((ViewPager) screen.findViewById(R.id.vpBanner)).getAdapter() != null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.groupOffer).getVisibility());
        assertEquals(3, ((ViewPager) screen.findViewById(R.id.vpBanner)).getAdapter().getCount());
    }

    @Test
    public void theBrandingCardOpensTheTaskSdkForTheDriverAndTheHistoryRefreshesOnReturn() {
        // The branding flag shows the branding cards; the device id and the obvalin preferences
        // set what that package sends and point it at this test server's address.
        Prefs.with(app).save("branding_image", 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        obvalin.utility.Prefs.with(app).save("obvalin_app_mode", "MANUAL");
        obvalin.utility.Prefs.with(app).save("obvalin_app_manual_mode", server.url() + "/");
        BrandingAndReferralActivity screen = openFromHome();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.groupBranding).getVisibility());
        RecyclerView cards = screen.findViewById(R.id.rvBranding);
        View selfBranding = row(cards, 0);
        assertEquals("₹500", text(selfBranding, R.id.tvBrandingAmount));
        ShadowActivity shadow = shadowOf(screen);
        // getNextStartedActivityForResult removes each intent it returns, so this loop empties the
        // queue, and the peek below then sees only what the card click starts.
        while (shadow.getNextStartedActivityForResult() != null) {
            // the screens started so far (the home started this one)
        }
        selfBranding.performClick();

        Backend.await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult sdk = shadow.getNextStartedActivityForResult();
        assertEquals(CreateTaskActivity.class.getName(), sdk.intent.getComponent().getClassName());
        // The card starts the task screen for a result with request code 5012 and passes the
        // driver's phone from sign-in.
        assertEquals(5012, sdk.requestCode);
        assertEquals("1234567890", sdk.intent.getStringExtra("customer_phone"));
        assertEquals("Vehicle branding", obvalin.appdata.Dependencies.getSDKAgentData(screen).getTemplate());

        JsonObject task = new JsonObject();
        task.addProperty("job_id", 9003);
        task.addProperty("title", "Self branding");
        task.addProperty("created_at", "2026-12-15 08:00:00");
        task.addProperty("status", "Pending");
        // A third task is added on the server before the result comes back, so the refresh that
        // RESULT_OK triggers returns three rows with the new task first.
        server.area("branding").getAsJsonObject("tasks").getAsJsonArray("driver-1").add(task);
        shadow.receiveResult(sdk.intent, Activity.RESULT_OK, null);
        // Waiting for any change from 2 and then asserting exactly 3 makes the test fail clearly
        // if the refresh adds the wrong number of rows.
        Backend.await(() -> history(screen).getAdapter().getItemCount() != 2);
        assertEquals(3, history(screen).getAdapter().getItemCount());
        assertEquals("Self branding", text(row(history(screen), 0), R.id.tvTaskTitle));
    }

    @Test
    public void inviteCardsShowByTheDriversTagsAndOpenByType() {
        // With both flags on there are two invite cards: refer a driver first, then the referral
        // offer.
        Prefs.with(app).save("refer_a_driver", 1);
        Prefs.with(app).save("referee_mlm_jul_enabled", 1);
        BrandingAndReferralActivity screen = openFromHome();

        RecyclerView cards = screen.findViewById(R.id.rvInviteEarn);
        assertEquals(2, cards.getAdapter().getItemCount());
        assertEquals(screen.getString(R.string.earn_more_screen_tv_refer_driver), text(row(cards, 0), R.id.tvInviteTitle));
        row(cards, 1).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra("for_jul_referral", false));

        // Refer a driver starts no screen and opens a dialog instead.
        row(cards, 0).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachOfferPageTakesTheLayoutOfItsBannerType() {
        // Copies the first plan so the catalogue stays unchanged, then makes the copy an active
        // purchase running from two days ago to five days ahead; truncating to seconds keeps
        // fractions of a second out of the text.
        JsonObject plan = server.area("plans").getAsJsonArray("plans").get(0).getAsJsonObject().deepCopy();
        Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        plan.addProperty("start_from", now.minus(2, ChronoUnit.DAYS).toString());
        plan.addProperty("end_on", now.plus(5, ChronoUnit.DAYS).toString());
        JsonArray mine = new JsonArray();
        mine.add(plan);
        server.area("plans").getAsJsonObject("purchases").add("driver-1", mine);
        BrandingAndReferralActivity screen = openFromHome();

        ViewPager pages = screen.findViewById(R.id.vpBanner);
        Backend.await(() -> pages.getAdapter() != null);
        PagerAdapter adapter = pages.getAdapter();
        // The purchase adds a subscribed page in front of the three offer pages.
        assertEquals(4, adapter.getCount());
        // subscribed (1), normal (2), quest (3), video (4): the video page has no layout of its own
        int[] viewOfLayout = {R.id.cpbDaysLeft, R.id.ivVehicleImage, R.id.tvNumberCompleted, R.id.ivVehicleImage};
        for (int i = 0; i < viewOfLayout.length; i++) {
            // Selecting each page makes the pager create its fragment, which instantiateItem then
            // returns instead of creating a new one.
            pages.setCurrentItem(i, false);
            Backend.await(() -> true);
            View page = ((Fragment) adapter.instantiateItem(pages, i)).getView();
            assertNotNull("page " + i, page.findViewById(viewOfLayout[i]));
        }
    }

    @Test
    public void anOfferPageShowsItsBannersTextsAndItsTapOpensTheBannersLink() {
        BrandingAndReferralActivity screen = openFromHome();
        ViewPager pages = screen.findViewById(R.id.vpBanner);
        Backend.await(() -> pages.getAdapter() != null);
        Backend.await(() -> true);
        // The first page's fragment view holds the texts of the first banner.
        View page = ((Fragment) pages.getAdapter().instantiateItem(pages, 0)).getView();

        assertEquals("Drive more, earn more", text(page, R.id.tvTitle));
        assertEquals("Bonus on weekend rides", text(page, R.id.tvDescription));
        assertEquals("Invite a customer", text(page, R.id.tvDeepLinkText));
        // This banner's link leads to the share screen.
        page.findViewById(R.id.cvBanner).performClick();
        assertEquals(ShareActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theHistoryLoadsTheNextPageAtTheBottomUntilAShortPage() {
        JsonArray tasks = server.area("branding").getAsJsonObject("tasks").getAsJsonArray("driver-1");
        // Ten copies of the first task make twelve on the server, so the first page holds ten and
        // the next page holds two.
        for (int i = 0; i < 10; i++) {
            JsonObject task = tasks.get(0).getAsJsonObject().deepCopy();
            task.addProperty("title", "Task " + i);
            tasks.add(task);
        }
        BrandingAndReferralActivity screen = openFromHome();
        RecyclerView rows = history(screen);
        // Ten rows shown after the first answer means a page holds ten.
        assertEquals(10, rows.getAdapter().getItemCount());
        BrandingHistoryFragment history = (BrandingHistoryFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentBrandingHistory);

        // Lays out the list before onScroll is called; the returned row is not used.
        row(rows, 0);
        history.onScroll();
        // The second page brings the count to twelve.
        Backend.await(() -> rows.getAdapter().getItemCount() == 12);
        assertEquals("Self branding", text(row(rows, 11), R.id.tvTaskTitle));

        // Eleven more tasks make 23 on the server, but the last page had two rows, fewer than ten,
        // so another scroll must load nothing.
        for (int i = 0; i < 11; i++) {
            tasks.add(tasks.get(0).deepCopy());
        }
        history.onScroll();
        // There is no change to wait for, so the test waits a fixed half second and then checks
        // that the count stayed at twelve.
        long until = System.currentTimeMillis() + 500;
        Backend.await(() -> System.currentTimeMillis() > until);
        assertEquals(12, rows.getAdapter().getItemCount());
    }
}
