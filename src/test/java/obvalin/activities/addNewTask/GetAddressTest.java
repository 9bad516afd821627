/*
 * Opens the address picker with the pickup address type, a starting point and an address text. It
 * checks that the title follows the address type and that picking the shown location returns
 * RESULT_OK with the same address and coordinates.
 */
package obvalin.activities.addNewTask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import obvalin.agent.sdk.R;

/** Picking a pickup address on the map, as the edit screen opens it (request 520) with the task's address. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GetAddressTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theShownPointAndAddressArePicked() {
        // The coordinates go in as two double extras and come back as one LatLng, whose equals
        // compares latitude and longitude.
        Intent intent = new Intent(context, GetAddress.class).putExtra("address_type", "pickup")
                .putExtra("obvalin_latitude", 12.9716).putExtra("obvalin_longitude", 77.5946)
                .putExtra("address", "12 Market Road");
        GetAddress activity = Robolectric.buildActivity(GetAddress.class, intent).setup().get();

        assertEquals(context.getString(R.string.pickup_address), ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // With a point and an address already given, the pick button is expected to be visible
        // straight away.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPickThisLocation).getVisibility());
        activity.findViewById(R.id.btnPickThisLocation).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("12 Market Road", result.getStringExtra("selected_address"));
        assertEquals(new LatLng(12.9716, 77.5946), result.getParcelableExtra("selected_latlng"));
    }
}
