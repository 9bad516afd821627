package product.clicklabs.jugnoo.driver.retrofit.model

import com.google.gson.annotations.SerializedName

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse

/** The driver's info tiles: the banners of the home carousel and of the earn-more offer pages. */
class InfoTileResponse(
    @SerializedName("banners") var banners: ArrayList<BannerData> = ArrayList()
) : FeedCommonResponse()
