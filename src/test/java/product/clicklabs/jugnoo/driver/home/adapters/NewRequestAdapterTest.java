/*
 * Robolectric tests push ride requests through GCMIntentService into a built home and drive the
 * request list there. They cover accepting and rejecting, the bid panel's raise and lower steps,
 * typed and suggested bids, withdrawn requests, and the notes dialog. setUp fakes media playback,
 * starts a signed-in backend with an auto available, clears the static ride data and builds the
 * home, so each test begins with an empty list. tearDown stops the backend and the ringing that
 * new requests start. The push helpers wait until Data reflects each push, and row lays out the
 * list so rows can be read by position.
 */
package product.clicklabs.jugnoo.driver.home.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import backend.BackendServer;
import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.GCMIntentService;
import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.MyApplication;
import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.utils.Prefs;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NewRequestAdapterTest {

    private BackendServer server;
    private MyApplication app;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // ShadowMediaPlayer rejects a data source it has no media info for; reporting every source
        // as 1000 ms long with no preparation delay lets the request ringtone play.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        server = Backend.startSignedIn("{\"access_token\":\"token-1\",\"user_name\":\"Asha Mwale\",\"autos_available\":1}");
        app = (MyApplication) RuntimeEnvironment.getApplication();
        Data.assignedCustomerInfos.clear();
        Data.setCurrentEngagementId(null);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        // Ringing is static state in GCMIntentService, so it is stopped here to keep it from
        // carrying into the next test.
        GCMIntentService.stopRing(true, app);
        Data.assignedCustomerInfos.clear();
    }

    /** The server's push (flag 0 a new request, 1 one withdrawn or timed out), as the push service hands it on. */
    private void push(String message, String engagementId, boolean arrives) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", message);
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
        // Waits until the request's presence in Data matches arrives: present after a new request,
        // absent after a withdrawal.
        Backend.await(() -> (Data.getCustomerInfo(engagementId) != null) == arrives);
    }

    private void pushRequest(String engagementId, String pickup, String more) {
        // more is appended inside the JSON object, so it must either start with a comma or be
        // empty.
        push("{\"flag\":0,\"engagement_id\":" + engagementId + ",\"user_id\":7,\"user_name\":\"Ravi\",\"pickup_address\":\""
                + pickup + "\",\"drop_address\":\"Sector 17\",\"dry_distance\":1500" + more + "}", engagementId, true);
    }

    private void pushBidRequest() {
        // A reverse-bid request opening at 100 with 25 percent steps, so each plus or minus moves
        // the bid by 25.
        pushRequest("503", "Clock tower", ",\"reverse_bid\":1,\"initial_bid_value\":100,\"increment_percent\":25");
    }

    private JsonObject serverRequest(String engagementId) {
        return server.area("driver_home").getAsJsonObject("requests").getAsJsonObject(engagementId);
    }

    private View row(int position) {
        RecyclerView list = home.driverRideRequestsList;
        // The width is fixed at 480 and the height left unspecified, so every row is laid out and
        // getChildAt can reach any position; without a layout the list has no children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list.getChildAt(position);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void requestsShowOnTheHomeAndAreRejectedOrAcceptedThere() {
        pushRequest("501", "Railway station", "");
        pushRequest("502", "Bus stand", "");
        assertEquals(View.VISIBLE, home.driverRideRequestsList.getVisibility());
        assertEquals("Railway station", text(row(0), R.id.textViewCustomerPickupAddress));
        assertEquals("Bus stand", text(row(1), R.id.textViewCustomerPickupAddress));

        // Rejecting adds the driver's id to the server's rejected list and drops the row, leaving
        // one.
        row(1).findViewById(R.id.tvCancelRide).performClick();
        Backend.await(() -> Data.getCustomerInfo("502") == null);
        assertEquals("driver-1", serverRequest("502").getAsJsonArray("rejected_by").get(0).getAsString());
        assertEquals(1, home.driverRideRequestsList.getAdapter().getItemCount());

        row(0).findViewById(R.id.buttonAcceptRide).performClick();
        // Accepting sets status 1 on the server and makes the request the current engagement; the
        // list then hides and the ringing stops.
        Backend.await(() -> Data.getCustomerInfo("501").status == 1);
        assertEquals(1, serverRequest("501").get("status").getAsInt());
        assertEquals("501", Data.getCurrentEngagementId());
        assertEquals(View.GONE, home.driverRideRequestsList.getVisibility());
        assertFalse(GCMIntentService.isRinging());
    }

    @Test
    public void aBidRequestOpensTheBidPanelAndTheRaisedBidIsPlaced() {
        pushBidRequest();
        assertEquals(View.VISIBLE, home.containerRequestBidNew.getVisibility());
        // A bid request moves the request list into the bid container.
        assertEquals(home.containerRequestBidNew, home.driverRideRequestsList.getParent());
        // The opening bid shows as a double's text, 100.0, while the accept button shows the whole
        // number.
        assertEquals("100.0", text(row(0), R.id.etPlaceBid));

        row(0).findViewById(R.id.llPlus).performClick();
        assertEquals("125.0", text(row(0), R.id.etPlaceBid));
        assertEquals("Accept for 125", text(row(0), R.id.buttonAcceptRide));
        row(0).findViewById(R.id.buttonAcceptRide).performClick();
        // Placing a bid keeps the request at status 0 on the server while the customer chooses;
        // the row then shows the placed amount, hides accept and disables the input.
        Backend.await(() -> Data.getCustomerInfo("503").isBidPlaced);
        assertEquals(125.0, serverRequest("503").getAsJsonObject("bids").get("driver-1").getAsDouble(), 0);
        assertEquals(0, serverRequest("503").get("status").getAsInt());
        View placed = row(0);
        assertEquals("Bid placed: 125\nWaiting for the customer", text(placed, R.id.tvPlaceBid));
        assertEquals(View.GONE, placed.findViewById(R.id.buttonAcceptRide).getVisibility());
        assertFalse(placed.findViewById(R.id.etPlaceBid).isEnabled());
    }

    @Test
    public void bidStepsAreTheInitialBidsPercentAndStopAboveTheCapOrAtZero() {
        // A multiplier of 1.2 caps the bid at 120 for an opening of 100. The first raise starts
        // from 100, is allowed and lands at 125; the second starts from 125 and is refused with a
        // toast, so the bid can end one step above the cap.
        Prefs.with(app).save("driver_max_bid_multiplier", "1.2");
        pushBidRequest();
        row(0).findViewById(R.id.llPlus).performClick();
        assertEquals("125.0", text(row(0), R.id.etPlaceBid));
        row(0).findViewById(R.id.llPlus).performClick();
        assertEquals("125.0", text(row(0), R.id.etPlaceBid));
        assertEquals(app.getString(R.string.home_screen_alert_please_enter_less_value_for_bid), ShadowToast.getTextOfLatestToast());

        // From 125, four presses step down to 100, 75, 50 and 25; the fifth would reach 0 and is
        // refused, so the bid stays at 25.
        for (int i = 0; i < 5; i++) {
            row(0).findViewById(R.id.llMinus).performClick();
        }
        assertEquals("25.0", text(row(0), R.id.etPlaceBid));

        RecyclerView chips = row(0).findViewById(R.id.rvBidValues);
        // The row offers three suggested bids, and tapping one places it at once without the
        // accept button.
        assertEquals(3, chips.getAdapter().getItemCount());
        chips.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        chips.layout(0, 0, 480, chips.getMeasuredHeight());
        TextView second = (TextView) chips.getChildAt(1);
        assertEquals("75", second.getText().toString());
        second.performClick();
        Backend.await(() -> Data.getCustomerInfo("503").isBidPlaced);
        assertEquals(75.0, serverRequest("503").getAsJsonObject("bids").get("driver-1").getAsDouble(), 0);
    }

    @Test
    public void aTypedBidIsTheBidPlaced() {
        pushBidRequest();
        ((EditText) row(0).findViewById(R.id.etPlaceBid)).setText("140");
        row(0).findViewById(R.id.buttonAcceptRide).performClick();
        Backend.await(() -> Data.getCustomerInfo("503").isBidPlaced);
        assertEquals(140.0, serverRequest("503").getAsJsonObject("bids").get("driver-1").getAsDouble(), 0);
    }

    @Test
    public void aClearedBidNeitherRaisesNorStopsTheList() {
        pushBidRequest();
        ((EditText) row(0).findViewById(R.id.etPlaceBid)).setText("");
        row(0).findViewById(R.id.llPlus).performClick();
        home.driverRideRequestsList.getAdapter().notifyDataSetChanged();
        assertEquals("", text(row(0), R.id.etPlaceBid));
        assertEquals("Accept", text(row(0), R.id.buttonAcceptRide));
    }

    @Test
    public void aRequestThatTimedOutLeavesTheList() {
        pushRequest("501", "Railway station", "");
        pushRequest("502", "Bus stand", "");
        // New requests ring; withdrawing one while another remains keeps the ringing, and
        // withdrawing the last one stops it and hides the list.
        assertTrue(GCMIntentService.isRinging());
        // push waits for 501 to leave Data before the list is checked.
        push("{\"flag\":1,\"engagement_id\":501}", "501", false);
        assertEquals(1, home.driverRideRequestsList.getAdapter().getItemCount());
        assertEquals("Bus stand", text(row(0), R.id.textViewCustomerPickupAddress));
        assertTrue(GCMIntentService.isRinging());

        push("{\"flag\":1,\"engagement_id\":502}", "502", false);
        assertEquals(0, home.driverRideRequestsList.getAdapter().getItemCount());
        assertEquals(View.GONE, home.driverRideRequestsList.getVisibility());
        assertFalse(GCMIntentService.isRinging());
    }

    @Test
    public void aRequestsNotesAndTheMerchantsMessageOpenFromItsRow() {
        // The extra fields add customer notes and a merchant message; the notes view is visible
        // for this request, and its dialog joins both texts with a blank line between them.
        pushRequest("504", "Clock tower", ",\"customer_notes\":\"Gate 2\",\"vendor_message\":\"Fragile parcel\"");
        TextView notes = row(0).findViewById(R.id.tvCustomerNotes);
        assertEquals(View.VISIBLE, notes.getVisibility());
        notes.performClick();
        assertEquals("Notes: Gate 2\n\nMessage from the merchant: Fragile parcel", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
