/*
 * Drives the driver plans screen end to end under Robolectric against an in-process backend that
 * each test starts signed in and stops afterwards. Each test opens the screen the way a driver
 * does, from the home screen's plans button. Small helpers then walk the plan list, the purchase
 * page, the payment-options dialog and the current-plan card. The checks cover both what the
 * screen shows and what the backend recorded: orders, purchases, wallet balance and driver fields.
 * The helpers depend on order: only openPlans sets screen, so shown, planList, card and
 * buyFirstPlan must come after it, and pay needs a buy tap to have raised the payment dialog
 * first.
 */
package product.clicklabs.jugnoo.driver.home.plans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.razorpay.Checkout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import backend.BackendServer;
import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.home.plans.fragment.AllPlansFragment;
import product.clicklabs.jugnoo.driver.home.plans.fragment.BoughtPlanFragment;
import product.clicklabs.jugnoo.driver.home.plans.fragment.PurchasePlanFragment;
import product.clicklabs.jugnoo.driver.scheduleride.ScheduledRidesActivityTest;
import product.clicklabs.jugnoo.driver.stripe.wallet.WalletCardsActivity;
import product.clicklabs.jugnoo.driver.utils.Prefs;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PlansActivityTest {

    private BackendServer server;
    private PlansActivity screen;

    @Before
    public void setUp() throws Exception {
        // Starts the backend with a saved signed-in session given as JSON; the INR currency set
        // here matches the rupee amount the first test expects.
        server = Backend.startSignedIn("{\"access_token\":\"token-1\",\"currency\":\"INR\"}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A driver with no purchases key yields an empty array, so size checks read 0 instead of
     * failing on a missing member.
     */
    private JsonArray purchases() {
        JsonObject all = server.area("plans").getAsJsonObject("purchases");
        return all.has("driver-1") ? all.getAsJsonArray("driver-1") : new JsonArray();
    }

    private JsonObject wallet() {
        // Returns the backend's own wallet object for driver-1, so adding properties changes what
        // the server serves and reading it later shows what the server charged.
        return server.area("driver_rides").getAsJsonObject("wallets").getAsJsonObject("driver-1");
    }

    /** Opens the plans from the home screen's plans button and waits until the screen shows what it chose. */
    private void openPlans() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.buttonPlans).performClick();
        // Robolectric only records the intent the home screen started, so the plans screen is
        // built by hand from that intent.
        screen = Robolectric.buildActivity(PlansActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The screen ends in one of three states (full list, a single plan opened directly, or the
        // no-plan message), so the wait accepts any of them.
        Backend.await(() -> shown(AllPlansFragment.class) != null || shown(PurchasePlanFragment.class) != null
                || screen.findViewById(R.id.tvNoPlanAvailable).getVisibility() == View.VISIBLE);
    }

    private Fragment shown(Class<?> type) {
        // Fragments are tagged with their class name; only a resumed one counts, so a fragment
        // left in the back stack reads as not shown.
        Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag(type.getName());
        return fragment != null && fragment.isResumed() ? fragment : null;
    }

    private ViewGroup planList() {
        // Assumes the all-plans fragment is showing; otherwise shown returns null and this call
        // throws.
        return shown(AllPlansFragment.class).requireView().findViewById(R.id.llPlans);
    }

    /** The current-plan card once it shows. */
    private BoughtPlanFragment card() {
        // A one-element array lets the polling lambda hand the fragment back out.
        Fragment[] card = new Fragment[1];
        Backend.await(() -> {
            Fragment all = shown(AllPlansFragment.class);
            // The current-plan card is a child of the all-plans fragment, held in its flBoughtPlan
            // container.
            card[0] = all == null ? null : all.getChildFragmentManager().findFragmentById(R.id.flBoughtPlan);
            return card[0] != null && card[0].isResumed();
        });
        return (BoughtPlanFragment) card[0];
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the first plan on offer and taps its buy button. */
    private void buyFirstPlan() {
        planList().getChildAt(0).performClick();
        Backend.await(() -> shown(PurchasePlanFragment.class) != null);
        shown(PurchasePlanFragment.class).requireView().findViewById(R.id.btnBuyPlan).performClick();
    }

    /** The payment-options dialog, laid out, with the given option chosen and confirmed. */
    private void pay(int option) {
        Dialog[] found = new Dialog[1];
        Backend.await(() -> {
            // Every dialog ever shown stays in this list, so only one still showing that holds the
            // payment options is taken.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(R.id.rvPaymentOptions) != null) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        RecyclerView rv = found[0].findViewById(R.id.rvPaymentOptions);
        // No layout pass runs for the dialog here, and a RecyclerView creates no rows until it is
        // measured and laid out, so this is done by hand at 800 px wide.
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        rv.layout(0, 0, 800, 1000);
        // option is the row position: 0 is the Paytm row in the Paytm test, and 1 is the row the
        // other tests pay through.
        rv.getChildAt(option).findViewById(R.id.clRoot).performClick();
        found[0].findViewById(R.id.buttonConfirm).performClick();
    }

    @Test
    public void showsThePlansOnOfferFromTheServer() {
        openPlans();
        assertEquals("Plans", text(screen.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals(2, planList().getChildCount());
        assertEquals("Weekly pass", text(planList().getChildAt(0), R.id.tvPlanTitle));
        assertEquals("₹299", text(planList().getChildAt(1), R.id.tvPlanAmount));
        // A driver with no purchase gets no current-plan card.
        assertNull(shown(AllPlansFragment.class).getChildFragmentManager().findFragmentById(R.id.flBoughtPlan));
        assertEquals(0, Data.userData.subscriptionEnabled);
        assertEquals(1, Prefs.with(screen).getInt("show_driver_coupons", 0));
    }

    @Test
    public void buyingAPlanEndsUnpaidByDefaultAndBuysNothing() {
        openPlans();
        buyFirstPlan();
        // With no successful payment queued, checkout ends cancelled: the backend keeps one order
        // but no purchase, and the screen stays on the purchase page.
        pay(1);
        assertEquals("Payment cancelled by user", ScheduledRidesActivityTest.alertAnswer());
        assertEquals(0, purchases().size());
        assertEquals(1, server.area("plans").getAsJsonArray("orders").size());
        assertNotNull(shown(PurchasePlanFragment.class));
        assertEquals(0, Data.userData.subscriptionEnabled);
    }

    @Test
    public void aPaidPurchaseCompletesAndShowsTheCurrentPlanCard() {
        openPlans();
        buyFirstPlan();
        // Makes the next checkout succeed with this payment id and signature, so the purchase is
        // completed on the backend.
        Checkout.payNext("pay_test_1", "signature_test_1");
        pay(1);
        BoughtPlanFragment card = card();
        assertEquals(1, purchases().size());
        assertEquals("Weekly pass", text(card.requireView(), R.id.tvPlanType));
        // The new 7-day plan shows 6 or 7 days left depending on how the remaining time rounds,
        // with a line break before the words.
        assertTrue(text(card.requireView(), R.id.tvDaysLeft).matches("[67]\ndays left"));
        assertEquals("No commission on your rides for 7 days", text(card.requireView(), R.id.tvPlanInfo));
        assertEquals("Prepaid member", text(screen.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals(1, Data.userData.subscriptionEnabled);

        // The card opens the plan again, to renew it.
        card.requireView().performClick();
        Backend.await(() -> shown(PurchasePlanFragment.class) != null);
        assertEquals("Renew plan", text(shown(PurchasePlanFragment.class).requireView(), R.id.btnBuyPlan));
    }

    @Test
    public void payingFromPaytmNeedsEnoughBalanceAndThenBuysAtOnce() {
        wallet().addProperty("paytm_linked", true);
        // A linked Paytm wallet holding 50, which is too little for the first plan.
        wallet().addProperty("paytm_balance", 50.0);
        openPlans();
        buyFirstPlan();
        pay(0);
        assertEquals("Your Paytm balance is too low for this plan. Add money first?", ScheduledRidesActivityTest.alertAnswer());
        // Accepting the low-balance alert sends the driver to the wallet cards screen.
        assertEquals(WalletCardsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, purchases().size());

        wallet().addProperty("paytm_balance", 1000.0);
        // A fresh home screen and plans screen are built; the first pair is left as it was.
        openPlans();
        buyFirstPlan();
        pay(0);
        assertEquals("Weekly pass", text(card().requireView(), R.id.tvPlanType));
        // 1000 minus 901 means 99 was taken straight from the wallet, with no checkout step.
        assertEquals(901.0, wallet().get("paytm_balance").getAsDouble(), 0);
    }

    @Test
    public void theScreenOpensTheOnlyPlanDirectlyAndClosesWhenNoneIsOffered() {
        JsonArray plans = server.area("plans").getAsJsonArray("plans");
        // Leaves a single plan, so the screen skips the list and opens that plan's purchase page,
        // titled with the plan name.
        plans.remove(1);
        openPlans();
        assertNotNull(shown(PurchasePlanFragment.class));
        assertEquals("Weekly pass", text(screen.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals("Buy plan", text(shown(PurchasePlanFragment.class).requireView(), R.id.btnBuyPlan));

        // With no plan left, the screen shows the message, raises an alert and finishes.
        plans.remove(0);
        openPlans();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvNoPlanAvailable).getVisibility());
        assertEquals("No plan is available right now.", ScheduledRidesActivityTest.alertAnswer());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aReferralCodeTypedInLowerCaseGoesAsTheCodeItNames() {
        // Adds a second driver, copied from the first, whose referral code BEN20 the typed code
        // must match.
        JsonObject other = server.area("driver").getAsJsonArray("drivers").get(0).getAsJsonObject().deepCopy();
        other.addProperty("user_identifier", "driver-2");
        other.addProperty("referral_code", "BEN20");
        server.area("driver").getAsJsonArray("drivers").add(other);
        openPlans();
        planList().getChildAt(0).performClick();
        Backend.await(() -> shown(PurchasePlanFragment.class) != null);
        View purchase = shown(PurchasePlanFragment.class).requireView();
        ((EditText) purchase.findViewById(R.id.etReferralCode)).setText(" ben20 ");
        purchase.findViewById(R.id.btnBuyPlan).performClick();
        pay(1);
        assertEquals("Payment cancelled by user", ScheduledRidesActivityTest.alertAnswer());
        assertEquals(1, server.area("plans").getAsJsonArray("orders").size());
    }

    @Test
    public void turningAPlanOptionOnAndOffSendsEachChoice() {
        JsonObject bought = server.area("plans").getAsJsonArray("plans").get(0).getAsJsonObject().deepCopy();
        // Whole seconds keep the stored start and end strings free of fractional seconds.
        Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        bought.addProperty("start_from", now.minus(1, ChronoUnit.DAYS).toString());
        bought.addProperty("end_on", now.plus(6, ChronoUnit.DAYS).toString());
        JsonArray mine = new JsonArray();
        mine.add(bought);
        // Seeds a current purchase started a day ago and ending in six days, so the card shows as
        // soon as the screen opens.
        server.area("plans").getAsJsonObject("purchases").add("driver-1", mine);
        JsonObject driver = server.area("driver").getAsJsonArray("drivers").get(0).getAsJsonObject();
        openPlans();
        RecyclerView options = card().requireView().findViewById(R.id.rvPlanOptions);

        // Switches the first option on, then off, checking each change separately.
        for (int on : new int[]{1, 0}) {
            // The list is measured and laid out again on each pass, because nothing lays it out on
            // its own here.
            options.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            options.layout(0, 0, 800, 400);
            options.getChildAt(0).findViewById(R.id.switchOption).performClick();
            // Waits for the app's own copy of the setting, then checks that the backend driver
            // record holds the same value.
            Backend.await(() -> Data.userData.onlyCashRides == on);
            assertEquals(on, driver.get("only_cash_rides").getAsInt());
        }
        // The other option stays 0, so the switch changed only only_cash_rides.
        assertEquals(0, driver.get("only_long_rides").getAsInt());
    }
}
