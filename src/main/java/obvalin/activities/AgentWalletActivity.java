/*
 * Builds two vertical lists on empty adapters, then sends two independent requests that share one
 * access-token params map. Each success replaces one adapter's data with the array the response
 * decodes into. The two calls are not ordered against each other, so either list may fill first. A
 * failure leaves its list empty, since both failure callbacks do nothing.
 */
package obvalin.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import obvalin.adapter.TransactionAdapter;
import obvalin.adapter.WalletAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.model.Transaction;
import obvalin.model.Wallet;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;

/**
 * The agent's wallet, opened from the home side menu: the wallets with their balances, then the
 * transactions, both from the server.
 */
public class AgentWalletActivity extends AppCompatActivity {

    private WalletAdapter walletAdapter;
    private TransactionAdapter transactionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_agent_wallet);
        // Adapters start on empty mutable lists so the recycler views can be attached before any
        // data arrives, and the fields keep them reachable from the callbacks.
        walletAdapter = new WalletAdapter(this, new ArrayList<Wallet>());
        transactionAdapter = new TransactionAdapter(this, new ArrayList<Transaction>());
        RecyclerView rvWallets = findViewById(R.id.rvWallets);
        rvWallets.setLayoutManager(new LinearLayoutManager(this));
        rvWallets.setAdapter(walletAdapter);
        RecyclerView rvTransactions = findViewById(R.id.rvTransactions);
        rvTransactions.setLayoutManager(new LinearLayoutManager(this));
        rvTransactions.setAdapter(transactionAdapter);

        // One params map serves both requests and holds only the access token.
        CommonParams params = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(this)).build();
        // The two ResponseResolver instances differ only in their second constructor flag, true
        // here and false for transactions; what that flag does is decided inside ResponseResolver.
        RestClient.getApiInterface(this).getWallets(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // The decoded array is wrapped in a fresh ArrayList because Arrays.asList returns
                // a fixed-size view, so the adapter gets a list it can resize.
                walletAdapter.refreshAdapterDataSet(new ArrayList<>(Arrays.asList(commonResponse.toResponseModel(Wallet[].class))));
            }

            @Override
            public void failure(APIError error) {
            }
        });
        RestClient.getApiInterface(this).getWalletTransactions(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                transactionAdapter.refreshAdapterDataSet(new ArrayList<>(Arrays.asList(commonResponse.toResponseModel(Transaction[].class))));
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }
}
