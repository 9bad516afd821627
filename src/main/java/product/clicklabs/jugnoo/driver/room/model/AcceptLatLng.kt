package product.clicklabs.jugnoo.driver.room.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Where the driver was when accepting an engagement. */
@Entity(tableName = "tb_accept_latlng")
data class AcceptLatLng(val engagementId: Long, val lat: Double, val lng: Double, val timeStamp: Long) {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
