/*
 * Builds the login screen and runs its server calls through ApiCommon. On creation it fetches the
 * language list, then fetches the texts for the current language and hands both to
 * LanguageListCallback. A login passes through loginParams for validation, then a confirmation
 * dialog from twoButtonDialog, then sendLogin, which saves the session and has
 * DriverSplashActivity open the home. The registration screen also calls loginParams, which caches
 * the last valid params in lastParams for use once this view is gone. A long press on the title
 * opens a password dialog whose checker can lead to changeServerLinkPopup. newFileIntent and
 * onActivityResult save fileData to a file the user picks.
 */
package product.clicklabs.jugnoo.driver.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.JSONParser;
import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.datastructure.DriverDebugOpenMode;
import product.clicklabs.jugnoo.driver.restring.LocaleFetcherUtil;
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallback;
import product.clicklabs.jugnoo.driver.ui.api.ApiCommon;
import product.clicklabs.jugnoo.driver.ui.api.ApiName;
import product.clicklabs.jugnoo.driver.ui.models.DriverLanguageResponse;
import product.clicklabs.jugnoo.driver.ui.models.DriverLoginResponse;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import product.clicklabs.jugnoo.driver.utils.LocaleHelper;
import product.clicklabs.jugnoo.driver.utils.Utils;

/**
 * The driver's login, shown by the splash: the language list, the phone number (no leading zero),
 * a confirmation before the number is sent, the way to registration, the export of the language
 * file and, behind a long press on the title and a password, the server-link switch.
 */
public class LoginFragment extends Fragment {

	/**
	 * This request code ties the create-document result in onActivityResult to newFileIntent.
	 * Other results are ignored.
	 */
	public static final int REQUEST_CODE_EXPORT_LOCALE = 111;

	public View rootView;
	public Activity parentActivity;
	/**
	 * Whatever this holds when the picker returns is what gets written, encoded as UTF-8. If it is
	 * left empty, the file is empty.
	 */
	public String fileData = "";
	/**
	 * This is the last params that passed validation. It stays null until a valid number has been
	 * entered.
	 */
	private HashMap<String, String> lastParams;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_login, container, false);
		// The register link and sendLogin cast this activity to DriverSplashActivity, so the host
		// must be that activity.
		parentActivity = requireActivity();
		EditText edtPhoneNo = rootView.findViewById(R.id.edtPhoneNo);
		edtPhoneNo.addTextChangedListener(new PhoneNumberWatcher(rootView, this));
		((TextView) rootView.findViewById(R.id.tvCountryCode)).setText(Utils.getCountryCode(parentActivity));
		rootView.findViewById(R.id.btnLogin).setOnClickListener(v -> confirmLogin());
		rootView.findViewById(R.id.tvRegister).setOnClickListener(v -> {
			// The register link moves on only with a valid number. The setup screen reads these
			// params again through loginParams when it registers.
			if (loginParams() != null) {
				((DriverSplashActivity) parentActivity).openDriverSetup();
			}
		});
		rootView.findViewById(R.id.tvExportLocale).setOnClickListener(v -> LocaleFetcherUtil.exportLocale(
				parentActivity, LocaleHelper.getLanguage(parentActivity), new ExportFileCallback(this)));
		rootView.findViewById(R.id.tvLoginTitle).setOnLongClickListener(v -> {
			passwordPopup(DriverDebugOpenMode.DEBUG);
			return true;
		});
		fetchLanguageList();
		return rootView;
	}

	private void fetchLanguageList() {
		new ApiCommon<DriverLanguageResponse>(parentActivity).showLoader(false)
				.execute(new HashMap<>(), ApiName.GET_LANGUAGES, new APICommonCallback<DriverLanguageResponse>() {
					@Override
					public void onSuccess(DriverLanguageResponse response, String message, int flag) {
						fetchTexts(response, flag);
					}

					@Override
					public boolean onError(DriverLanguageResponse response, String message, int flag) {
						return true;
					}

					@Override
					public boolean onFailure(retrofit.RetrofitError error) {
						return true;
					}
				});
	}

	private void fetchTexts(DriverLanguageResponse response, int flag) {
		// A loading dialog is shown before every texts fetch, both the first one and each one
		// after a language change.
		DialogPopup.showLoadingDialog(parentActivity, getString(R.string.progress_wheel_tv_loading));
		LocaleFetcherUtil.fetchLocale(parentActivity, LocaleHelper.getLanguage(parentActivity),
				new LanguageListCallback(this, response, flag));
	}

	/** Shows the languages the server offers, the one in use picked; picking another fetches its texts. */
	public void setLanguageAndLoginUI(final DriverLanguageResponse response, final int flag) {
		// A callback that arrives after the view is gone, or with a flag other than
		// ACTION_COMPLETE, leaves the screen unchanged.
		if (getView() == null || flag != ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
			return;
		}
		Spinner spinner = rootView.findViewById(R.id.spinnerLanguage);
		spinner.setAdapter(new ArrayAdapter<>(parentActivity, android.R.layout.simple_spinner_dropdown_item,
				response.getLanguageList()));
		final String current = LocaleHelper.getLanguage(parentActivity);
		// The old listener is removed first so that it does not react to the selection set in code
		// on the next line.
		spinner.setOnItemSelectedListener(null);
		// A current language missing from the list gives indexOf -1, which Math.max turns into 0.
		// For example, "fr" against ["en", "hi"] selects "en".
		spinner.setSelection(Math.max(0, response.getLanguageList().indexOf(current)), false);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String language = response.getLanguageList().get(position);
				// A selection equal to the language in use does nothing, so the current language
				// being reported as selected does not start another fetch.
				if (!language.equals(LocaleHelper.getLanguage(parentActivity))) {
					LocaleHelper.setLanguage(parentActivity, language);
					fetchTexts(response, flag);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/** The login's params from the screen, or null (and a message) when the number is not valid. */
	HashMap<String, String> loginParams() {
		if (getView() == null) {
			// With no view, the cached lastParams are returned as they are. They are null if no
			// number was ever accepted.
			return lastParams;
		}
		String phoneNo = ((EditText) rootView.findViewById(R.id.edtPhoneNo)).getText().toString().trim();
		String countryCode = ((TextView) rootView.findViewById(R.id.tvCountryCode)).getText().toString().trim();
		if (!Utils.validPhoneNumber(phoneNo)) {
			// An invalid number shows an alert and returns null, and lastParams keeps its earlier
			// value.
			DialogPopup.alertPopup(parentActivity, "", getString(R.string.login_screen_alert_enter_valid_phone));
			return null;
		}
		lastParams = new HashMap<>();
		lastParams.put("phone_no", phoneNo);
		lastParams.put("country_code", countryCode);
		// Callers get a copy, so the setup screen adding user_name or referral_code does not
		// change lastParams.
		return new HashMap<>(lastParams);
	}

	private void confirmLogin() {
		HashMap<String, String> params = loginParams();
		if (params == null) {
			return;
		}
		String firstText = getString(R.string.dialog_ok);
		String secondText = getString(R.string.login_screen_btn_edit);
		Dialog dialog = twoButtonDialog(getString(R.string.login_screen_alert_confirm_number_format,
				params.get("country_code"), params.get("phone_no")), firstText, secondText);
		// Both buttons share one listener, which is given the two labels so it can tell the clicks
		// apart.
		LoginDialogClickListener listener = new LoginDialogClickListener(dialog, this, params, firstText, secondText);
		dialog.findViewById(R.id.btnDialogFirst).setOnClickListener(listener);
		dialog.findViewById(R.id.btnDialogSecond).setOnClickListener(listener);
		dialog.show();
	}

	private Dialog twoButtonDialog(String message, String firstText, String secondText) {
		Dialog dialog = new Dialog(parentActivity);
		dialog.setContentView(R.layout.dialog_login_two_buttons);
		((TextView) dialog.findViewById(R.id.tvDialogMessage)).setText(message);
		((Button) dialog.findViewById(R.id.btnDialogFirst)).setText(firstText);
		((Button) dialog.findViewById(R.id.btnDialogSecond)).setText(secondText);
		return dialog;
	}

	public void editPhoneNumber() {
		if (getView() != null) {
			// This only refocuses the number field and opens the keyboard. The typed number is
			// kept for editing.
			Utils.showSoftKeyboard(parentActivity, rootView.findViewById(R.id.edtPhoneNo));
		}
	}

	public void sendLogin(Map<?, ?> map) {
		sendLogin(map, false);
	}

	/** Logs in (or registers) with the params; a session the server gives opens the driver home. */
	void sendLogin(Map<?, ?> map, boolean register) {
		// Keys and values pass through String.valueOf, so a null value is sent as the text "null".
		HashMap<String, String> params = new HashMap<>();
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			params.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
		}
		// The activity is captured now, so the callback uses it even if the fragment has been
		// detached by the time the response comes back.
		final Activity activity = parentActivity;
		new ApiCommon<DriverLoginResponse>(activity).execute(params,
				register ? ApiName.DRIVER_REGISTER : ApiName.DRIVER_LOGIN, new APICommonCallback<DriverLoginResponse>() {
					@Override
					public void onSuccess(DriverLoginResponse response, String message, int flag) {
						// A session is saved only for ACTION_COMPLETE with user data present. Any
						// other result shows the server's message instead.
						if (flag == ApiResponseFlags.ACTION_COMPLETE.getOrdinal() && response.getUserData() != null) {
							JSONParser.saveSession(activity, response.getAccessToken(), response.getUserData());
							((DriverSplashActivity) activity).openHome();
						} else {
							DialogPopup.alertPopup(activity, "", message);
						}
					}

					@Override
					public boolean onError(DriverLoginResponse response, String message, int flag) {
						return false;
					}
				});
	}

	/** The password popup; in DEBUG mode the debug password leads to the server-link switch. */
	private void passwordPopup(DriverDebugOpenMode mode) {
		final Dialog dialog = twoButtonDialog(getString(R.string.login_screen_tv_enter_password),
				getString(R.string.dialog_ok), getString(R.string.cancel));
		final EditText input = dialog.findViewById(R.id.etDialogInput);
		input.setVisibility(View.VISIBLE);
		// The entered text and the mode go to DebugPasswordChecker. The dialog is dismissed before
		// the check runs.
		final DebugPasswordChecker checker = new DebugPasswordChecker(mode, this);
		dialog.findViewById(R.id.btnDialogFirst).setOnClickListener(v -> {
			dialog.dismiss();
			checker.invoke(input.getText().toString().trim());
		});
		dialog.findViewById(R.id.btnDialogSecond).setOnClickListener(v -> dialog.dismiss());
		dialog.show();
	}

	/** Asks for the driver server's link and saves it; the app's clients then use it. */
	public void changeServerLinkPopup() {
		final Dialog dialog = twoButtonDialog(getString(R.string.login_screen_tv_server_link),
				getString(R.string.dialog_ok), getString(R.string.cancel));
		final EditText input = dialog.findViewById(R.id.etDialogInput);
		input.setVisibility(View.VISIBLE);
		// The field is prefilled with the link in use, so pressing OK without edits saves the same
		// link again.
		input.setText(Data.SERVER_URL);
		final ServerLinkSaver saver = new ServerLinkSaver(this,
				requireActivity().getSharedPreferences("server_link", Context.MODE_PRIVATE));
		dialog.findViewById(R.id.btnDialogFirst).setOnClickListener(v -> {
			dialog.dismiss();
			saver.invoke(input.getText().toString().trim());
		});
		dialog.findViewById(R.id.btnDialogSecond).setOnClickListener(v -> dialog.dismiss());
		dialog.show();
	}

	/** Asks where to save the exported language file; onActivityResult writes fileData there. */
	public void newFileIntent(String fileName) {
		Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("application/json");
		// This is only the suggested name, and the user can change it in the picker.
		intent.putExtra(Intent.EXTRA_TITLE, fileName);
		startActivityForResult(intent, REQUEST_CODE_EXPORT_LOCALE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for this request with a target Uri writes the file. Cancelling
		// or a missing Uri does nothing.
		if (requestCode != REQUEST_CODE_EXPORT_LOCALE || resultCode != Activity.RESULT_OK
				|| data == null || data.getData() == null) {
			return;
		}
		Uri uri = data.getData();
		// try-with-resources closes the stream even when the write throws. Any exception ends in
		// an alert showing its message.
		try (OutputStream out = parentActivity.getContentResolver().openOutputStream(uri)) {
			out.write(fileData.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			DialogPopup.alertPopup(parentActivity, "", e.getMessage());
		}
	}
}
