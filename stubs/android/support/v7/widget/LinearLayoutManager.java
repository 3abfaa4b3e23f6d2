// Stand-in for the Android support library's LinearLayoutManager (not served): one cell per row, vertically
// (the laying out itself is done by the RecyclerView stand-in).
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
