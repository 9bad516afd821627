/*
 * Room access to the route cache: a Path row in tb_path and its Point rows in tb_point, linked by
 * pathId. A lookup matches engagement, exact pickup and drop coordinates and a minimum timeStamp.
 * The two transactional deletes remove each matching path's points first and the paths after,
 * because the queries do not remove points along with their path.
 */
package product.clicklabs.jugnoo.driver.directions.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import product.clicklabs.jugnoo.driver.directions.room.model.Path
import product.clicklabs.jugnoo.driver.directions.room.model.Point

@Dao
interface DirectionsPathDao {

    /**
     * REPLACE overwrites a row with the same id; a new row has id 0, so Room generates a fresh id
     * for it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPathPoints(points: List<Point>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPath(path: Path)

    /** Deletes the engagement's paths together with their points. */
    @Transaction
    fun deleteAllPath(engagementId: Long) {
        // Points go first, while the path rows still exist to supply their ids.
        for (path in getPath(engagementId)) {
            deletePathPoints(path.id)
        }
        deletePath(engagementId)
    }

    /** Deletes the paths older than [timeStamp] together with their points. */
    @Transaction
    fun deleteOldPaths(timeStamp: Long) {
        for (path in getOldPaths(timeStamp)) {
            deletePathPoints(path.id)
        }
        deletePathsOld(timeStamp)
    }

    @Query("DELETE FROM tb_point WHERE pathId = :pathId")
    fun deletePathPoints(pathId: Long)

    @Query("DELETE FROM tb_path WHERE engagementId = :engagementId")
    fun deletePath(engagementId: Long)

    /**
     * Strict less-than, the same as getOldPaths, so every path deleted here had its points removed
     * first; a path saved exactly at timeStamp is kept.
     */
    @Query("DELETE FROM tb_path WHERE timeStamp < :timeStamp")
    fun deletePathsOld(timeStamp: Long)

    @Query("SELECT * FROM tb_point WHERE pathId = :pathId")
    fun getPathPoints(pathId: Long): List<Point>

    /**
     * Coordinates must match exactly, and only paths saved at or after timeStamp count; with
     * timeStamp 1000, a path saved at 999 is skipped.
     */
    @Query("SELECT * FROM tb_path WHERE engagementId = :engagementId AND pLat = :pLat AND pLng = :pLng AND dLat = :dLat AND dLng = :dLng AND timeStamp >= :timeStamp")
    fun getPath(engagementId: Long, pLat: Double, pLng: Double, dLat: Double, dLng: Double, timeStamp: Long): List<Path>

    @Query("SELECT * FROM tb_path WHERE engagementId = :engagementId")
    fun getPath(engagementId: Long): List<Path>

    @Query("SELECT * FROM tb_path WHERE timeStamp < :timeStamp")
    fun getOldPaths(timeStamp: Long): List<Path>
}
