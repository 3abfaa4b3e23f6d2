// Stand-in for the Android support library's FragmentActivity (not served): a plain Activity whose support
// FragmentManager is a thin wrapper over the framework's one (Glide 3.5.2 and MainActivity use it).
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    private FragmentManager mSupportFragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (mSupportFragmentManager == null) {
            // Unlike the support library, which keeps its own manager, this wraps the framework's,
            // so getFragmentManager() sees these same fragments.
            mSupportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return mSupportFragmentManager;
    }
}
