/*
 * Declares an empty class with no fields, methods or behavior.
 */
package product.clicklabs.jugnoo.driver.room.model

class AcceptLatLngExternalSyntheticBackport1
