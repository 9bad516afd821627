/*
 * Checks how Results, parsed by Gson from a Google geocoding result, gives its address parts. It
 * reads them by component type when address_components are present, and splits formatted_address
 * on commas when they are not.
 */
package product.clicklabs.jugnoo.driver.google;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    private static Results parse(String json) {
        return new Gson().fromJson(json, Results.class);
    }

    @Test
    public void picksAddressPartsFromTheComponentsByType() {
        Results results = parse("{\"formatted_address\":\"12, Mall Road, Sector 17, Chandigarh, India\","
                + "\"address_components\":["
                + "{\"long_name\":\"12\",\"types\":[\"street_number\"]},"
                + "{\"long_name\":\"Mall Road\",\"types\":[\"route\"]},"
                + "{\"long_name\":\"Sector 17\",\"types\":[\"sublocality\",\"sublocality_level_1\",\"political\"]},"
                + "{\"long_name\":\"Chandigarh\",\"types\":[\"locality\",\"political\"]},"
                + "{\"long_name\":\"Punjab\",\"types\":[\"administrative_area_level_1\",\"political\"]},"
                + "{\"long_name\":\"India\",\"types\":[\"country\",\"political\"]},"
                + "{\"long_name\":\"160017\",\"types\":[\"postal_code\"]}]}");

        assertEquals("12", results.getStreetNumber());
        assertEquals("Mall Road", results.getRoute());
        // getLocality and getAddAddress both come from the sublocality component, Sector 17, while
        // getCity takes the locality, Chandigarh.
        assertEquals("Sector 17", results.getLocality());
        assertEquals("Chandigarh", results.getCity());
        assertEquals("Sector 17", results.getAddAddress());
        assertEquals("India", results.getCountry());
        assertEquals("160017", results.getPin());
    }

    @Test
    public void fallsBackToTheFormattedAddressWithoutComponents() {
        Results results = parse("{\"formatted_address\":\"12, Mall Road, Sector 17, Chandigarh, India\"}");

        // Splitting on commas gives five parts; getAddress keeps the four after the street number
        // with their leading spaces, while the single getters return them trimmed.
        assertArrayEquals(new String[]{" Mall Road", " Sector 17", " Chandigarh", " India"}, results.getAddress());
        assertEquals("12", results.getStreetNumber());
        assertEquals("Mall Road", results.getRoute());
        // Without components, the city is the third part, Sector 17, not Chandigarh as above, and
        // a missing pin is an empty string.
        assertEquals("Sector 17", results.getCity());
        assertEquals("India", results.getCountry());
        assertEquals("", results.getPin());
        // fewer than four parts repeat the first one
        assertArrayEquals(new String[]{"Chandigarh", "Chandigarh", "Chandigarh", " India"},
                parse("{\"formatted_address\":\"Chandigarh, India\"}").getAddress());
    }
}
