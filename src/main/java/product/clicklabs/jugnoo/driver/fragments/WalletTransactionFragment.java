package product.clicklabs.jugnoo.driver.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import product.clicklabs.jugnoo.driver.R;

/** The wallet's transactions; opened from the wallet (fromWallet true). */
public class WalletTransactionFragment extends Fragment {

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
}
