/*
 * Round-trips Filters in two ways. One goes through Dependencies save and get on the application
 * context. The other writes to a Parcel with writeToParcel and reads back with CREATOR.
 */
package obvalin.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import obvalin.appdata.Dependencies;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FiltersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedFiltersComeBackWithANormalisedKeyword() {
        Filters filters = new Filters();
        // Saved with surrounding spaces and a capital letter, the keyword comes back as "pizza":
        // trimmed and lower-cased.
        filters.setKeyword("  Pizza ");
        filters.setHomeTaskStatusList(new ArrayList<>(Arrays.asList("assigned", "started")));
        Dependencies.saveFilters(context, filters);

        Filters saved = Dependencies.getFilters(context);
        assertEquals("pizza", saved.getKeyword());
        assertEquals(Arrays.asList("assigned", "started"), saved.getHomeTaskStatusList());
        // A history list that was never set comes back empty, not null.
        assertTrue(saved.getHistoryTaskStatusList().isEmpty());
    }

    @Test
    public void parcelKeepsHomeAndHistoryListsApart() {
        Filters filters = new Filters();
        filters.setTaskSorting(2);
        filters.setHomeTaskStatusList(new ArrayList<>(Arrays.asList("assigned")));
        filters.setHistoryTaskStatusList(new ArrayList<>(Arrays.asList("failed", "cancelled")));
        Parcel parcel = Parcel.obtain();
        filters.writeToParcel(parcel, 0);
        // The position must be rewound to zero before reading, or createFromParcel would start at
        // the end of the written data.
        parcel.setDataPosition(0);

        // The copy keeps sorting 2 and each status list in its own slot, with order kept ("failed"
        // before "cancelled").
        Filters copy = Filters.CREATOR.createFromParcel(parcel);
        assertEquals(2, copy.getTaskSorting());
        assertEquals(Arrays.asList("assigned"), copy.getHomeTaskStatusList());
        assertEquals(Arrays.asList("failed", "cancelled"), copy.getHistoryTaskStatusList());
    }
}
