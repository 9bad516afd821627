package product.clicklabs.jugnoo.driver.retrofit.model

/** One toll on a ride's way; no field of it is read. */
class TollData
