/*
 * Stores, reads and prunes the rows of tb_accept_latlng, selected by engagement id or by age.
 */
package product.clicklabs.jugnoo.driver.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import product.clicklabs.jugnoo.driver.room.model.AcceptLatLng

@Dao
interface CommonRoomDao {

    /**
     * REPLACE applies only when ids clash. A new row with id 0 gets a fresh id, so one engagement
     * can gather several rows.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAcceptLatLng(acceptLatLng: AcceptLatLng)

    @Query("DELETE FROM tb_accept_latlng WHERE engagementId = :engagementId")
    fun deleteAcceptLatLng(engagementId: Long)

    /**
     * Deletes strictly older rows only: with a cutoff of 1000, a row stamped 999 goes and one
     * stamped 1000 stays.
     */
    @Query("DELETE FROM tb_accept_latlng WHERE timeStamp < :timeStamp")
    fun deleteAcceptLatLngOld(timeStamp: Long)

    @Query("SELECT * FROM tb_accept_latlng WHERE engagementId = :engagementId")
    fun getAcceptLatLng(engagementId: Long): List<AcceptLatLng>
}
