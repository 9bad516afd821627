package product.clicklabs.jugnoo.driver.directions.room.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One point of a cached [Path]. */
@Entity(tableName = "tb_point")
data class Point(val pathId: Long, val lat: Double, val lng: Double) {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
