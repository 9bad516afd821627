package product.clicklabs.jugnoo.driver.retrofit.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** One charge (congestion, parking, airport) on a ride. */
class chargesData(@Expose @SerializedName("amount") var pAmount: Double = 0.0)
