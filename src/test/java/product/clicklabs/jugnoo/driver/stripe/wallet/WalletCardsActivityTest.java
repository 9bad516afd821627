/*
 * Robolectric tests of the wallet screen against a local backend signed in with INR as the
 * currency. Each test opens the wallet from the home screen's button and waits for the balance
 * text. It then drives the settle and card buttons, the transactions page, the payment-options
 * dialog, Paytm linking by OTP, recharge through a web page, unlinking and settling. wallet()
 * exposes the backend's stored wallet for driver-1, so tests can seed it before opening the screen
 * and inspect it afterwards. Fragments are looked up by their class's simple name as tag.
 */
package product.clicklabs.jugnoo.driver.stripe.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.razorpay.Checkout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import backend.BackendServer;
import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.fragments.WalletTransactionFragment;
import product.clicklabs.jugnoo.driver.stripe.model.StripeCardData;
import product.clicklabs.jugnoo.driver.utils.DateOperations;
import product.clicklabs.jugnoo.driver.utils.Prefs;
import product.clicklabs.jugnoo.driver.scheduleride.ScheduledRidesActivityTest;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WalletCardsActivityTest {

    private BackendServer server;
    private WalletCardsActivity screen;

    @Before
    public void setUp() throws Exception {
        // With INR as the currency, amounts are expected with the ₹ sign.
        server = Backend.startSignedIn("{\"access_token\":\"token-1\",\"currency\":\"INR\"}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject wallet() {
        // This is the backend's live JSON for driver-1. A change made before openWallet alters
        // what the screen loads, and reads taken after an action show what the server recorded.
        return server.area("driver_rides").getAsJsonObject("wallets").getAsJsonObject("driver-1");
    }

    /** Opens the wallet from the home screen's wallet button and waits for the balance. */
    private void openWallet() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.buttonWallet).performClick();
        // The screen is built from the intent the home button really started, so its extras are
        // kept.
        screen = Robolectric.buildActivity(WalletCardsActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        // A non-empty balance text marks that the wallet has loaded.
        Backend.await(() -> balanceText().length() > 0);
    }

    private String balanceText() {
        return ((TextView) screen.findViewById(R.id.tvBalance)).getText().toString();
    }

    /** The payment-options dialog that shows, laid out. */
    private Dialog optionsDialog() {
        // The options dialog is recognised by holding rvPaymentOptions. If several match, the last
        // one shown wins.
        Dialog[] found = new Dialog[1];
        Backend.await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(R.id.rvPaymentOptions) != null) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        RecyclerView rv = found[0].findViewById(R.id.rvPaymentOptions);
        // Measures the list at exactly 800 px wide with unbounded height, then lays it out at 800
        // by 1000. This creates child rows, which option() needs.
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        rv.layout(0, 0, 800, 1000);
        return found[0];
    }

    private static View option(Dialog dialog, int position) {
        RecyclerView rv = dialog.findViewById(R.id.rvPaymentOptions);
        // A position equals a child index only because every row fits in the 1000 px laid out
        // above.
        return rv.getChildAt(position);
    }

    private Fragment fragment(Class<?> type) {
        // This works only for fragments added with their class's simple name as tag.
        return screen.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    @Test
    public void showsTheBalanceAndOffersToSettleANegativeOne() {
        openWallet();
        // The seeded balance of -150 is shown as ₹-150. A negative balance shows the settle
        // button.
        assertEquals("₹-150", balanceText());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bSettle).getVisibility());
        // The card button stays hidden when stripe_cards_enabled is not saved, unlike in the card
        // test.
        assertEquals(View.GONE, screen.findViewById(R.id.bCard).getVisibility());
    }

    @Test
    public void theTransactionsPageListsTheWalletsTransactionsAndReloadsAfterARecharge() {
        openWallet();
        screen.findViewById(R.id.bTransactions).performClick();
        Backend.await(() -> fragment(WalletTransactionFragment.class) != null && fragment(WalletTransactionFragment.class).getView() != null);
        RecyclerView rows = fragment(WalletTransactionFragment.class).requireView().findViewById(R.id.rvTransactions);
        Backend.await(() -> rows.getAdapter().getItemCount() == 1);
        // The same manual layout as in optionsDialog, so the row views exist.
        rows.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        rows.layout(0, 0, 800, 1000);
        View row = rows.getChildAt(0);
        assertEquals("Recharge", ((TextView) row.findViewById(R.id.tvTransactionKind)).getText().toString());
        assertEquals("₹300", ((TextView) row.findViewById(R.id.tvTransactionAmount)).getText().toString());
        // The expected date comes from the same utility, so the check does not depend on the
        // machine's time zone.
        assertEquals(DateOperations.utcToLocalWithTZFallback("2026-11-28 09:15:00"),
                ((TextView) row.findViewById(R.id.tvTransactionDate)).getText().toString());

        // Duplicates the server's first transaction and then signals a recharge directly. The
        // reload must then show two rows.
        JsonObject recharge = wallet().getAsJsonArray("transactions").get(0).getAsJsonObject().deepCopy();
        wallet().getAsJsonArray("transactions").add(recharge);
        screen.onWalletRechargeSuccess();
        Backend.await(() -> rows.getAdapter().getItemCount() == 2);
    }

    @Test
    public void theCardEntryAddsACardUntilOneIsSavedAndThenOpensTheSavedOne() {
        // This preference makes the card button visible.
        Prefs.with(RuntimeEnvironment.getApplication()).save("stripe_cards_enabled", 1);
        openWallet();
        TextView card = screen.findViewById(R.id.bCard);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Add card", card.getText().toString());
        card.performClick();
        Backend.await(() -> fragment(StripeAddCardFragment.class) != null);
        // Returns to the wallet so the card button can be used again.
        screen.getSupportFragmentManager().popBackStackImmediate();

        ArrayList<StripeCardData> saved = new ArrayList<>();
        // One empty card object is enough to switch the label to the saved-card state.
        saved.add(new StripeCardData());
        screen.onCardsUpdated(saved);
        assertEquals("Saved card", card.getText().toString());
        card.performClick();
        Backend.await(() -> fragment(StripeViewCardFragment.class) != null);
    }

    @Test
    public void paymentOptionsListEnabledModesAndAnUnlinkedPaytmLeadsToLinkingIt() {
        openWallet();
        screen.findViewById(R.id.bAddMoney).performClick();
        Dialog dialog = optionsDialog();
        // Two modes are listed. The first is the Paytm row, labelled for adding the wallet because
        // it is not linked, and the amount field is hidden when adding money.
        assertEquals(2, ((RecyclerView) dialog.findViewById(R.id.rvPaymentOptions)).getAdapter().getItemCount());
        assertEquals("Add Paytm wallet", ((TextView) option(dialog, 0).findViewById(R.id.tvPaymentOption)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.etAmount).getVisibility());
        // Tapping the unlinked Paytm row must close the dialog and open the linking page.
        option(dialog, 0).findViewById(R.id.clRoot).performClick();
        assertFalse(dialog.isShowing());
        Backend.await(() -> fragment(AddWalletFragment.class) != null);
    }

    @Test
    public void linkingPaytmWithTheTextedOtpLinksTheWallet() {
        openWallet();
        screen.openAddWalletFragment();
        Backend.await(() -> fragment(AddWalletFragment.class) != null && fragment(AddWalletFragment.class).getView() != null);
        View page = fragment(AddWalletFragment.class).requireView();
        page.findViewById(R.id.bGenerateOtp).performClick();
        // The backend stores the OTP on the wallet. The test reads it from there, standing in for
        // the text message.
        Backend.await(() -> wallet().has("otp"));
        ((EditText) page.findViewById(R.id.etOtp)).setText(wallet().get("otp").getAsString());
        page.findViewById(R.id.bVerifyOtp).performClick();
        // The linking page closes once the OTP is verified.
        Backend.await(() -> fragment(AddWalletFragment.class) == null);
        assertTrue(wallet().get("paytm_linked").getAsBoolean());
    }

    @Test
    public void rechargingALinkedPaytmWalletOpensTheServersPageAndReloadsOnSuccess() {
        // Seeds the wallet as already linked before the screen loads it.
        wallet().addProperty("paytm_linked", true);
        openWallet();
        screen.findViewById(R.id.bAddMoney).performClick();
        optionsDialog().findViewById(R.id.buttonConfirm).performClick();
        Backend.await(() -> fragment(WalletRechargeFragment.class) != null && fragment(WalletRechargeFragment.class).getView() != null);
        View page = fragment(WalletRechargeFragment.class).requireView();
        // The recharge page shows the linked wallet's balance from the backend.
        assertEquals("₹1000", ((TextView) page.findViewById(R.id.tvBalanceValue)).getText().toString());
        // This preset amount leads to 200.0 in the posted form, as checked below.
        page.findViewById(R.id.bAmount2).performClick();
        page.findViewById(R.id.bAddCash).performClick();
        Intent[] web = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda stores it for the
        // assertions that follow.
        Backend.await(() -> (web[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(WalletRechargeWebViewActivity.class.getName(), web[0].getComponent().getClassName());
        // The posted form targets the pay path ending in the session's token.
        assertTrue(web[0].getStringExtra("post_data").contains("action=\"/paytm/wallet/pay/token-1\""));
        assertTrue(web[0].getStringExtra("post_data").contains("value=\"200.0\""));
        // RESULT_OK plays back a paid page, after which the recharge page must close.
        shadowOf(screen).receiveResult(web[0], Activity.RESULT_OK, null);
        Backend.await(() -> fragment(WalletRechargeFragment.class) == null);
    }

    @Test
    public void addingCashAgainAfterAnUnpaidPageOpensOnlyTheNewPage() {
        wallet().addProperty("paytm_linked", true);
        openWallet();
        screen.openWalletRechargeFragment("INR", 1000.0);
        Backend.await(() -> fragment(WalletRechargeFragment.class) != null && fragment(WalletRechargeFragment.class).getView() != null);
        View page = fragment(WalletRechargeFragment.class).requireView();
        page.findViewById(R.id.bAmount1).performClick();
        page.findViewById(R.id.bAddCash).performClick();
        Intent[] web = new Intent[1];
        Backend.await(() -> (web[0] = shadowOf(screen).getNextStartedActivity()) != null);
        // A cancelled result leaves the recharge page open for a second try.
        shadowOf(screen).receiveResult(web[0], Activity.RESULT_CANCELED, null);
        page.findViewById(R.id.bAmount3).performClick();
        page.findViewById(R.id.bAddCash).performClick();
        Backend.await(() -> (web[0] = shadowOf(screen).getNextStartedActivity()) != null);
        // The third preset amount posts 500.0.
        assertTrue(web[0].getStringExtra("post_data").contains("value=\"500.0\""));
        // After the main looper has drained, no further activity may have started, so only the new
        // page was opened and the unpaid one was not reopened.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void unlinkingPaytmAfterConfirmingUnlinksIt() {
        wallet().addProperty("paytm_linked", true);
        openWallet();
        screen.openWalletRechargeFragment("INR", 1000.0);
        Backend.await(() -> fragment(WalletRechargeFragment.class) != null && fragment(WalletRechargeFragment.class).getView() != null);
        View page = fragment(WalletRechargeFragment.class).requireView();
        // The edit icon turns the add-cash button into an unlink button.
        page.findViewById(R.id.ivEdit).performClick();
        assertEquals("Unlink wallet", ((TextView) page.findViewById(R.id.bAddCash)).getText().toString());
        page.findViewById(R.id.bAddCash).performClick();
        // Confirms the unlink question.
        ScheduledRidesActivityTest.alertAnswer();
        Backend.await(() -> !wallet().get("paytm_linked").getAsBoolean());
        Backend.await(() -> fragment(WalletRechargeFragment.class) == null);
    }

    @Test
    public void settlingFromPaytmClearsTheNegativeBalance() {
        wallet().addProperty("paytm_linked", true);
        openWallet();
        screen.findViewById(R.id.bSettle).performClick();
        Dialog dialog = optionsDialog();
        // The settle amount is prefilled with the size of the -150 balance.
        assertEquals("150.0", ((TextView) dialog.findViewById(R.id.etAmount)).getText().toString());
        dialog.findViewById(R.id.buttonConfirm).performClick();
        // Settling from a Paytm balance of 1000 must leave the wallet at ₹0 and Paytm at 850.
        Backend.await(() -> balanceText().equals("₹0"));
        assertEquals(850.0, wallet().get("paytm_balance").getAsDouble(), 0);
        assertEquals(View.GONE, screen.findViewById(R.id.bSettle).getVisibility());
    }

    @Test
    public void settlingByRazorpayThatIsNotPaidShowsTheFailure() {
        openWallet();
        screen.findViewById(R.id.bSettle).performClick();
        Dialog dialog = optionsDialog();
        // Chooses the second option in the dialog before confirming.
        option(dialog, 1).findViewById(R.id.clRoot).performClick();
        dialog.findViewById(R.id.buttonConfirm).performClick();
        assertEquals("Payment cancelled by user", ScheduledRidesActivityTest.alertAnswer());
        // The backend records one order even though it is not paid.
        assertEquals(1, wallet().getAsJsonArray("orders").size());
    }
}
