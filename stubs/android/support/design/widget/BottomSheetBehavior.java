// Stand-in for the Android support design library's BottomSheetBehavior (not served): moves a bottom sheet view
// between states. The BottomSheetDialog stand-in always lays its sheet out whole, so STATE_EXPANDED means the sheet
// view is shown.
package android.support.design.widget;

import android.view.View;

public class BottomSheetBehavior {
    public static final int STATE_EXPANDED = 3;

    private final View mView;

    private BottomSheetBehavior(View view) {
        mView = view;
    }

    public static BottomSheetBehavior from(View view) {
        return new BottomSheetBehavior(view);
    }

    public void setState(int state) {
        if (state == STATE_EXPANDED) {
            mView.setVisibility(View.VISIBLE);
        }
    }
}
