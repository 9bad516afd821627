package product.clicklabs.jugnoo.driver.retrofit;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/** The driver server's calls whose answer is read as plain text (Retrofit 1, StringConverter). */
public interface StringApiServices {

	@FormUrlEncoded
	@POST("/paytm/wallet/add_money")
	void paytmAddMoney(@FieldMap Map<String, String> params, Callback<String> callback);
}
