package product.clicklabs.jugnoo.driver.retrofit.model

import com.google.gson.annotations.SerializedName

/** One branding task of the driver: what was branded, when (local time text) and its status. */
class BrandingTaskData(
    @SerializedName("job_id") var jobId: Int = 0,
    @SerializedName("title") var title: String? = null,
    @SerializedName("created_at") var createdAt: String? = null,
    @SerializedName("status") var status: String? = null
)
