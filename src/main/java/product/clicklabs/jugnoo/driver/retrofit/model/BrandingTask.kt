/*
 * Maps the branding page answer. The flag and message come from FeedCommonResponse, and
 * branding_data nests the two benefit amounts, their texts and the list of tasks.
 */
package product.clicklabs.jugnoo.driver.retrofit.model

import com.google.gson.annotations.SerializedName

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse

/** One page of the driver's branding tasks, with what branding pays him. */
class BrandingTask(
    @SerializedName("branding_data") var brandingData: BrandingData = BrandingData()
) : FeedCommonResponse() {

    /**
     * Every parameter has a default, so Kotlin also emits a no-argument constructor. A key missing
     * from the JSON therefore keeps 0.0, an empty string or an empty list rather than null.
     */
    class BrandingData(
        @SerializedName("self_brand_benefit_amt") var selfBrandBenefitAmt: Double = 0.0,
        @SerializedName("self_brand_benefit_txt") var selfBrandBenefitTxt: String = "",
        @SerializedName("benefit_amt") var benefitAmt: Double = 0.0,
        @SerializedName("benefit_txt") var benefitTxt: String = "",
        @SerializedName("tasks") var brandingTaskData: ArrayList<BrandingTaskData> = ArrayList()
    )
}
