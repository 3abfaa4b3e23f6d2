// Stand-in for the Android support design library's BottomSheetDialog (not served): a framework Dialog without a
// title whose window sits at the bottom, full width, showing the content inside a FrameLayout with the id
// R.id.design_bottom_sheet (the app's resources declare that id; aapt writes android.support.design.R with it).
package android.support.design.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.R;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class BottomSheetDialog extends Dialog {

    public BottomSheetDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void setContentView(View view) {
        FrameLayout bottomSheet = new FrameLayout(getContext());
        bottomSheet.setId(R.id.design_bottom_sheet);
        TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        bottomSheet.setBackgroundColor(a.getColor(0, Color.WHITE));
        a.recycle();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        bottomSheet.addView(view, lp != null ? new FrameLayout.LayoutParams(lp)
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        super.setContentView(bottomSheet, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
