// Stand-in for the Android support library's ActivityCompat (not served): hands on to the Activity's own
// run-time permission calls (API 23+).
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Asks the user; the answer comes to the activity's onRequestPermissionsResult(requestCode, ...).
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
