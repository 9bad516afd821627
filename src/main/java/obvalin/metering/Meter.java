/*
 * Turns metering on or off as one step across three pieces: the ON/OFF state in DatabaseMM,
 * MeteringService, and a repeating wake-up alarm that sends broadcasts to MeteringAlarmReceiver.
 * stop also stops the GpsDistanceCalculator singleton directly.
 */
package obvalin.metering;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Starts and stops background distance metering: the metering service that runs the distance
 * calculator, the stored metering state and the alarm that watches for stalled location updates.
 */
public class Meter {

    private static final long ALARM_INTERVAL = 60 * 1000;
    private final Context context;

    public Meter(Context context) {
        // Holding the application context means no activity is kept alive by the service and alarm
        // calls.
        this.context = context.getApplicationContext();
    }

    public void start() {
        DatabaseMM.getInstance(context).updateMetringState(DatabaseMM.ON);
        context.startService(new Intent(context, MeteringService.class));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An inexact alarm, about every minute, that wakes the device. The receiver checks the
        // stored state, so a late alarm after stop does nothing.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, ALARM_INTERVAL, ALARM_INTERVAL, getAlarmIntent());
    }

    public void stop() {
        DatabaseMM.getInstance(context).updateMetringState(DatabaseMM.OFF);
        context.stopService(new Intent(context, MeteringService.class));
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(getAlarmIntent());
        GpsDistanceCalculator.getInstance(context).stop();
    }

    private PendingIntent getAlarmIntent() {
        Intent intent = new Intent(context, MeteringAlarmReceiver.class);
        // The intent and request code are the same each time, so the cancel in stop matches the
        // PendingIntent set in start.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
