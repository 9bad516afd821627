package product.clicklabs.jugnoo.driver.directions.room.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A cached directions route between a pickup and a drop point, with its points in tb_point. */
@Entity(tableName = "tb_path")
data class Path(
    val engagementId: Long,
    @ColumnInfo(name = "pLat") val plat: Double,
    val pLng: Double,
    val dLat: Double,
    val dLng: Double,
    val distance: Double,
    val time: Double,
    val timeStamp: Long
) {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
