/*
 * Robolectric tests drive the signed-in driver home through its dialogs and the screens they lead
 * to. They cover cancelling an accepted ride with a reason, referring a driver by phone, a chat
 * push reaching the chat screen through the notification and splash screen, the referral promo
 * reaching the share chooser, the poll and safety checklist built from user data, and a pushed
 * video. Each test builds the home after setUp has started a signed-in backend and cleared the
 * static ride data in Data. It acts by clicking views, waits with Backend.await for work that
 * finishes asynchronously, and checks both the screen and the server's stored state. The video
 * test swaps Glide's string loaders for recording ones so image addresses can be checked without
 * the network, and tearDown resets Glide afterwards.
 */
package product.clicklabs.jugnoo.driver.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;
import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.GCMIntentService;
import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.MyApplication;
import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.ShareActivity;
import product.clicklabs.jugnoo.driver.chat.ChatActivity;
import product.clicklabs.jugnoo.driver.datastructure.CustomerInfo;
import product.clicklabs.jugnoo.driver.datastructure.UserData;
import product.clicklabs.jugnoo.driver.ui.DriverSplashActivity;
import product.clicklabs.jugnoo.driver.utils.Prefs;
import testsupport.Backend;

/** The dialogs and actions the driver home opens. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HomeDialogsTest {

    private BackendServer server;
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        // Each test starts signed in on a fresh backend whose sign-in answer carries the token,
        // the driver's name and the referral code that the share test later expects at the end of
        // the shared text.
        server = Backend.startSignedIn("{\"access_token\":\"token-1\",\"user_name\":\"Asha Mwale\","
                + "\"referral_code\":\"ASHA10\"}");
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // Data keeps rides and the current engagement in static fields that outlive one test, so
        // they are reset here; the ride list is cleared again in tearDown.
        Data.assignedCustomerInfos.clear();
        Data.setCurrentEngagementId(null);
        // The cancel reasons are dropped as well, so no list left from an earlier test is reused
        // by the cancel test.
        Data.cancelOptionsList = null;
    }

    @After
    public void tearDown() {
        server.stop();
        Data.assignedCustomerInfos.clear();
        // Glide keeps one process-wide instance; tearing it down discards the recording loaders
        // the video test registers, so later tests get a fresh registry.
        Glide.tearDown();
    }

    /**
     * Reads the message text of the most recent dialog, which works for alert dialogs because they
     * put their message in the platform message view; a dialog without that view would make this
     * throw a NullPointerException.
     */
    private static String alertMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Builds a request the way the home's list holds it; the id must parse as an int, so a
     * non-numeric id throws NumberFormatException.
     */
    private static CustomerInfo request(String engagementId) {
        CustomerInfo info = new CustomerInfo();
        info.engagementId = Integer.parseInt(engagementId);
        info.userId = 7;
        info.name = "Ravi";
        return info;
    }

    @Test
    public void theCurrentRideIsCancelledWithTheReasonPicked() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CustomerInfo ride = request("501");
        Data.assignedCustomerInfos.add(ride);
        // Accepting goes through the backend, so the test waits for the status to reach 1, the
        // accepted state, before it expects the cancel button.
        home.acceptRideClick(ride, "");
        Backend.await(() -> ride.status == 1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.buttonCancelRide).getVisibility());

        home.findViewById(R.id.buttonCancelRide).performClick();
        // Running the main looper commits the pending fragment transaction; without it
        // findFragmentByTag would not find the dialog yet.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("CancelRideOptionsDialog");
        View root = dialog.requireView();
        // Pressing cancel before a reason is picked only raises an alert asking for one, and
        // nothing reaches the server.
        root.findViewById(R.id.buttonCancelRide).performClick();
        assertEquals(home.getString(R.string.cancel_ride_screen_select_reason), alertMessage());

        ListView reasons = root.findViewById(R.id.listViewCancelOptions);
        // getView returns the row for position 1, the second reason; its click marks that reason,
        // whose text the server then stores as the cancellation reason.
        reasons.getAdapter().getView(1, null, reasons).performClick();
        root.findViewById(R.id.buttonCancelRide).performClick();
        // Once the backend answers, the ride leaves Data, and the server holds status 2 together
        // with the picked reason.
        Backend.await(() -> Data.getCustomerInfo("501") == null);
        assertEquals(2, server.area("driver_home").getAsJsonObject("requests").getAsJsonObject("501").get("status").getAsInt());
        assertEquals("Customer asked to cancel", server.area("driver_home").getAsJsonObject("requests")
                .getAsJsonObject("501").get("cancellation_reason").getAsString());
        assertEquals("The ride has been cancelled.", alertMessage());
        assertEquals(View.GONE, home.findViewById(R.id.buttonCancelRide).getVisibility());
    }

    @Test
    public void aDriverIsReferredOnceByPhone() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The same number is referred twice: the first round gets the confirmation and the second
        // gets the connection-lost message, while the server keeps a single referral for that
        // number.
        for (String answer : new String[]{"Your invite has been sent to +15550001111.", home.getString(R.string.alert_connection_lost_message)}) {
            home.findViewById(R.id.buttonReferDriver).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((TextView) dialog.findViewById(R.id.tvCountryCode)).setText("+1");
            ((EditText) dialog.findViewById(R.id.editTextPhone)).setText("5550001111");
            dialog.findViewById(R.id.buttonRefer).performClick();
            // The refer dialog closes as soon as Refer is pressed, before the answer arrives.
            assertFalse(dialog.isShowing());
            // && binds tighter than ||, so the ProgressDialog exclusion applies only to the
            // platform branch; ProgressDialog extends the platform AlertDialog, and without the
            // exclusion the wait would end on the loading indicator.
            Backend.await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                    || ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
            assertEquals(answer, alertMessage());
            // Dismissing the answer makes the refer dialog the latest dialog again in the next
            // round.
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertEquals("driver-1", server.area("driver_home").getAsJsonObject("referrals").get("+15550001111").getAsString());
    }

    @Test
    public void aChatPushOpensTheChatWithTheCurrentCustomerOnce() {
        CustomerInfo ride = request("501");
        ride.status = 1;
        Data.assignedCustomerInfos.add(ride);
        // The chat push is matched against the current engagement, so the ride is first set up as
        // accepted and current.
        Data.setCurrentEngagementId("501");
        Robolectric.buildService(GCMIntentService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("message", "{\"flag\":5,\"engagement_id\":501,\"message\":\"At the gate\"}")).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Backend.await(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification pushed = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("At the gate", shadowOf(pushed).getContentText().toString());
        // The notification tap is simulated by starting the splash screen with the intent saved in
        // the notification's content intent.
        DriverSplashActivity splash = Robolectric.buildActivity(DriverSplashActivity.class,
                shadowOf(pushed.contentIntent).getSavedIntent()).setup().get();
        Intent[] opened = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda stores it in a
        // one-element array, since a lambda cannot assign a local variable.
        Backend.await(() -> (opened[0] = shadowOf(splash).getNextStartedActivity()) != null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, opened[0]).setup().get();
        // The home opened from the push starts the chat by itself during setup.
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("501", chat.getStringExtra("engagement_id"));
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertEquals("Ravi", ((TextView) screen.findViewById(R.id.tvChatWith)).getText().toString());
        // The flag is read with a default of true, so false proves it was written as false, which
        // keeps a later home from opening the chat again.
        assertFalse(Prefs.with(app).getBoolean("open_chat", true));
    }

    @Test
    public void theReferralPromoOpensTheShareScreen() {
        // Both preferences are saved before the home is built, and the promo dialog is looked up
        // right after setup.
        Prefs.with(app).save("referee_mlm_jul_enabled", 1);
        Prefs.with(app).save("mlm_jul_display_text", "Refer and ride free");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment promo = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("MLMJULDialog");
        assertEquals("Refer and ride free", ((TextView) promo.requireView().findViewById(R.id.tvReferralMsg)).getText().toString());
        promo.requireView().findViewById(R.id.btnRefer).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra("for_jul_referral", false));
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        screen.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The share button starts a chooser, and the text of the intent it wraps must end with the
        // referral code from sign-in.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("ASHA10"));
    }

    @Test
    public void theHomePutsTheServersPollAndTheSafetyChecklist() {
        // Replacing the static user data before the home is built gives it a poll and one
        // mandatory safety point to show.
        Data.userData = new Gson().fromJson("{\"access_token\":\"token-1\",\"poll_data\":{\"id\":\"9\",\"title\":\"Night rides\","
                + "\"b1_text\":\"Yes\",\"b2_text\":\"No\"},\"safety_points\":[{\"name\":\"Mask on\",\"is_mandatory\":true}]}", UserData.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment poll = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("PollDialog");
        assertEquals("Yes", ((TextView) poll.requireView().findViewById(R.id.btnOk)).getText().toString());

        androidx.recyclerview.widget.RecyclerView safety = home.findViewById(R.id.rvSafetyInfo);
        // The list has no children until it is measured and laid out; these sizes only need to fit
        // one row.
        safety.measure(0, 0);
        safety.layout(0, 0, 480, 400);
        TextView point = safety.getChildAt(0).findViewById(R.id.textView);
        // A mandatory point shows with a leading asterisk, and clicking it marks the point
        // selected in that same user data object.
        assertEquals("*Mask on", point.getText().toString());
        point.performClick();
        assertTrue(Data.userData.safetyPoints.get(0).isSelected());
    }

    /** Records each image address Glide is handed and fetches none of them. */
    private static final List<String> glideModels = new CopyOnWriteArrayList<>();

    /**
     * Builds a loader factory whose loaders claim every string model, record it and fail each
     * fetch with an IOException, so image requests never reach the network and the test can read
     * which address was asked for.
     */
    private static <D> ModelLoaderFactory<String, D> recording() {
        return new ModelLoaderFactory<String, D>() {
            @NonNull
            @Override
            public ModelLoader<String, D> build(@NonNull MultiModelLoaderFactory multiFactory) {
                return new ModelLoader<String, D>() {
                    @Override
                    public LoadData<D> buildLoadData(@NonNull String model, int width, int height, @NonNull Options options) {
                        // The list is copy-on-write because Glide builds load data on its own
                        // threads while the test reads the list from the main thread.
                        glideModels.add(model);
                        // The model itself is the cache key, so each address gets its own cache
                        // entry.
                        return new LoadData<>(new ObjectKey(model), new DataFetcher<D>() {
                            @Override
                            public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super D> callback) {
                                callback.onLoadFailed(new IOException("no network in tests"));
                            }

                            @Override
                            public void cleanup() {
                            }

                            @Override
                            public void cancel() {
                            }

                            @NonNull
                            @Override
                            public Class<D> getDataClass() {
                                return null;
                            }

                            @NonNull
                            @Override
                            public DataSource getDataSource() {
                                return DataSource.REMOTE;
                            }
                        });
                    }

                    @Override
                    public boolean handles(@NonNull String model) {
                        // Claiming every string means no other loader is tried for it.
                        return true;
                    }
                };
            }

            @Override
            public void teardown() {
            }
        };
    }

    @Test
    public void aPushedVideoShowsOnceAndOpensTheVideo() {
        Context context = RuntimeEnvironment.getApplication();
        // A string can load as a stream or as either kind of file descriptor, so all three routes
        // are replaced; replace also drops Glide's own loaders for them.
        Glide.get(context).getRegistry()
                .replace(String.class, InputStream.class, HomeDialogsTest.<InputStream>recording())
                .replace(String.class, android.os.ParcelFileDescriptor.class, HomeDialogsTest.<android.os.ParcelFileDescriptor>recording())
                .replace(String.class, android.content.res.AssetFileDescriptor.class, HomeDialogsTest.<android.content.res.AssetFileDescriptor>recording());
        // The list is static and may still hold addresses from an earlier run, so it is emptied
        // after the registry is set.
        glideModels.clear();
        String push = "{\"title\":\"New feature\",\"message\":\"Watch how it works\",\"one_time\":1,"
                + "\"picture\":\"https://youtu.be/abcdefghijk\"}";
        // The pushed video waits in preferences, and the home reads it when it opens.
        Prefs.with(app).save("youtube_video_content", push);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New feature", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        // Reading with the default x and getting an empty string shows that the one-time push was
        // overwritten with an empty value rather than removed.
        assertEquals("", Prefs.with(app).getString("youtube_video_content", "x"));
        Backend.await(() -> !glideModels.isEmpty());
        // The thumbnail address is built from the video id in the pushed short link.
        assertEquals("http://img.youtube.com/vi/abcdefghijk/0.jpg", glideModels.get(0));

        dialog.findViewById(R.id.youtube_view).performClick();
        // Tapping the video opens the full watch page for the same id.
        assertEquals("https://www.youtube.com/watch?v=abcdefghijk", shadowOf(home).getNextStartedActivity().getDataString());
        assertNotNull(dialog);
        // Watching is recorded as 1 under a key made from the video id.
        assertEquals(1, Prefs.with(app).getInt("abcdefghijk_watched_fre", 0));
    }
}
