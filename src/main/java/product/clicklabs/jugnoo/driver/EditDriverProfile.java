/*
 * Lets the driver switch the services of his vehicle on a deep copy of
 * Data.userData.vehicleServices and sends that copy to the server. The adapter shows the same
 * copy, so switches change it directly; setVehicleServicesSaveButtonVisibility compares it with
 * the stored list to show or hide Save. After a successful save, the stored list becomes a fresh
 * copy of the edits and Save hides again.
 */
package product.clicklabs.jugnoo.driver;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.driver.adapters.VehicleServicesAdapter;
import product.clicklabs.jugnoo.driver.retrofit.model.VehicleServices;
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallback;
import product.clicklabs.jugnoo.driver.ui.api.ApiCommon;
import product.clicklabs.jugnoo.driver.ui.api.ApiName;
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse;
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity;
import product.clicklabs.jugnoo.driver.utils.Utils;

/** Profile editing: the services the driver's vehicle offers, saved when one was switched. */
public class EditDriverProfile extends BaseFragmentActivity {

	/** The driver's services as edited here (a copy of Data.userData's until saved). */
	public ArrayList<VehicleServices> vehicleServices;
	private View buttonSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_driver_profile);
		// Working on a copy keeps Data.userData unchanged until the server accepts the edit.
		vehicleServices = copyOf(Data.userData.vehicleServices);
		buttonSave = findViewById(R.id.buttonSaveServices);
		RecyclerView rvServices = findViewById(R.id.rvVehicleServices);
		rvServices.setLayoutManager(new LinearLayoutManager(this));
		rvServices.setAdapter(new VehicleServicesAdapter(this, vehicleServices));
		findViewById(R.id.ivBack).setOnClickListener(v -> finish());
		buttonSave.setOnClickListener(v -> saveVehicleServices());
		setVehicleServicesSaveButtonVisibility();
	}

	private static ArrayList<VehicleServices> copyOf(ArrayList<VehicleServices> services) {
		// A Gson round trip builds new objects rather than sharing references, so switching a
		// service in the copy never touches the original.
		Gson gson = new Gson();
		return gson.fromJson(gson.toJson(services), new TypeToken<ArrayList<VehicleServices>>() { }.getType());
	}

	/** Save shows only while a service differs from what the server has. */
	public void setVehicleServicesSaveButtonVisibility() {
		boolean changed = false;
		// Lists are compared by position, so the copy and the stored list must keep the same order
		// and length; with three services and only the second switched, changed becomes true and
		// Save shows, and switching it back hides Save.
		for (int i = 0; i < vehicleServices.size(); i++) {
			changed |= vehicleServices.get(i).isActive() != Data.userData.vehicleServices.get(i).isActive();
		}
		buttonSave.setVisibility(changed ? View.VISIBLE : View.GONE);
	}

	private void saveVehicleServices() {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		// The whole list is sent as JSON, not just the switched entries.
		params.put("vehicle_services", new Gson().toJson(vehicleServices));
		new ApiCommon<FeedCommonResponse>(this).showLoader(true).putDefaultParams(true)
				.execute(params, ApiName.UPDATE_DRIVER_PROPERTY, new APICommonCallback<FeedCommonResponse>() {
					@Override
					public void onSuccess(FeedCommonResponse response, String message, int flag) {
						// Copied again so later switches on this screen do not also change the
						// stored list.
						Data.userData.vehicleServices = copyOf(vehicleServices);
						setVehicleServicesSaveButtonVisibility();
						Utils.showToast(EditDriverProfile.this, message);
					}

					@Override
					public boolean onError(FeedCommonResponse response, String message, int flag) {
						return false;
					}
				});
	}
}
