/*
 * Creates the list view in onCreateView, wires it to the single adapter in onViewCreated, and then
 * fills it through fetchTransactions. fetchTransactions asks WalletViewModel for the transactions
 * and hands each list the returned LiveData emits to the adapter. ViewModelProvider(this) gives
 * the same view model for the fragment's whole life.
 */
package product.clicklabs.jugnoo.driver.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.stripe.wallet.adapter.WalletTransactionAdapter;
import product.clicklabs.jugnoo.driver.stripe.wallet.viewmodel.WalletViewModel;

/** The wallet's transactions; opened from the wallet (fromWallet true). */
public class WalletTransactionFragment extends Fragment {

	/**
	 * One adapter for the fragment's life; it outlives each view, so a recreated view reuses it.
	 */
	private final WalletTransactionAdapter adapter = new WalletTransactionAdapter();

	public static WalletTransactionFragment newInstance(boolean fromWallet) {
		WalletTransactionFragment fragment = new WalletTransactionFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("from_wallet", fromWallet);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_wallet_transaction, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		RecyclerView rvTransactions = view.findViewById(R.id.rvTransactions);
		rvTransactions.setLayoutManager(new LinearLayoutManager(getContext()));
		rvTransactions.setAdapter(adapter);
		// Called only after the adapter is attached, so the first emission fills the list on
		// screen.
		fetchTransactions();
	}

	/** Loads the transactions from the server afresh. */
	public void fetchTransactions() {
		// getViewLifecycleOwner throws when no view exists, so call this only between onCreateView
		// and onDestroyView. Each call adds an observer, which is removed when the view is
		// destroyed.
		new ViewModelProvider(this).get(WalletViewModel.class).fetchTransactions(requireActivity())
				.observe(getViewLifecycleOwner(), adapter::setList);
	}
}
