// Stand-in for the Android support library's Fragment (not served): the framework's android.app.Fragment does the
// same work on SDK 35, so this only gives it the support type (kept by the support FragmentManager stand-in).
package android.support.v4.app;

import android.content.Context;
import android.os.Bundle;

public class Fragment extends android.app.Fragment {

    /**
     * Makes a fragment of the named class (which must extend this class) with the given arguments.
     */
    public static Fragment instantiate(Context context, String fname, Bundle args) {
        return (Fragment) android.app.Fragment.instantiate(context, fname, args);
    }
}
