/*
 * Turns a stream of GPS fixes into a running trip distance. Each fix reaches the listener built in
 * initializeGpsLocationUpdate, which checks device constraints and then filters the fix by speed,
 * acceleration and distance from the last accepted point. Accepted points go to
 * drawLocationChanged, which adds the segment from the previous accepted point through
 * addLatLngPathToDistance. Segments under 200 m are added directly; longer ones are stored and,
 * when online, replaced by a directions route if that route is not much longer. The total, the
 * last accepted point and its time live in this single instance and are mirrored into preferences
 * and the database, with the larger stored total winning on reload; start connects the fetcher,
 * and stop disconnects it and resets the stored state.
 */
package obvalin.metering;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.location.LocationUtils;
import obvalin.metering.datastructure.LatLngPair;
import obvalin.metering.datastructure.VectorData;
import obvalin.metering.interfaces.GPSLocationUpdate;
import obvalin.metering.utils.MapUtils;
import obvalin.utility.Log;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Prefs;
import obvalin.utility.Utils;
import obvalin.utility.apis.ApiCallBack;
import obvalin.utility.apis.DirectionData;
import obvalin.utility.apis.GAPIDirections;

/**
 * A single instance is kept in a static field and handed out by getInstance, so all fixes feed one
 * running total.
 */
public class GpsDistanceCalculator {

    /**
     * Radius in metres: after a fix is marked bad, a later good fix is only accepted once it lies
     * more than this far from that bad fix.
     */
    private static final int BAD_LOCATION_GEOFENCE_RADIUS = 20;

    /**
     * Minimum distance in metres from the last accepted point before a new fix is accepted, so
     * jitter while standing still adds no distance.
     */
    private static final int MIN_DISPLACEMENT = 40;

    /**
     * Used as 200 m for the split between direct and route-based segments, and also as the
     * acceleration above which a fix is marked bad.
     */
    private static final double MAX_DISPLACEMENT_THRESHOLD = 200.0;
    private static final String TAG = GpsDistanceCalculator.class.getSimpleName();
    /**
     * Created once by initializeGpsLocationUpdate and kept statically, so later instances or
     * reconnects reuse the same listener.
     */
    static GPSLocationUpdate gpsLocationUpdate;
    private static GpsDistanceCalculator gpsDistanceCalculator;
    /**
     * Wall-clock time of the last accepted point; reloaded from preferences by getInstance and
     * written back by saveData and stop.
     */
    static long lastGoodLocationTime;
    private Context context;
    /**
     * Running trip distance in metres; -1 is written on start of a new trip and on stop, and
     * saveData reconciles it with the stored copies.
     */
    private double totalDistance;
    /**
     * Last accepted point, the start of the next segment; null after stop, in which case
     * drawLocationChanged falls back to the coordinates in preferences.
     */
    private Location lastSavedLocation;
    private FusedLocationFetcherBackgroundHigh fusedLocationFetcherHighPower;
    /**
     * Fix that was last marked bad; used with BAD_LOCATION_GEOFENCE_RADIUS to decide when
     * filtering may resume.
     */
    private Location lastBadLocation;
    /**
     * Previous raw fix, accepted or not, from which speed and bearing to the next fix are
     * measured.
     */
    private Location lastRawLocation;
    /**
     * Wall-clock time at which lastRawLocation was taken in, used to turn distance into speed.
     */
    private long lastLocationTime;
    /**
     * Segments already counted in the total; updateTotalDistance refuses a pair already in this
     * list, as judged by LatLngPair's equality.
     */
    private ArrayList<LatLngPair> deltaLatLngPairs;
    /**
     * Set once when the instance is built; 30 seconds later checkLocationAge stops rejecting old
     * fixes.
     */
    private long timeOfFirstCacheCheck;


    /**
     * Velocity between the two previous raw fixes, compared with velocityVector2 to get
     * acceleration; null means the next fix skips the acceleration and displacement checks.
     */
    private VectorData velocityVector1;
    private VectorData velocityVector2;
    /**
     * True after a fix moved too fast or accelerated too hard; while set, a good fix must also be
     * outside the geofence around lastBadLocation.
     */
    private boolean isLastLocationBad;

    /**
     * Restores the last accepted point from preferences; with nothing stored the defaults give a
     * location at 0,0 rather than null, which drawLocationChanged treats as having no start point.
     */
    private GpsDistanceCalculator(Context context) {
        Log.e(TAG, "GpsDistanceCalculator constructor");
        this.context = context;
        lastSavedLocation = LocationUtils.getLocationFromLatLng(getSavedLatLngFromSP(context));
        lastBadLocation = null;

        lastLocationTime = 0;
        lastGoodLocationTime = 0;

        deltaLatLngPairs = new ArrayList<>();
        timeOfFirstCacheCheck = System.currentTimeMillis();

        // Destroys any fetcher before creating a new one and the shared listener; the fetcher is
        // not connected here, only by start or a reconnect.
        disconnectGPSListener();
        fusedLocationFetcherHighPower = null;
        initializeGPSForegroundLocationFetcher(context);
        Log.e("GpsDistanceCalculator constructor", "=totalDistance=" + totalDistance);
    }

    /**
     * Each call swaps in the given context and reloads the total and last good time from storage,
     * so values persisted while the instance was idle override the in-memory ones.
     */
    public static GpsDistanceCalculator getInstance(Context context) {
        Log.e(TAG, "getInstance");

        if (gpsDistanceCalculator == null) {
            gpsDistanceCalculator = new GpsDistanceCalculator(context);
        }
        gpsDistanceCalculator.context = context;

        gpsDistanceCalculator.totalDistance = getTotalDistanceFromSP(context);
        lastGoodLocationTime = getLastLocationTimeFromSP(context);

        return gpsDistanceCalculator;
    }

    private static synchronized void saveLatLngToSP(Context context, double lat, double lng) {
        Log.e(TAG, "saveLatLngToSP");
        Prefs.with(context).save("location_lat", lat + "");
        Prefs.with(context).save("location_lng", lng + "");
    }

    /**
     * Reads the two coordinate strings back; when neither has been saved both default to 0, giving
     * 0,0, which callers read as no saved point.
     */
    private static synchronized LatLng getSavedLatLngFromSP(Context context) {
        Log.e(TAG, "getSavedLatLngFromSP");
        return new LatLng(Double.parseDouble(Prefs.with(context).getString("location_lat", "0")), Double.parseDouble(Prefs.with(context).getString("location_lng", "0")));

    }

    private static synchronized void saveTotalDistanceToSP(Context context, double totalDistance) {
        Log.e(TAG, "saveTotalDistanceToSP");
        Prefs.with(context).save("total_distance", totalDistance + "");
        DatabaseMM.getInstance(context).updateTotalDistance(totalDistance);
    }

    /**
     * Returns the larger of the preference copy and the database copy, so a write that reached
     * only one store is not lost; with no preference value the preference side counts as -1.
     */
    private static synchronized double getTotalDistanceFromSP(Context context) {
        Log.e(TAG, "getTotalDistanceFromSP");
        double spDistance = Double.parseDouble(Prefs.with(context).getString("total_distance", "-1"));
        double dbDistance = DatabaseMM.getInstance(context).getTotalDistance();
        if (spDistance >= dbDistance) {
            return spDistance;
        } else {
            return dbDistance;
        }

    }

    /**
     * Stores the time of the last accepted point; the special-case check in the listener reads it
     * back to tell how long ago a point was accepted.
     */
    static synchronized void saveLastLocationTimeToSP(Context context, long time) {
        Log.e(TAG, "saveLastLocationTimeToSP");
        Prefs.with(context).save("location_time", time + "");
    }

    private static synchronized long getLastLocationTimeFromSP(Context context) {
        Log.e(TAG, "getLastLocationTimeFromSP");
        // With no stored value the current time is returned, so a fresh install looks as if a
        // point had just been accepted.
        return Long.parseLong(Prefs.with(context).getString("location_time", System.currentTimeMillis() + ""));

    }

    static synchronized void saveTrackingToSP(Context context, int tracking) {
        Log.e(TAG, "saveTrackingToSP");
        Prefs.with(context).save("tracking", tracking);

    }

    /**
     * If reading the stored flag fails, the flag is overwritten with 0 and tracking counts as off.
     */
    private static synchronized int getTrackingFromSP(Context context) {
        Log.e(TAG, "getTrackingFromSP");
        try {
            return Prefs.with(context).getInt("tracking", 0);
        } catch (Exception e) {
            e.printStackTrace();
            saveTrackingToSP(context, 0);
            return 0;
        }

    }


    /**
     * The integer tracking flag wins when present: 1 means active and any other stored value means
     * inactive. Only when the key is absent are the database state and the older string preference
     * consulted, and an "on" there is copied into the integer flag so later calls take the first
     * path.
     */
    private static synchronized boolean isMeteringStateActive(Context context) {
        Log.e(TAG, "isMeteringStateActive");
        int meteringState = getTrackingFromSP(context);
        if (1 == meteringState)
            return true;
        if (Prefs.with(context).contains("tracking")) {
            return false;
        }
        String dbMeteringState = DatabaseMM.getInstance(context).getMetringState();
        String spMeteringState = Prefs.with(context).getString("meteringstate", "off");

        if ("on".equalsIgnoreCase(dbMeteringState) ||
                "on".equalsIgnoreCase(spMeteringState)) {
            saveTrackingToSP(context, 1);
            return true;
        }
        return false;

    }


    /**
     * A new trip is only begun when metering is not already active; in that case the stored total
     * is reset to -1 and the counter preference to 0, while an active trip keeps its distance
     * across restarts.
     */
    public void start() {
        Log.e(TAG, "start");
        if (!isMeteringStateActive(context)) {
            saveTrackingToSP(context, 1);
            saveTotalDistanceToSP(context, -1);
            Prefs.with(context).save("GpsGsmDistanceCount", 0);
        }
        connectGPSListener(context);
        Log.e("GpsDistanceCalculator start", "=totalDistance=" + totalDistance);
    }

    /**
     * Persists the current point, time and total through saveData; nothing is written when there
     * is no accepted point.
     */
    void saveState() {
        Log.e(TAG, "saveState");
        saveData(context, lastSavedLocation, lastGoodLocationTime);
    }

    /**
     * Clears the stored point to 0,0 so the first fix of the next trip only becomes a start point
     * and adds no distance, resets the total to -1 and turns the tracking flag off.
     */
    public void stop() {
        disconnectGPSListener();

        saveLatLngToSP(context, 0, 0);
        lastSavedLocation = null;
        saveTotalDistanceToSP(context, -1);
        saveLastLocationTimeToSP(context, lastGoodLocationTime);
        saveTrackingToSP(context, 0);

        gpsDistanceCalculator.totalDistance = -1;
        Log.e("stop instance=", "=" + gpsDistanceCalculator);
    }

    /**
     * Reuses an existing fetcher rather than building a second one, then makes sure the shared
     * listener exists.
     */
    private void initializeGPSForegroundLocationFetcher(Context context) {
        Log.e(TAG, "initializeGPSForegroundLocationFetcher");
        if (fusedLocationFetcherHighPower == null) {
            fusedLocationFetcherHighPower = new FusedLocationFetcherBackgroundHigh(context);
        }

        initializeGpsLocationUpdate();
    }


    /**
     * Rejects a fix when the app is in foreground mode, which also stops tracking altogether, when
     * the fix is mocked, when the device clock is not set automatically, or when checkLocationAge
     * finds it stale.
     */
    private boolean checkConstraints(Location location) {
        if (AppManager.getInstance().getLocationMode(context) == Constants.LocationMode.FOREGROUND_MODE) {
            stop();

            return false;
        }
        if (!checkMock(location))
            return false;

        if (!AppManager.getInstance().isTimeAutomatic(context)) {
            return false;
        }
        if (checkLocationAge(location))
            return true;
        return false;
    }

    /**
     * Keeps the mock-location dialog in step with each fix: shown for a mocked fix and dismissed
     * for a real one.
     */
    private boolean checkMock(Location location) {
        boolean isMock = LocationUtils.isMockLocation(context, location);
        if (isMock) {
            AppManager.getInstance().showMockLocationDialog();
            return false;
        } else {
            AppManager.getInstance().dismissMockLocationDialog();
        }
        return true;
    }

    /**
     * Age in milliseconds measured on the monotonic elapsed-realtime clock, so changes to the wall
     * clock do not affect it.
     */
    private long locationAge(Location location) {
        long currentTime = SystemClock.elapsedRealtimeNanos() / 1000000;
        long locationTime = location.getElapsedRealtimeNanos() / 1000000;
        return currentTime - locationTime;
    }

    /**
     * Turns a compass bearing (degrees east of north, -180 to 180 as returned by bearingTo) into
     * an angle counter-clockwise from east, so cos and sin give east and north parts. For example
     * 30 gives 60, 120 gives 330 and -45 gives 135.
     */
    private float convertTo360Form(float bearing) {
        if (bearing == 0) {
            return 0;
        } else if (bearing > 0) {
            if (bearing < 90) {
                return 90 - bearing;
            }
            return 450 - bearing;
        } else {
            return (bearing * (-1)) + 90;
        }
    }

    /**
     * A fix passes if it is at most 30 seconds old, or once 30 seconds have gone by since the
     * instance was built; after that every fix passes this check whatever its age.
     */
    private boolean checkLocationAge(Location location) {
        long locationAge = locationAge(location);
        // 30 Secs AGE
        return  locationAge <= 30 * 1000|| (System.currentTimeMillis() - timeOfFirstCacheCheck) >= (30 * 1000);

    }


    /**
     * Built once; the listener carries all the filtering state of this instance across calls.
     */
    private void initializeGpsLocationUpdate() {
        Log.e(TAG, "initializeFusedLocationUpdate");
        if (gpsLocationUpdate == null) {
            gpsLocationUpdate = new GPSLocationUpdate() {
                @Override
                public void onGPSLocationChanged(Location location) {
                    // The fix is stored and sent over UDP before any constraint check, so rejected
                    // fixes are still recorded and sent.
                    LocationUtils.saveLocation(context, location);
                    sendLocationViaUDP(location);
                    try {
                        if (!checkConstraints(location)) {
                            return;
                        }
                        // Reached only for fixes that passed the constraints.
                        MeteringAlarmReceiver.cancelNotification(context);

                        // The first raw fix only becomes the reference point when its accuracy is
                        // better than 100 m; a worse one is dropped and the next fix is tried as
                        // the first.
                        if (lastRawLocation == null) {
                            if (location.getAccuracy() < 100) {
                                lastRawLocation = location;
                                lastLocationTime = System.currentTimeMillis();
                            }
                        } else {

                            // Speed is split into east and north parts from the distance and
                            // converted bearing since the previous raw fix, so acceleration can be
                            // taken as a vector difference.
                            double bearing = convertTo360Form(lastRawLocation.bearingTo(location));
                            double distance = lastRawLocation.distanceTo(location);
                            // Elapsed time in whole seconds
                            double timeInSecondsToCompare = (System.currentTimeMillis() - lastLocationTime) / 1000;

                            // With under one whole second elapsed or no movement, no velocity is
                            // computed and velocityVector2 keeps its previous value.
                            if (timeInSecondsToCompare > 0 && distance > 0) {
                                double velocityX = distance * Math.cos(Math.toRadians(bearing)) / timeInSecondsToCompare;
                                double velocityY = distance * Math.sin(Math.toRadians(bearing)) / timeInSecondsToCompare;
                                velocityVector2 = new VectorData(velocityX, velocityY);

                                // Example: 120 m in 2 s gives 60 m/s, at or above the 50 m/s limit
                                // for an accurate fix, so the fix is dropped; it is only marked
                                // bad when the speed passes 300 m/s.
                                if (velocityVector2.getMagnitude() >= maxVelocity(location)) {
                                    if (velocityVector2.getMagnitude() > 300) {
                                        isLastLocationBad = true;
                                        lastBadLocation = location;
                                    }
                                } else {
                                    // Without a previous velocity or a saved point there is
                                    // nothing to measure acceleration or displacement against, so
                                    // the fix is accepted straight away.
                                    if (velocityVector1 == null || lastSavedLocation == null) {
                                        drawLocationChanged(location);
                                        isLastLocationBad = false;
                                    } else {
                                        //dv=v2-v1
                                        VectorData deltaVelocityVector = velocityVector2.sub(velocityVector1);
                                        // a=dv/t
                                        double acceleration = deltaVelocityVector.devideBy(timeInSecondsToCompare).getMagnitude();

                                        // Example: going from 10 m/s east to 30 m/s east in 2 s
                                        // gives 10 m/s², above the limit of 9, so the fix is
                                        // dropped; it is only marked bad above 200.
                                        if (acceleration < maxAcceleration(location)) {
                                            // Example: a fix 35 m from the last accepted point is
                                            // skipped, one 45 m away is accepted.
                                            if (lastSavedLocation.distanceTo(location) > MIN_DISPLACEMENT) {
                                                if (isLastLocationBad) {
                                                    // After a bad fix, a good one is only accepted once
                                                    // it is more than 20 m from that bad fix; with no
                                                    // bad fix recorded, nothing is accepted on this path
                                                    // until isLastLocationBad is cleared.
                                                    if (lastBadLocation != null && lastBadLocation.distanceTo(location) > BAD_LOCATION_GEOFENCE_RADIUS) {
                                                        drawLocationChanged(location);
                                                        isLastLocationBad = false;
                                                    }
                                                } else {
                                                    drawLocationChanged(location);
                                                    isLastLocationBad = false;
                                                }
                                            }
                                        } else {
                                            if (acceleration > MAX_DISPLACEMENT_THRESHOLD) {
                                                isLastLocationBad = true;
                                                lastBadLocation = location;
                                            }
                                        }
                                    }

                                }
                            }

                            // Every fix that got this far becomes the new raw reference, accepted
                            // or not, so the next speed is measured from it.
                            lastRawLocation = location;
                            lastLocationTime = System.currentTimeMillis();
                            velocityVector1 = velocityVector2;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // When the last fix was marked bad, no point has been accepted for over 3
                    // seconds, GPS and network are both on, the device is not still and this fix
                    // is accurate to 10 m or better, the previous velocity is dropped so the next
                    // fix under the speed limit is accepted without the acceleration, displacement
                    // and geofence checks.
                    if (isLastLocationBad && System.currentTimeMillis() - getLastLocationTimeFromSP(context) > 3000 &&
                            LocationUtils.isGPSEnabled(context) && LocationUtils.isNetworkEnabled(context) &&
                            !Dependencies.getActivityStillStatus(context) && location.hasAccuracy() && location.getAccuracy() <= 10) {
                        velocityVector1 = null;
                        Log.e(TAG, "Special Case");
                    }

                    logLocationReceive(location);
                }

                @Override
                public void refreshLocationFetchers(Context context) {
                    reconnectGPSHandler();
                }
            };
        }
    }

    /**
     * Speed limit in m/s: 50 when the fix is accurate to under 40 m, 40 otherwise.
     */
    private static float maxVelocity(Location location) {
        if (location.getAccuracy() < 40) {
            return 50;
        } else {
            return 40;
        }
    }

    /**
     * Acceleration limit in m/s², 9 for either accuracy.
     */
    private static float maxAcceleration(Location location) {
        if (location.getAccuracy() < 40) {
            return 9;
        } else {
            return 9;
        }
    }

    /**
     * Sends each fix on its own thread, which keeps network work off the caller's thread; failures
     * are only printed and the socket is closed in every case.
     */
    private void sendLocationViaUDP(final Location location) {
        if (!AppManager.getInstance().isUdpEnable(context)) {
            return;
        }
        new Thread() {

            @Override
            public void run() {
                DatagramSocket ds = null;
                try {
                    JSONObject locationData = new JSONObject();
                    locationData.put("lat", location.getLatitude());
                    locationData.put("lng", location.getLongitude());
                    locationData.put("tm_stmp", System.currentTimeMillis());
                    locationData.put("acc", location.getAccuracy());
                    locationData.put("alt", location.getAltitude());
                    locationData.put("spd", location.getSpeed());
                    locationData.put("mock", LocationUtils.isMockLocation(context, location));
                    locationData.put("gps", LocationUtils.isGPSEnabled(context));
                    locationData.put("net", LocationUtils.isNetworkEnabled(context));
                    locationData.put("bat_lvl", Utils.getBatteryLevel(context));
                    // The location fields are nested under "data" in an outer object that carries
                    // the device type and fleet id.
                    locationData.put("d_acc", 1);


                    JSONObject jObjPacket = new JSONObject();
                    jObjPacket.put("device_type", Dependencies.getDeviceType(context));
                    jObjPacket.put("fleet_id", Dependencies.getFleetId(context));
                    jObjPacket.put("flag", 0);
                    jObjPacket.put("data", locationData);


                    String msg = jObjPacket.toString();

                    //Open a random port to send the package
                    ds = new DatagramSocket();
                    InetAddress ip = InetAddress.getByName("udp.tracking-service.example");
                    int len = msg.length();
                    byte[] buf = msg.getBytes();
                    // Port 8015 on the named host; the packet length is taken from the string
                    // length of the message.
                    DatagramPacket dp = new DatagramPacket(buf, len, ip, 8015);
                    ds.send(dp);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (ds != null) {
                        ds.close();
                    }
                }
            }
        }.start();
    }

    /**
     * Disconnecting first keeps one fix source from being connected twice; after destroy the same
     * fetcher object is reused and connected again.
     */
    private void connectGPSListener(Context context) {
        Log.e(TAG, "connectGPSListener");
        disconnectGPSListener();
        try {
            initializeGPSForegroundLocationFetcher(context);
            fusedLocationFetcherHighPower.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void disconnectGPSListener() {
        Log.e(TAG, "disconnectGPSListener");
        try {
            if (fusedLocationFetcherHighPower != null) {
                fusedLocationFetcherHighPower.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The start point comes from lastSavedLocation or, when that is null, from preferences; when
     * either coordinate of the start point is 0, no distance is added and this fix only becomes
     * the new start point.
     */
    private synchronized void drawLocationChanged(Location location) {
        android.util.Log.e(TAG, "drawLocationChanged");
        try {
            LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            LatLng lastLatLng;
            if (lastSavedLocation != null) {
                lastLatLng = new LatLng(lastSavedLocation.getLatitude(), lastSavedLocation.getLongitude());
            } else {
                lastLatLng = getSavedLatLngFromSP(context);
            }
            if (Utils.compareDouble(lastLatLng.latitude, 0) != 0 &&
                    Utils.compareDouble(lastLatLng.longitude, 0) != 0) {
                // The accepted coordinates are published through LocationUtils before the distance
                // is added.
                LocationUtils.LAST_FILTERED_LAT = location.getLatitude();
                LocationUtils.LAST_FILTERED_LONG = location.getLongitude();
                addLatLngPathToDistance(lastLatLng, currentLatLng, location);
            }
            // The fix becomes the start of the next segment and is persisted even when no distance
            // was added.
            lastSavedLocation = location;
            lastGoodLocationTime = System.currentTimeMillis();
            saveData(context, lastSavedLocation, lastGoodLocationTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disconnects now and reconnects 3 seconds later through a Handler bound to the calling
     * thread's looper, giving the fetcher time to shut down.
     */
    private void reconnectGPSHandler() {
        Log.e(TAG, "reconnectGPSHandler");
        disconnectGPSListener();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                connectGPSListener(context);
            }
        }, 3 * 1000);
    }

    /**
     * Segments under 200 m are added to the total as straight lines and stored with both flags 0,
     * but only when updateTotalDistance accepts them. Longer segments are stored at once with both
     * flags 1 and with no distance added; the distance is settled later by updateGAPIDistance when
     * a directions request can be made.
     */
    private synchronized void addLatLngPathToDistance(LatLng lastLatLng, LatLng currentLatLng, Location currentLocation) {
        Log.e(TAG, "addLatLngPathToDistance");
        try {
            double displacementToCompare = MapUtils.distanceInMeters(lastLatLng, currentLatLng);

            // Reports the new position for the current task before the distance is checked.
            AppManager.getInstance().updateTaskStatus(currentLatLng);

            boolean isMock = LocationUtils.isMockLocation(context, currentLocation);
            boolean isInternet = NetworkUtils.isDeviceOnline(context);
            boolean isGpsEnabled = LocationUtils.isGPSEnabled(context);
            int batteryLevel = Utils.getBatteryLevel(context);
            if (Utils.compareDouble(displacementToCompare, MAX_DISPLACEMENT_THRESHOLD) == -1) {
                boolean isUpdated = updateTotalDistance(lastLatLng, currentLatLng, displacementToCompare);
                if (isUpdated) {
                    DatabaseMM.getInstance(context).insertCurrentPathItem(-1L, lastLatLng.latitude, lastLatLng.longitude,
                            currentLatLng.latitude, currentLatLng.longitude, displacementToCompare,
                            0, 0, System.currentTimeMillis(),
                            isMock ? 1 : 0, lastSavedLocation != null && lastSavedLocation.hasAccuracy() ? lastSavedLocation.getAccuracy() : -1.0F,
                            isGpsEnabled ? 1 : 0, 0.0, lastSavedLocation != null && lastSavedLocation.hasAltitude() ? lastSavedLocation.getAltitude() : -1.0, isInternet ? 1 : 0, batteryLevel, lastSavedLocation != null && lastSavedLocation.hasBearing() ? lastSavedLocation.getBearing() : 0.0F);

                    // After a new row is stored an upload of pending paths is triggered.
                    PathUploadReceiver.retrievePaths(context, false, null);
                    logLocationInsert();

                    logFilteredLatLng(lastLatLng.latitude, lastLatLng.longitude);

                }
            } else {
//                    Google API call
                long lastInsertedRowId = DatabaseMM.getInstance(context).insertCurrentPathItem(-1L, lastLatLng.latitude, lastLatLng.longitude,
                        currentLatLng.latitude, currentLatLng.longitude, displacementToCompare,
                        1, 1, System.currentTimeMillis(),
                        isMock ? 1 : 0, lastSavedLocation != null && lastSavedLocation.hasAccuracy() ? lastSavedLocation.getAccuracy() : -1.0F,
                        isGpsEnabled ? 1 : 0, 0.0, lastSavedLocation != null && lastSavedLocation.hasAltitude() ? lastSavedLocation.getAltitude() : -1.0, isInternet ? 1 : 0, batteryLevel, lastSavedLocation != null && lastSavedLocation.hasBearing() ? lastSavedLocation.getBearing() : 0.0F);
                // When offline no request is made, so the row keeps both flags at 1 and no
                // distance is added for it.
                if (NetworkUtils.isDeviceOnline(context)) {
                    setDirectionTask(lastLatLng, currentLatLng, displacementToCompare, lastInsertedRowId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void logLocationInsert() {
    }

    private void logFilteredLatLng(double lat, double lng) {
    }

    private void logLocationReceive(Location raw_location) {
    }


    /**
     * Requests a route between the two points; a coordinate exactly 0 on either end skips the
     * request. With no usable route, or on failure, only an upload of stored paths is triggered
     * and the row is left as it is.
     */
    private void setDirectionTask(final LatLng origin, final LatLng dest, final double displacementToCompare, final long rowId) {
        if (origin.latitude == 0 || origin.longitude == 0 || dest.latitude == 0 || dest.longitude == 0)
            return;
        GAPIDirections.getInstance().getPathFromDirection(context, origin, dest, new ApiCallBack<DirectionData.Path>() {
            @Override
            public void onDataObtained(DirectionData.Path result) {
                if (result != null && Utils.hasData(result.getPoints())) {
                    updateGAPIDistance(result, displacementToCompare, origin, dest, rowId);
                } else {
                    PathUploadReceiver.retrievePaths(context, false, null);
                }
            }

            @Override
            public void onFailure(String error) {
                AppManager.getInstance().logFirebaseEvent(context, "api_fail_junglemaps_directions");
                PathUploadReceiver.retrievePaths(context, false, null);
            }
        });

    }

    /**
     * A segment is counted only when it is longer than 0 and shorter than 20001 m, has not been
     * counted before, and the total is still below 200001 m. Example: a 150 m segment on a 1000 m
     * total raises it to 1150 and is saved at once.
     */
    private synchronized boolean updateTotalDistance(LatLng origin, LatLng dest, double displacement) {
        Log.e(TAG, "updateTotalDistance");
        if (displacement > 0 && displacement < 20001) {
            LatLngPair pair = new LatLngPair(origin, dest, displacement);
            if (deltaLatLngPairs == null) {
                deltaLatLngPairs = new ArrayList<>();
            }
            if (!deltaLatLngPairs.contains(pair) && this.totalDistance < 200001) {
                totalDistance += displacement;
                deltaLatLngPairs.add(pair);
                lastGoodLocationTime = System.currentTimeMillis();
                saveData(context, lastSavedLocation, lastGoodLocationTime);
                return true;
            }
        }
        return false;
    }

    /**
     * A route is accepted only when it is at most 1.5 times the straight-line distance. Example:
     * 300 m straight allows up to 450 m, so a 400 m route is used while a 500 m route is not. A
     * route distance of 0 becomes Double.MAX_VALUE so it always fails this test.
     */
    private synchronized void updateGAPIDistance(DirectionData.Path result, double displacementToCompare, LatLng origin, LatLng dest, long rowId) {
        Log.e(TAG, "updateGAPIDistance");
        try {
            double distanceOfPath = result.getDistance();
            if (distanceOfPath == 0) {
                distanceOfPath = Double.MAX_VALUE;
            }
            Log.e(TAG, "distanceOfPath:" + distanceOfPath);
            Log.e(TAG, "displacementToCompare:" + displacementToCompare);
            Log.e(TAG, "comaprisoin:" + Utils.compareDouble(distanceOfPath, displacementToCompare * 1.5));
            if (Utils.compareDouble(distanceOfPath, displacementToCompare * 1.5) > 0) {
                // Thrown so the catch below falls back to the straight-line distance.
                throw new Exception();
            }
            boolean isUpdated = updateTotalDistance(origin, dest, distanceOfPath);
            if (isUpdated) {
                // Each pair of neighbouring route points is stored as its own row linked to the
                // original row id, then the original row's flag is cleared.
                List<LatLng> posList = MapUtils.decodeDirectionsPolyline(result.getPoints());
                PolylineOptions linesOptions = new PolylineOptions();
                for (int i = 0; i < posList.size() - 1; i++) {
                    LatLng src = posList.get(i);
                    LatLng destination = posList.get(i + 1);
                    linesOptions.add(new LatLng(src.latitude, src.longitude), new LatLng(destination.latitude, destination.longitude));
                    double distance = (MapUtils.distanceInMeters(src, destination));
                    boolean isInternet = NetworkUtils.isDeviceOnline(context);
                    boolean isGpsEnabled = LocationUtils.isGPSEnabled(context);
                    int batteryLevel = Utils.getBatteryLevel(context);

                    DatabaseMM.getInstance(context).insertCurrentPathItem(rowId, src.latitude, src.longitude, destination.latitude, destination.longitude, distance,
                            0, 0, System.currentTimeMillis(),
                            0, 10,
                            isGpsEnabled ? 1 : 0, 14, 10, isInternet ? 1 : 0, batteryLevel, lastSavedLocation != null && lastSavedLocation.hasBearing() ? lastSavedLocation.getBearing() : 0);

                    logFilteredLatLng(src.latitude, src.longitude);

                }

                // Runs only after every route segment has been stored.
                DatabaseMM.getInstance(context).updateCurrentPathItemSectionIncomplete(rowId, 0);
                PathUploadReceiver.retrievePaths(context, false, null);
                logLocationInsert();

            }
        } catch (Exception e) {
            // Any failure, including a route that is too long, counts the straight-line distance
            // instead and clears both flags of the original row.
            e.printStackTrace();
            boolean isUpdated = updateTotalDistance(origin, dest, displacementToCompare);
            if (isUpdated) {
                DatabaseMM.getInstance(context).updateCurrentPathItemSectionIncompleteAndGooglePath(rowId, 0, 0);
                PathUploadReceiver.retrievePaths(context, false, null);
            }

        }
    }


    /**
     * Does nothing without a point. Otherwise saves the point and time, and makes the memory total
     * and the stored total agree on the larger one: a larger stored total is adopted, otherwise
     * the memory total is written out.
     */
    private void saveData(Context context, Location saveLocation, long saveTime) {
        Log.e(TAG, "saveData");
        if (saveLocation != null) {
            saveLatLngToSP(context, saveLocation.getLatitude(), saveLocation.getLongitude());
            double spDistance = getTotalDistanceFromSP(context);

            if (totalDistance < spDistance) {
                totalDistance = spDistance;
            } else {
                saveTotalDistanceToSP(context, totalDistance);
            }
            saveLastLocationTimeToSP(context, saveTime);

        }
    }

}
