/*
 * Holds one geocoding result that Gson fills from JSON keys such as address_components and
 * formatted_address, and derives display strings from it. Each derived getter walks
 * addressComponents and, for every type it looks for, keeps the longName of the last component
 * carrying that type. A fixed priority then returns the first non-empty value. All getters except
 * pin fall back to splitting formatted_address on commas, mostly through getAddress, and do so
 * only when the component list is empty. Nothing is cached, so every read recomputes from the
 * current field values.
 */
package product.clicklabs.jugnoo.driver.google

import android.text.TextUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Results {
    /**
     * Starts as an empty list. An empty list is the one condition that sends every derived getter
     * except pin to the formatted_address fallback.
     */
    @SerializedName("address_components")
    var addressComponents: MutableList<AddressComponent> = ArrayList<AddressComponent>()

    /**
     * Comma-separated full address. The fallbacks in getAddress, streetNumber and route split this
     * string, so it must be set whenever addressComponents is empty.
     */
    @SerializedName("formatted_address")
    var formatted_address: String? = null

    @SerializedName("place_id")
    val placeId: String? = null

    @SerializedName("types")
    @Expose
    val types: MutableList<String?> = ArrayList<String?>()

    var placeName: String? = null

    // Takes the last four comma-separated parts of the formatted address,
    // repeating the earliest available part when there are fewer than four.
    fun getAddress(): Array<String?> {
        // The pieces are not trimmed, so every part after the first usually keeps its leading
        // space, and callers trim the slot they read. For "A, B, C, D, E" the parts are "A", " B",
        // " C", " D" and " E".
        val address = TextUtils.split(
            formatted_address,
            ","
        )
        // There are four fixed slots. Slot 3 is always the last part, and each lower slot steps
        // one part further back, stopping at the first part. Five parts A to E give [B, C, D, E],
        // so A is dropped. Two parts A and B give [A, A, A, B].
        val addressSplit = arrayOfNulls<String>(4)
        val length = address.size
        addressSplit[3] = address[length - 1]
        // A check of length - n >= 0 means at least n parts exist. Each chain below picks the
        // deepest index that exists.
        if (length - 2 >= 0) {
            addressSplit[2] = address[length - 2]
        } else {
            addressSplit[2] = address[length - 1]
        }

        if (length - 3 >= 0) {
            addressSplit[1] = address[length - 3]
        } else if (length - 2 >= 0) {
            addressSplit[1] = address[length - 2]
        } else {
            addressSplit[1] = address[length - 1]
        }

        if (length - 4 >= 0) {
            addressSplit[0] = address[length - 4]
        } else if (length - 3 >= 0) {
            addressSplit[0] = address[length - 3]
        } else if (length - 2 >= 0) {
            addressSplit[0] = address[length - 2]
        } else {
            addressSplit[0] = address[length - 1]
        }
        // The returned array always has length 4. So a caller's address.size - 3 always reads slot
        // 1, and address.size - 1 always reads slot 3.
        return addressSplit
    }

    /**
     * The result is the first non-empty longName in this order: a sublocality_level_1 component
     * (held in route), then locality (held in neighborhood), then administrative_area_level_2
     * (held in sublocality), then administrative_area_level_1 (held in state).
     */
    val addAddress: String
        get() {
            var city = ""
            var sublocality = ""
            var neighborhood = ""
            var route = ""
            var state = ""
            // A non-empty component list always decides the result here, even when it yields an
            // empty string. formatted_address is read only when the list is empty.
            if (addressComponents.size > 0) {
                val size = addressComponents.size
                for (i in 0..<size) {
                    // The component's types are copied so that contains can test each wanted type.
                    // One component may carry several types and fill several variables in the same
                    // pass.
                    val addressTypes = ArrayList<String?>()
                    val size1 = addressComponents.get(i).types.size
                    for (j in 0..<size1) {
                        addressTypes.add(addressComponents.get(i).types.get(j))
                    }

                    // contains uses exact string matching. A later component with the same type
                    // overwrites an earlier one, so the last match in list order wins.
                    if (addressTypes.contains("sublocality_level_1")) {
                        route = addressComponents.get(i).longName
                    }
                    if (addressTypes.contains("locality")) {
                        neighborhood = addressComponents.get(i).longName
                    }
                    if (addressTypes.contains("administrative_area_level_2")) {
                        sublocality = addressComponents.get(i).longName
                    }
                    if (addressTypes.contains("administrative_area_level_1")) {
                        state = addressComponents.get(i).longName
                    }
                }
                if (!TextUtils.isEmpty(city)) {
                    return city
                } else if (!TextUtils.isEmpty(route)) {
                    return route
                } else if (!TextUtils.isEmpty(neighborhood)) {
                    return neighborhood
                } else if (!TextUtils.isEmpty(sublocality)) {
                    return sublocality
                } else if (!TextUtils.isEmpty(state)) {
                    return state
                } else {
                    return ""
                }
            }
            // The fallback is slot 1 of getAddress, trimmed at both ends of every character up to
            // and including a space. For "A, B, C, D" slot 1 is " B", so the result is "B". For
            // "A, B" it is "A".
            val address = getAddress()
            return address.get(address.size - 3)!!.trim { it <= ' ' }
        }

    /**
     * Prefers a component typed exactly sublocality (held in neighborhood), then locality (held in
     * route), then administrative_area_level_2, then administrative_area_level_1 (held in city).
     * The fallback is the same slot 1 used by addAddress.
     */
    val locality: String
        get() {
            var city = ""
            var sublocality = ""
            var neighborhood = ""
            var route = ""
            var postalCode = ""
            if (addressComponents.size > 0) {
                val size = addressComponents.size
                for (i in 0..<size) {
                    val addressTypes = ArrayList<String?>()
                    val size1 = addressComponents.get(i).types.size
                    for (j in 0..<size1) {
                        addressTypes.add(addressComponents.get(i).types.get(j))
                    }

                    if (addressTypes.contains("locality")) {
                        route = addressComponents.get(i).longName
                    }
                    // This matches only the literal type sublocality, not sublocality_level_1,
                    // which addAddress checks instead.
                    if (addressTypes.contains("sublocality")) {
                        neighborhood = addressComponents.get(i).longName
                    }
                    if (addressTypes.contains("administrative_area_level_2")) {
                        sublocality = addressComponents.get(i).longName
                    }
                    if (addressTypes.contains("administrative_area_level_1")) {
                        city = addressComponents.get(i).longName
                    }
                }
                if (!TextUtils.isEmpty(neighborhood)) {
                    return neighborhood
                } else if (!TextUtils.isEmpty(route)) {
                    return route
                } else if (!TextUtils.isEmpty(sublocality)) {
                    return sublocality
                } else if (!TextUtils.isEmpty(city)) {
                    return city
                } else if (!TextUtils.isEmpty(postalCode)) {
                    return postalCode
                } else {
                    return ""
                }
            }
            val address = getAddress()
            return address.get(address.size - 3)!!.trim { it <= ' ' }
        }

    /**
     * Unlike the other getters, pin has no formatted_address fallback. Both an empty component
     * list and a list with no postal_code component give an empty string.
     */
    val pin: String
        get() {
            var postalCode = ""
            if (addressComponents.size > 0) {
                val size = addressComponents.size
                for (i in 0..<size) {
                    val addressTypes = ArrayList<String?>()
                    val size1 = addressComponents.get(i).types.size
                    for (j in 0..<size1) {
                        addressTypes.add(addressComponents.get(i).types.get(j))
                    }

                    if (addressTypes.contains("postal_code")) {
                        postalCode = addressComponents.get(i).longName
                    }
                }
            }
            return postalCode
        }

    /**
     * The order is locality, then administrative_area_level_2 (held in the variable named
     * sublocality), then sublocality (held in neighborhood). When the component list is empty, the
     * result is slot 1 of getAddress, trimmed.
     */
    val city: String
        get() {
            var city = ""
            var sublocality = ""
            var neighborhood = ""
            if (addressComponents.size > 0) {
                val size = addressComponents.size
                for (i in 0..<size) {
                    val addressTypes = ArrayList<String?>()
                    val size1 = addressComponents.get(i).types.size
                    for (j in 0..<size1) {
                        addressTypes.add(addressComponents.get(i).types.get(j))
                    }

                    if (addressTypes.contains("locality")) {
                        city = addressComponents.get(i).longName
                    }
                    if (addressTypes.contains("sublocality")) {
                        neighborhood = addressComponents.get(i).longName
                    }
                    if (addressTypes.contains("administrative_area_level_2")) {
                        sublocality = addressComponents.get(i).longName
                    }
                }
                if (!TextUtils.isEmpty(city)) {
                    return city
                } else if (!TextUtils.isEmpty(sublocality)) {
                    return sublocality
                } else if (!TextUtils.isEmpty(neighborhood)) {
                    return neighborhood
                } else {
                    return ""
                }
            }
            val address = getAddress()
            city = address.get(address.size - 3)!!.trim { it <= ' ' }
            return city
        }

    /**
     * Returns the last street_number component's longName. If components exist but none has that
     * type, the result is an empty string.
     */
    val streetNumber: String
        get() {
            var streetNumber = ""
            if (addressComponents.size > 0) {
                val size = addressComponents.size
                for (i in 0..<size) {
                    val addressTypes = ArrayList<String?>()
                    val size1 = addressComponents.get(i).types.size
                    for (j in 0..<size1) {
                        addressTypes.add(addressComponents.get(i).types.get(j))
                    }

                    if (addressTypes.contains("street_number")) {
                        streetNumber = addressComponents.get(i).longName
                    }
                }

                if (!TextUtils.isEmpty(streetNumber)) {
                    return "" + streetNumber
                } else {
                    return ""
                }
            }
            // With no components, the result is the first comma part, trimmed: "A, B, C" gives
            // "A".
            streetNumber = "" + TextUtils.split(formatted_address, ",")[0].trim { it <= ' ' }
            return streetNumber
        }

    /**
     * Works like streetNumber but matches the route type. Its fallback is the second comma part,
     * trimmed: "A, B, C" gives "B".
     */
    val route: String
        get() {
            var streetNumber = ""
            if (addressComponents.size > 0) {
                val size = addressComponents.size
                for (i in 0..<size) {
                    val addressTypes = ArrayList<String?>()
                    val size1 = addressComponents.get(i).types.size
                    for (j in 0..<size1) {
                        addressTypes.add(addressComponents.get(i).types.get(j))
                    }

                    if (addressTypes.contains("route")) {
                        streetNumber = addressComponents.get(i).longName
                    }
                }

                if (!TextUtils.isEmpty(streetNumber)) {
                    return "" + streetNumber
                } else {
                    return ""
                }
            }
            streetNumber = "" + TextUtils.split(formatted_address, ",")[1]
                .trim { it <= ' ' }
            return streetNumber
        }

    /**
     * The order is locality, then sublocality, then administrative_area_level_2, and only after
     * those administrative_area_level_1. The empty-list fallback is the same slot 1 used by city,
     * not the state part of the address.
     */
    val state: String
        get() {
            var city = ""
            var sublocality = ""
            var neighborhood = ""
            var state = ""
            if (addressComponents.size > 0) {
                val size = addressComponents.size
                for (i in 0..<size) {
                    val addressTypes = ArrayList<String?>()
                    val size1 = addressComponents.get(i).types.size
                    for (j in 0..<size1) {
                        addressTypes.add(addressComponents.get(i).types.get(j))
                    }

                    if (addressTypes.contains("locality")) {
                        city = addressComponents.get(i).longName
                    }
                    if (addressTypes.contains("sublocality")) {
                        neighborhood = addressComponents.get(i).longName
                    }
                    if (addressTypes.contains("administrative_area_level_2")) {
                        sublocality = addressComponents.get(i).longName
                    }
                    if (addressTypes.contains("administrative_area_level_1")) {
                        state = addressComponents.get(i).longName
                    }
                }
                if (!TextUtils.isEmpty(city)) {
                    return city
                } else if (!TextUtils.isEmpty(neighborhood)) {
                    return neighborhood
                } else if (!TextUtils.isEmpty(sublocality)) {
                    return sublocality
                } else if (!TextUtils.isEmpty(state)) {
                    return state
                } else {
                    return ""
                }
            }
            val address = getAddress()
            city = address.get(address.size - 3)!!.trim { it <= ' ' }
            return city
        }

    /**
     * Prefers the last component typed country. Failing that, it uses the last component typed
     * political.
     */
    val country: String
        get() {
            var country = ""
            var state = ""
            if (addressComponents.size > 0) {
                val size = addressComponents.size
                for (i in 0..<size) {
                    val addressTypes = ArrayList<String?>()
                    val size1 = addressComponents.get(i).types.size
                    for (j in 0..<size1) {
                        addressTypes.add(addressComponents.get(i).types.get(j))
                    }

                    if (addressTypes.contains("country")) {
                        country = addressComponents.get(i).longName
                    }
                    // Every component listing political overwrites state, so this fallback holds
                    // the last political component in list order, whatever else that component is.
                    if (addressTypes.contains("political")) {
                        state = addressComponents.get(i).longName
                    }
                }
                if (!TextUtils.isEmpty(country)) {
                    return country
                } else if (!TextUtils.isEmpty(state)) {
                    return state
                } else {
                    return ""
                }
            }
            // The fallback is slot 3 of getAddress, which is the last comma part, trimmed: "A, B,
            // C" gives "C".
            val address = getAddress()
            country = address.get(address.size - 1)!!.trim { it <= ' ' }
            return country
        }
}
