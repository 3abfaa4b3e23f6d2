// Stand-in for the Android support library's FragmentManager (not served): a thin wrapper over the framework's
// android.app.FragmentManager of the activity, taking and handing back the support Fragment type.
package android.support.v4.app;

public class FragmentManager {
    private final android.app.FragmentManager mManager;

    FragmentManager(android.app.FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(mManager.beginTransaction());
    }

    /**
     * The support fragment added under this tag, or null (also when the tag names a framework-only fragment).
     */
    public Fragment findFragmentByTag(String tag) {
        android.app.Fragment fragment = mManager.findFragmentByTag(tag);
        return fragment instanceof Fragment ? (Fragment) fragment : null;
    }

    public boolean executePendingTransactions() {
        return mManager.executePendingTransactions();
    }
}
