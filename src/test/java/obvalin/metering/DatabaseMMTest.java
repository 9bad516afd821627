/*
 * Checks the metering SQLite store returned by DatabaseMM.getInstance. Path items are inserted
 * through a helper with fixed coordinates and readings. The tests check which items the upload
 * query returns and in what order, how acknowledging changes that, and that metering state and
 * total distance each hold a single value. tearDown closes the shared instance after every test.
 */
package obvalin.metering;

import static org.junit.Assert.assertEquals;



import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import obvalin.metering.datastructure.CurrentPathItem;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DatabaseMMTest {

    private final DatabaseMM db = DatabaseMM.getInstance(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Only the parent id, incomplete flag, google-path flag and accuracy vary. Parent -1 marks a
     * top-level item, and a route piece passes its route's id as parent.
     */
    private long insert(long parent, int incomplete, int googlePath, double accuracy) {
        return db.insertCurrentPathItem(parent, 30.7, 76.7, 30.71, 76.71, 150.5, incomplete, googlePath,
                System.currentTimeMillis(), 0, accuracy, 1, 3.75, 312.4, 1, 80, 45f);
    }

    @Test
    public void uploadListKeepsSegmentsWithTheirRoutePiecesAndStopsAtAnOpenSection() {
        long first = insert(-1, 0, 0, 12.7);
        long route = insert(-1, 0, 1, 5);
        long piece = insert(route, 0, 0, 10);
        // The incomplete item ends the upload list, so neither it nor the plain item inserted
        // after it comes back: three of the five items are returned.
        insert(-1, 1, 1, 5);
        insert(-1, 0, 0, 5);

        ArrayList<CurrentPathItem> items = db.getCurrentPathItemsToUpload();

        assertEquals(3, items.size());
        assertEquals(first, items.get(0).id);
        assertEquals(route, items.get(1).id);
        assertEquals(piece, items.get(2).id);
        assertEquals(12.7, items.get(0).accuracy, 1e-9);
        assertEquals(3.75, items.get(0).speed, 1e-9);
        assertEquals(312.4, items.get(0).altitude, 1e-9);

        // Acknowledging the first item with 1 removes it from the upload list, while the saved
        // list still returns all three.
        db.updateCurrentPathItemAcknowledgedForArray(new ArrayList<>(Arrays.asList(first)), 1);
        assertEquals(2, db.getCurrentPathItemsToUpload().size());
        assertEquals(3, db.getCurrentPathItemsSaved().size());
    }

    @Test
    public void totalDistanceAndMeteringStateKeepOneRow() {
        // A fresh store reads OFF. Repeated updates overwrite instead of adding, so the last value
        // wins: 240.25, not 360.75.
        assertEquals(DatabaseMM.OFF, db.getMetringState());
        db.updateMetringState(DatabaseMM.ON);
        db.updateMetringState(DatabaseMM.ON);
        assertEquals(DatabaseMM.ON, db.getMetringState());

        db.updateTotalDistance(120.5);
        db.updateTotalDistance(240.25);
        assertEquals(240.25, db.getTotalDistance(), 1e-9);
    }
}
