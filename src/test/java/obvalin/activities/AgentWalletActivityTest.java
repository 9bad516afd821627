/*
 * Checks the agent wallet screen against a local backend server. setUp switches the SDK to manual
 * mode with the server's base URL and saves an access token before any screen is built. The test
 * then waits for both lists to fill and reads their rows.
 */
package obvalin.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.utility.Prefs;
import testsupport.Backend;

/** The wallet screen lists the agent's wallets with the balances and the transactions the server holds. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AgentWalletActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Prefs.with(RuntimeEnvironment.getApplication()).save("obvalin_app_mode", "MANUAL");
        // The base URL is saved with a trailing slash appended to the server's URL; these saves
        // must happen before the activity is built, or it would not see them.
        Prefs.with(RuntimeEnvironment.getApplication()).save("obvalin_app_manual_mode", server.url() + "/");
        Dependencies.saveAccessToken(RuntimeEnvironment.getApplication(), "token-asha");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Width is exact and height at most 5000, so the list measures to its content and lays out
     * each row up to that height. findViewByPosition returns null for a row that was not laid out.
     */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 5000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsWalletBalancesAndTransactionsLatestFirst() {
        AgentWalletActivity activity = Robolectric.buildActivity(AgentWalletActivity.class).setup().get();
        RecyclerView wallets = activity.findViewById(R.id.rvWallets);
        RecyclerView transactions = activity.findViewById(R.id.rvTransactions);
        // The wallets and transactions are awaited together, since each list may fill on its own
        // reply.
        Backend.await(() -> wallets.getAdapter().getItemCount() > 0 && transactions.getAdapter().getItemCount() > 0);

        assertEquals(2, wallets.getAdapter().getItemCount());
        assertEquals("Earnings", text(row(wallets, 0), R.id.tvWalletBalanceLabel));
        // Balances appear as 150.5 and 40.0, while the debit below shows "100.00" with two
        // decimals, so the two lists format amounts differently.
        assertEquals("150.5", text(row(wallets, 0), R.id.tvWalletBalanceValue));
        assertEquals("40.0", text(row(wallets, 1), R.id.tvWalletBalanceValue));

        assertEquals(3, transactions.getAdapter().getItemCount());
        // Row 0 must be order 7002, so transactions are listed newest first.
        View latest = row(transactions, 0);
        assertEquals(activity.getString(R.string.order_id) + " - 7002", text(latest, R.id.tvOrderId));
        View debit = row(transactions, 1);
        // A transaction with no order id shows the "n/a" string after the order label.
        assertEquals(activity.getString(R.string.order_id) + " - " + activity.getString(R.string.n_a), text(debit, R.id.tvOrderId));
        // With no description the value view is hidden, while the remark still shows behind its
        // label.
        assertEquals(View.GONE, debit.findViewById(R.id.tvDescriptionValue).getVisibility());
        assertEquals(activity.getString(R.string.remark) + ": Fuel advance", text(debit, R.id.tvRemarksValue));
        // The debit label is uppercased and joined to the amount with " - ".
        assertEquals(activity.getString(R.string.debit).toUpperCase() + " - 100.00", text(debit, R.id.tvWalletValue));
    }
}
