// Stand-in for the Android support library's DialogFragment (not served): the framework's android.app.DialogFragment
// does the same work on SDK 35 (setStyle, STYLE_NO_TITLE, show, dismiss, getContext).
package android.support.v4.app;

public class DialogFragment extends android.app.DialogFragment {
}
