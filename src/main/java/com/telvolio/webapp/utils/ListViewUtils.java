/*
 * Sets a ListView's height to the sum of its measured rows plus the dividers between them, so
 * every row is shown at once; it returns false and changes nothing when no adapter is set.
 */
package com.telvolio.webapp.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 按条目高度设置ListView高度
 */
public class ListViewUtils {

    public static boolean setListViewHeightBasedOnItems(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return false;
        }
        int count = adapter.getCount();
        int totalHeight = 0;
        for (int i = 0; i < count; i++) {
            View item = adapter.getView(i, null, listView);
            // Each row is measured with no width or height limit, so it reports its natural size
            // rather than a size fitted to the list's width.
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        // Dividers sit only between rows: 3 rows with 2px dividers add 2*2 = 4px, and Math.max
        // makes an empty list add 0.
        int dividersHeight = listView.getDividerHeight() * Math.max(count - 1, 0);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            // With no layout params yet, a new set is made at full parent width with the computed
            // height.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight + dividersHeight);
        } else {
            params.height = totalHeight + dividersHeight;
        }
        listView.setLayoutParams(params);
        listView.requestLayout();
        return true;
    }
}
