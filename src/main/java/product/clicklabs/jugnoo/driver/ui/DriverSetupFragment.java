/*
 * Collects a new driver's name and referral code and registers through LoginFragment, which must
 * be in the same fragment manager under its simple class name. Its loginParams supplies the phone
 * number and country code, and sendLogin with register set to true makes the call. The referral
 * field is filled from Prefs when the view is created, and again whenever the local broadcast
 * arrives while the view exists.
 */
package product.clicklabs.jugnoo.driver.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.utils.Prefs;
import product.clicklabs.jugnoo.driver.utils.Utils;

/**
 * A new driver's registration, reached from the login. A referral code that arrives by an
 * install link (Prefs "branch_referral_code", announced by ACTION_BRANCH_REFERRAL_CODE) is filled in.
 */
public class DriverSetupFragment extends Fragment {

	public static final String SP_BRANCH_REFERRAL_CODE = "branch_referral_code";
	private ReferralCodeReceiver referralCodeReceiver;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_driver_setup, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setReferralCodeFromBranch();
		referralCodeReceiver = new ReferralCodeReceiver(this);
		LocalBroadcastManager.getInstance(requireContext())
				.registerReceiver(referralCodeReceiver, new IntentFilter("ACTION_BRANCH_REFERRAL_CODE"));
		view.findViewById(R.id.btnRegister).setOnClickListener(v -> register());
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(referralCodeReceiver);
		super.onDestroyView();
	}

	public void setReferralCodeFromBranch() {
		String code = Prefs.with(requireContext()).getString(SP_BRANCH_REFERRAL_CODE, "");
		// An empty stored code leaves the field as it is, so a code the driver typed is not wiped.
		if (!code.isEmpty()) {
			((EditText) requireView().findViewById(R.id.etReferralCode)).setText(code);
		}
	}

	private void register() {
		LoginFragment login = (LoginFragment) getParentFragmentManager()
				.findFragmentByTag(LoginFragment.class.getSimpleName());
		String name = ((EditText) requireView().findViewById(R.id.etDriverName)).getText().toString().trim();
		// If the login fragment is missing or the name is blank, a toast asks for input and
		// nothing is sent.
		if (login == null || name.isEmpty()) {
			Utils.showToast(requireContext(), getString(R.string.alert_please_enter_something));
			return;
		}
		HashMap<String, String> params = login.loginParams();
		// loginParams has already shown its own alert when it returns null.
		if (params == null) {
			return;
		}
		params.put("user_name", name);
		params.put("referral_code",
				((EditText) requireView().findViewById(R.id.etReferralCode)).getText().toString().trim());
		login.sendLogin(params, true);
	}
}
