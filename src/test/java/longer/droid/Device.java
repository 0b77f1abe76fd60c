/*
 * Sets up the simulated device that the tests and the launcher share. prepare gives the
 * application a fixed ANDROID_ID, an external storage directory and the fine-location permission,
 * and callers run it before they build any activity. fix sends a GPS location through the shadow
 * LocationManager and drains the main looper before it returns. changeRoadData edits the road
 * database in place, and watchdogsAfterPauseAndResume counts the threads that belong to one
 * activity instance.
 */
package longer.droid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The device's part: its ANDROID_ID, the granted location permission, GPS fixes, road data and threads. */
final class Device {

    static Application prepare() {
        Application app = RuntimeEnvironment.getApplication();
        // The fixed ANDROID_ID means every run reads the same device identifier, so anything shown
        // from it can be compared with an exact string.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1e7b2d4a68");
        // Registers an external directory with Robolectric, so the external storage paths that the
        // tests use under Documents resolve to a real folder.
        ShadowEnvironment.addExternalDir("storage");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return app;
    }

    static void fix(double lat, double lon, float speed, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setSpeed(speed);
        // Accuracy is always 5, and the tests read it back as the text "5" in the accuracy field.
        location.setAccuracy(5);
        location.setTime(time);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        // Listeners receive the location on the main looper, so idling it makes the screen update
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void fix(double lat, double lon) {
        // The short form uses a speed of 10 m/s and the current time, so the fix counts as coming
        // from today.
        fix(lat, lon, 10, System.currentTimeMillis());
    }

    /** Runs the statements on the road database that the app copied into place. */
    static void changeRoadData(Context context, String... statements) {
        // The file exists only once an activity has copied it, so call this after building one.
        // The statements then run one at a time in the given order.
        SQLiteDatabase data = SQLiteDatabase.openDatabase(context.getDatabasePath("LongerDat.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        for (String statement : statements) {
            data.execSQL(statement);
        }
        data.close();
    }

    /** The activity's own threads that still run shortly after a pause and resume. */
    static long watchdogsAfterPauseAndResume(ActivityController<? extends Activity> controller) throws InterruptedException {
        // The activity is paused and then resumed. The 500 ms sleep gives any threads started on
        // resume time to begin.
        controller.pause().resume();
        Thread.sleep(500);
        // A thread counts only if its class is nested in the activity's class and its synthetic
        // outer reference this$0 is this exact instance, so threads left by earlier activities are
        // not counted.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getClass().getEnclosingClass() == controller.get().getClass()
                && ReflectionHelpers.getField(thread, "this$0") == controller.get()).count();
    }
}
