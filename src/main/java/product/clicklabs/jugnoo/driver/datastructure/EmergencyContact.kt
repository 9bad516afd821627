/*
 * Holds an emergency contact's id, name, phone number and country code.
 */
package product.clicklabs.jugnoo.driver.datastructure

class EmergencyContact {
	var id: Int
	var name = ""
	var phoneNo = ""
	var countryCode = ""

	constructor(id: Int) {
		this.id = id
	}

	constructor(id: Int, name: String, phoneNo: String, countryCode: String) {
		this.id = id
		this.name = name
		this.phoneNo = phoneNo
		this.countryCode = countryCode
	}

	/**
	 * Equality depends only on id; a null or non-contact argument fails the cast and yields false.
	 */
	override fun equals(other: Any?): Boolean {
		return try {
			(other as EmergencyContact).id == this.id
		} catch (e: Exception) {
			e.printStackTrace()
			false
		}
	}
}
