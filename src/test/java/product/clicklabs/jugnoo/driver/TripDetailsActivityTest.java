/*
 * Exercises the trip details screen against a signed-in BackendServer. Reached from the home's
 * trips button, it shows the latest trip's fare figures, route map, break-up dialog and invoice
 * e-mail. Opened directly with an extras JSON, it shows a single fare part, or an empty screen
 * when the extras are unreadable. setUp starts a fresh server and tearDown stops it, so
 * server-side changes such as sent invoices don't carry into the next test. The open helper builds
 * the activity and drains the main looper before any view is read.
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;
import product.clicklabs.jugnoo.driver.dialogs.FareBreakUpDialog;
import product.clicklabs.jugnoo.driver.utils.Utils;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TripDetailsActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The profile sets resend_email_invoice_enabled, which the invoice step of the first test
        // needs.
        server = Backend.startSignedIn("{\"access_token\":\"token-1\",\"resend_email_invoice_enabled\":1}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Expected amounts go through the same formatter as the screen, so the assertions hold
     * whatever the currency symbol or separators are.
     */
    private static String usd(double amount) {
        return Utils.formatCurrencyValue("USD", amount, false);
    }

    private static TripDetailsActivity open(String extras) {
        TripDetailsActivity trip = Robolectric.buildActivity(TripDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TripDetailsActivity.class).putExtra("extras", extras))
                .setup().get();
        // Idling runs work that setup posted to the main thread before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        return trip;
    }

    @Test
    public void lastTripFromTheHomeShowsItsFareItsBreakUpAndEmailsTheInvoice() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.buttonTrips).performClick();
        // The home starts the details screen asynchronously, so the test waits for the start and
        // then builds that exact intent, which keeps the extras the home chose.
        Backend.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        TripDetailsActivity trip = Robolectric.buildActivity(TripDetailsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // One polyline on the map means the route has been drawn before any field is checked.
        Backend.await(() -> trip.mapLite != null && trip.mapLite.getPolylines().size() == 1);

        // trip 1201, the later of driver-1's two: four fare parts adding up to 75 of which the customer paid 30 in cash
        assertEquals("#1201", text(trip, R.id.tvTripEngId));
        assertEquals("01 May, 10:30 AM", text(trip, R.id.tvTripDateTime));
        assertEquals(trip.getString(R.string.trip_details_screen_tv_fare), text(trip, R.id.tvFareLabel));
        // The fare of 40 and the extra of 35 add up to the 75 amount.
        assertEquals(usd(40), text(trip, R.id.tvTripFare));
        assertEquals(usd(35), text(trip, R.id.tvTripExtra));
        assertEquals(usd(75), text(trip, R.id.tvTripAmount));
        assertEquals(usd(30), text(trip, R.id.tvCashPaidByCustomer));
        // 45 is the 75 total minus 30 paid in cash, and this positive balance selects the positive
        // bank-deposit label.
        assertEquals(usd(45), text(trip, R.id.tvBankDeposit));
        assertEquals(trip.getString(R.string.trip_details_screen_tv_bank_deposit_positive), text(trip, R.id.tvBankDepositLabel));
        assertEquals(2, ((ListView) trip.findViewById(R.id.listViewDeliveryAddresses)).getAdapter().getCount());
        // The map has three markers, one more than the two listed delivery addresses.
        assertEquals(3, trip.mapLite.getMarkers().size());

        trip.findViewById(R.id.tvViewBreakUp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The break-up dialog's fragment tag is the simple name of its class.
        DialogFragment dialog = (DialogFragment) trip.getSupportFragmentManager()
                .findFragmentByTag(FareBreakUpDialog.class.getSimpleName());
        RecyclerView rows = dialog.getView().findViewById(R.id.rvFareBreakup);
        assertEquals(4, rows.getAdapter().getItemCount());
        // Position 2 is the third of the four break-up rows.
        View waiting = rows.getLayoutManager().findViewByPosition(2);
        assertEquals("Waiting charge", ((TextView) waiting.findViewById(R.id.tvFareInfo)).getText().toString());
        assertEquals(usd(3), ((TextView) waiting.findViewById(R.id.tvFareValue)).getText().toString());
        dialog.getView().findViewById(R.id.btOkFareBreakUp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A null lookup after OK and idling shows the fragment was removed.
        assertNull(trip.getSupportFragmentManager().findFragmentByTag(FareBreakUpDialog.class.getSimpleName()));

        trip.findViewById(R.id.btSendInvoice).performClick();
        // ProgressDialog is itself an AlertDialog, so it is excluded; otherwise the wait could end
        // on the loading spinner instead of the result dialog.
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        assertEquals("The invoice of trip #1201 has been emailed to neema@example.com.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        JsonArray trips = server.area("trips").getAsJsonArray("trips");
        // The second trip in the server's list has exactly one invoices_sent entry after a single
        // send.
        assertEquals(1, trips.get(1).getAsJsonObject().getAsJsonArray("invoices_sent").size());
    }

    @Test
    public void oneFarePartTripNamesItShowsTheOrderAndWhatTheDriverOwes() {
        // The extras have one ride_param entry, so its info becomes the fare label and the
        // break-up link is hidden. The customer paid 20 in cash against earnings of 12, which
        // leaves an account of -8 and selects the negative bank-deposit label.
        TripDetailsActivity trip = open("{\"engagement_id\":77,\"session_addn_info\":{\"order_id\":4521},"
                + "\"currency_unit\":\"USD\",\"ride_param\":[{\"info\":\"Flat fare\",\"value\":12.0,\"currency_unit\":\"USD\"}],"
                + "\"earning\":12.0,\"collect_cash\":0,\"paid_using_cash\":20.0,\"account\":-8.0,\"wait_time\":0,"
                + "\"date\":\"2024-05-02\",\"time\":\"09:00 AM\",\"to\":[]}");
        // The shown id comes from session_addn_info.order_id (4521), not from engagement_id (77).
        assertEquals("#4521", text(trip, R.id.tvTripEngId));
        assertEquals("Flat fare", text(trip, R.id.tvFareLabel));
        assertEquals(usd(12), text(trip, R.id.tvTripFare));
        assertEquals(View.GONE, trip.findViewById(R.id.tvViewBreakUp).getVisibility());
        // A wait_time of 0 hides the wait-time row.
        assertEquals(View.GONE, trip.findViewById(R.id.tvTripWaitTime).getVisibility());
        assertEquals(usd(20), text(trip, R.id.tvCashPaidByCustomer));
        assertEquals(trip.getString(R.string.trip_details_screen_tv_bank_deposit_negative), text(trip, R.id.tvBankDepositLabel));
    }

    @Test
    public void unreadableTripDataOpensAnEmptyScreenWithNoBreakUp() {
        // Non-JSON extras leave getExtras null. The total is then formatted as zero with a null
        // currency, and tapping the break-up link adds no dialog.
        TripDetailsActivity trip = open("not a trip");
        assertNull(trip.getExtras());
        assertEquals(Utils.formatCurrencyValue(null, 0.0, false), text(trip, R.id.tvTripAmount));
        trip.findViewById(R.id.tvViewBreakUp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(trip.getSupportFragmentManager().findFragmentByTag(FareBreakUpDialog.class.getSimpleName()));
    }
}
