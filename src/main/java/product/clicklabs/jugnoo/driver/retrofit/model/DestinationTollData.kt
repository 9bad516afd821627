package product.clicklabs.jugnoo.driver.retrofit.model

/** The toll at a ride's destination; no field of it is read. */
class DestinationTollData
