// Stand-in for the Android support library's PermissionChecker (not served): the permission check of this
// process, as the framework's Context.checkPermission answers it.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public final class PermissionChecker {

    private PermissionChecker() {
    }

    /**
     * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this app.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
