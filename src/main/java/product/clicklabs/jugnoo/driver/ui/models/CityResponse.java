package product.clicklabs.jugnoo.driver.ui.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/** The server's city list; each city is one row of the city picker. */
public class CityResponse {

    /** A city: its id, its name (the row's label) and whether it is chosen. It has no image. */
    public static class City {
        @SerializedName("city_id")
        private int cityId;
        @SerializedName("city_name")
        private String cityName;
        @SerializedName("is_selected")
        private boolean selected;

        public City(int cityId, String cityName, boolean selected) {
            this.cityId = cityId;
            this.cityName = cityName;
            this.selected = selected;
        }

        public int getCityId() {
            return cityId;
        }

        public String getLabel() {
            return cityName;
        }

        public boolean isSelected() {
            return selected;
        }

        /** The row's image (a drawable id), or -1 for none. */
        public int getImage(Context context) {
            return -1;
        }

        public boolean showImage() {
            return false;
        }
    }
}
