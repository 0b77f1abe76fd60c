/*
 * Static wrappers that forward permission checks, permission requests and system-service lookups
 * to the given activity, plus a helper that builds a notification channel.
 */
package longer.droid;

import android.app.NotificationChannel;

import org.opencv.android.CameraActivity;

public final class ApiModelHelper {

    public static int checkPermission(CameraActivity cameraActivity, String permission) {
        return cameraActivity.checkSelfPermission(permission);
    }

    /**
     * The int goes through unchanged as the request code reported back with the result.
     */
    public static void requestPermissions(CameraActivity cameraActivity, String[] permissionsArray, int i) {
        cameraActivity.requestPermissions(permissionsArray, i); }

    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static Object getSystemService(LongActivity longActivity, Class clazz) {
        return longActivity.getSystemService(clazz); }
}
