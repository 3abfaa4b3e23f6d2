// Stand-in for the Android support library's EnvironmentCompat (not served): hands on to the framework's
// Environment.getExternalStorageState(File).
package android.support.v4.os;

import android.os.Environment;

import java.io.File;

public final class EnvironmentCompat {

    private EnvironmentCompat() {
    }

    /**
     * The state of the storage holding the path, e.g. Environment.MEDIA_MOUNTED.
     */
    public static String getStorageState(File path) {
        return Environment.getExternalStorageState(path);
    }
}
