package product.clicklabs.jugnoo.driver.google

import com.google.gson.annotations.SerializedName

/** One part of a geocoding result's address, with its types. */
class AddressComponent {
    @SerializedName("long_name")
    var longName: String = ""

    @SerializedName("types")
    var types: List<String> = ArrayList()
}
