package obvalin.utility.apis;

import java.util.ArrayList;
import java.util.List;

/**
 * The maps proxy's directions answer: the paths found, each with its length in metres and its
 * encoded polyline.
 */
public class DirectionData {

    public static class Data {
        private List<Path> paths;

        public List<Path> getPaths() {
            return paths == null ? new ArrayList<Path>() : paths;
        }
    }

    public static class Path {
        private double distance;
        private String points;

        public double getDistance() {
            return distance;
        }

        public String getPoints() {
            return points;
        }
    }
}
