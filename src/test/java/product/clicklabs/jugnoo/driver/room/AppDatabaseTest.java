/*
 * Runs the app's Room database in memory, fresh for each test and closed after it, and checks the
 * directions path cache and the accept-location table through their DAOs. cachePath inserts a path
 * and reads it back by its full key to learn the generated id. It then attaches two points, so a
 * test can seed several paths and check both tables after lookups and deletes.
 */
package product.clicklabs.jugnoo.driver.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import product.clicklabs.jugnoo.driver.directions.room.dao.DirectionsPathDao;
import product.clicklabs.jugnoo.driver.directions.room.model.Path;
import product.clicklabs.jugnoo.driver.directions.room.model.Point;
import product.clicklabs.jugnoo.driver.room.dao.CommonRoomDao;
import product.clicklabs.jugnoo.driver.room.database.AppDatabase;
import product.clicklabs.jugnoo.driver.room.model.AcceptLatLng;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    private AppDatabase db;

    @Before
    public void open() {
        // Main-thread queries are allowed so every DAO call here runs synchronously.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
                .allowMainThreadQueries().build();
    }

    @After
    public void close() {
        db.close();
    }

    private long cachePath(DirectionsPathDao dao, long engagementId, double pLat, long timeStamp) {
        // Only the engagement id, start latitude and timestamp vary between calls; the other path
        // fields are fixed.
        dao.insertPath(new Path(engagementId, pLat, 76.7, 30.8, 76.8, 1200.0, 300.0, timeStamp));
        // Looking up by the same key with the insert timestamp as lower bound returns the new row,
        // which carries its generated id.
        List<Path> paths = dao.getPath(engagementId, pLat, 76.7, 30.8, 76.8, timeStamp);
        long pathId = paths.get(0).getId();
        // Two points, one at the path's start and one at its end coordinates.
        dao.insertPathPoints(Arrays.asList(new Point(pathId, pLat, 76.7), new Point(pathId, 30.8, 76.8)));
        return pathId;
    }

    @Test
    public void cachesAndReadsAPathWithItsPoints() {
        DirectionsPathDao dao = db.directionsPathDao();
        long pathId = cachePath(dao, 7, 30.7, 1000);

        Path path = dao.getPath(7).get(0);
        assertEquals(30.7, path.getPlat(), 0);
        assertEquals(1200.0, path.getDistance(), 0);
        assertEquals(2, dao.getPathPoints(pathId).size());
        // a path older than the lower bound, or at other coordinates, is no hit
        assertTrue(dao.getPath(7, 30.7, 76.7, 30.8, 76.8, 1001).isEmpty());
        assertTrue(dao.getPath(7, 30.71, 76.7, 30.8, 76.8, 0).isEmpty());
    }

    @Test
    public void purgesPathsWithTheirPoints() {
        DirectionsPathDao dao = db.directionsPathDao();
        long oldId = cachePath(dao, 1, 30.1, 100);
        long keptId = cachePath(dao, 2, 30.2, 500);
        long engagementId = cachePath(dao, 3, 30.3, 900);

        // Cutoff 500 drops the path stamped 100 along with its points and keeps the one stamped
        // exactly 500, so only strictly older paths go.
        dao.deleteOldPaths(500);
        assertTrue(dao.getPath(1).isEmpty());
        assertTrue(dao.getPathPoints(oldId).isEmpty());
        assertEquals(1, dao.getPath(2).size());
        assertEquals(2, dao.getPathPoints(keptId).size());

        // Deleting by engagement 3 removes that path and its points while the kept path's points
        // remain.
        dao.deleteAllPath(3);
        assertTrue(dao.getPath(3).isEmpty());
        assertTrue(dao.getPathPoints(engagementId).isEmpty());
        assertEquals(2, dao.getPathPoints(keptId).size());
    }

    @Test
    public void storesReadsAndDeletesAcceptLocations() {
        CommonRoomDao dao = db.commonRoomDao();
        // Two rows for engagement 5 at timestamps 100 and 300, and one for engagement 6 at 300.
        dao.insertAcceptLatLng(new AcceptLatLng(5, 30.7, 76.7, 100));
        dao.insertAcceptLatLng(new AcceptLatLng(5, 30.8, 76.8, 300));
        dao.insertAcceptLatLng(new AcceptLatLng(6, 30.9, 76.9, 300));

        List<AcceptLatLng> read = dao.getAcceptLatLng(5);
        assertEquals(2, read.size());
        AcceptLatLng first = read.get(0);
        // a stored row keeps its id, so inserting it again replaces it
        dao.insertAcceptLatLng(first);
        assertEquals(2, dao.getAcceptLatLng(5).size());

        // Cutoff 300 removes only the row stamped 100; rows at exactly 300 stay, including
        // engagement 6's.
        dao.deleteAcceptLatLngOld(300);
        assertEquals(1, dao.getAcceptLatLng(5).size());
        dao.deleteAcceptLatLng(5);
        assertTrue(dao.getAcceptLatLng(5).isEmpty());
        assertEquals(1, dao.getAcceptLatLng(6).size());
    }
}
