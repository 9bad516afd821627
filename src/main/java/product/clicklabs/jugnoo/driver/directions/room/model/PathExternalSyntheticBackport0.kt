/*
 * Declares an empty class that holds no state and has no behavior.
 */
package product.clicklabs.jugnoo.driver.directions.room.model

class `Path$$ExternalSyntheticBackport0`
