// Stand-in for the Android support library's RecyclerView (not served): a ViewGroup that makes one cell (the
// ViewHolder's itemView, a real child view) for every adapter position and lays the cells out in rows of the
// layout manager's span count (1 for LinearLayoutManager). It neither recycles nor scrolls: its lists here are
// short (share platforms, installed browsers).
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RecyclerView extends ViewGroup {
    static final int NO_POSITION = -1;

    private Adapter mAdapter;
    private LayoutManager mLayout;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LayoutManager layout) {
        if (mLayout != null) {
            mLayout.mRecyclerView = null;
        }
        mLayout = layout;
        if (layout != null) {
            // The real RecyclerView throws IllegalArgumentException for a manager already attached
            // to another RecyclerView; here the manager moves over silently.
            layout.mRecyclerView = this;
        }
        requestLayout();
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mRecyclerView = null;
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mRecyclerView = this;
        }
        // Cells are made and bound at once here; the real RecyclerView only requests a layout and
        // binds just the cells it lays out during that pass.
        fillFromAdapter();
    }

    /**
     * Makes and binds a cell for every position of the adapter, in place of the old cells.
     */
    @SuppressWarnings("unchecked")
    void fillFromAdapter() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getItemCount();
        for (int position = 0; position < count; position++) {
            ViewHolder holder = mAdapter.onCreateViewHolder(this, 0);
            holder.mPosition = position;
            addView(holder.itemView);
            mAdapter.onBindViewHolder(holder, position);
        }
    }

    private int spanCount() {
        return mLayout == null ? 1 : mLayout.spanCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int span = spanCount();
        int cellWidth = Math.max(0, (width - getPaddingLeft() - getPaddingRight()) / span);
        int cellSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int freeHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            child.measure(getChildMeasureSpec(cellSpec, lp.leftMargin + lp.rightMargin, lp.width),
                    getChildMeasureSpec(freeHeightSpec, lp.topMargin + lp.bottomMargin, lp.height));
        }
        int height = getPaddingTop() + getPaddingBottom();
        for (int rowStart = 0; rowStart < count; rowStart += span) {
            height += rowHeight(rowStart, span);
        }
        // All rows add to the height, and resolveSize clips it to the bound; the real RecyclerView
        // scrolls taller content, while rows past the bound here lie below the bottom and cannot
        // be reached.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int span = spanCount();
        int cellWidth = Math.max(0, (r - l - getPaddingLeft() - getPaddingRight()) / span);
        int count = getChildCount();
        int top = getPaddingTop();
        for (int rowStart = 0; rowStart < count; rowStart += span) {
            for (int i = rowStart; i < Math.min(rowStart + span, count); i++) {
                View child = getChildAt(i);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int left = getPaddingLeft() + (i - rowStart) * cellWidth + lp.leftMargin;
                int childTop = top + lp.topMargin;
                child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            }
            top += rowHeight(rowStart, span);
        }
    }

    private int rowHeight(int rowStart, int span) {
        int height = 0;
        for (int i = rowStart; i < Math.min(rowStart + span, getChildCount()); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            height = Math.max(height, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        return height;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView mRecyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /**
         * Remakes every cell of the RecyclerView showing this adapter.
         */
        public final void notifyDataSetChanged() {
            if (mRecyclerView != null) {
                mRecyclerView.fillFromAdapter();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getLayoutPosition() {
            return mPosition;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;

        int spanCount() {
            return 1;
        }

        /**
         * The cell showing the adapter position, or null when there is none.
         */
        public View findViewByPosition(int position) {
            if (mRecyclerView == null || position < 0 || position >= mRecyclerView.getChildCount()) {
                return null;
            }
            // Child index equals adapter position because every position has a cell; the real
            // manager gives null for positions it has not laid out.
            return mRecyclerView.getChildAt(position);
        }
    }
}
