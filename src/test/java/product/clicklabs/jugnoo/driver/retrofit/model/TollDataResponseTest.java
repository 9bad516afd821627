/*
 * Parses a toll response with Gson and checks that each total sums its own list: 10.5 + 4.5 = 15
 * for congestion and 3 for parking, with an empty airport list and an absent custom-congestion
 * list both giving 0.
 */
package product.clicklabs.jugnoo.driver.retrofit.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class TollDataResponseTest {

    @Test
    public void sumsEachChargeListAndCountsAMissingOneAsZero() {
        TollDataResponse response = new Gson().fromJson("{\"flag\":0,"
                + "\"congestion_data\":[{\"amount\":10.5},{\"amount\":4.5}],"
                + "\"parking_data\":[{\"amount\":3}],\"airport_data\":[]}", TollDataResponse.class);

        assertEquals(15.0, response.getTotalCongestionAmount(), 0);
        assertEquals(3.0, response.getTotalParkingAmount(), 0);
        assertEquals(0.0, response.getTotalAirportAmount(), 0);
        assertEquals(0.0, response.getTotalCustomCongestionAmount(), 0);
    }
}
