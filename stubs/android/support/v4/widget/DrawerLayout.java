// Stand-in for the Android support library's DrawerLayout (not served): a FrameLayout whose children with a
// horizontal android:layout_gravity (start/left, end/right) are drawers over the content child. A closed drawer is
// INVISIBLE (still measured and laid out), an open one VISIBLE, with the scrim colour over the content.
// openDrawer/closeDrawers act at once and tell the DrawerListener what the real one tells when it settles
// (settling, slide offset 1 or 0, opened or closed, idle). Lock modes govern the user's touch only: when unlocked
// a drag from the left edge opens the left drawer; a tap beside an open drawer closes it unless locked open.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

public class DrawerLayout extends FrameLayout {
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;

    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;
    public static final int LOCK_MODE_LOCKED_OPEN = 2;

    private static final int DEFAULT_SCRIM_COLOR = 0x99000000;
    private static final int EDGE_SIZE_DIP = 20;

    private final Set<View> mOpenDrawers = new HashSet<View>();
    private final int mEdgeSize;
    private final int mTouchSlop;
    private DrawerListener mListener;
    private int mLockMode = LOCK_MODE_UNLOCKED;
    private int mScrimColor = DEFAULT_SCRIM_COLOR;
    private float mDownX;
    private boolean mEdgeDown;
    private boolean mScrimDown;

    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mEdgeSize = (int) (EDGE_SIZE_DIP * getResources().getDisplayMetrics().density + 0.5f);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    public void setDrawerListener(DrawerListener listener) {
        mListener = listener;
    }

    public void setScrimColor(int color) {
        mScrimColor = color;
        invalidate();
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED closes the drawers, LOCK_MODE_LOCKED_OPEN opens them; both stop the user's touch
     * from moving them. The program can still open and close them.
     */
    public void setDrawerLockMode(int lockMode) {
        mLockMode = lockMode;
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
            closeDrawers();
        } else if (lockMode == LOCK_MODE_LOCKED_OPEN) {
            for (int i = 0; i < getChildCount(); i++) {
                if (drawerGravity(getChildAt(i)) != 0) {
                    moveDrawer(getChildAt(i), true);
                }
            }
        }
    }

    public void openDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
        }
        moveDrawer(drawer, true);
    }

    public void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            if (drawerGravity(getChildAt(i)) != 0) {
                moveDrawer(getChildAt(i), false);
            }
        }
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && mOpenDrawers.contains(drawer);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (drawerGravity(child) != 0 && !mOpenDrawers.contains(child)) {
            child.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        mOpenDrawers.remove(child);
    }

    /**
     * Gravity.LEFT or Gravity.RIGHT for a drawer child (start/end resolved by layout direction), else 0.
     */
    private int drawerGravity(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (!(lp instanceof FrameLayout.LayoutParams)) {
            return 0;
        }
        int gravity = ((FrameLayout.LayoutParams) lp).gravity;
        if (gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
            return 0;
        }
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return horizontal == Gravity.LEFT || horizontal == Gravity.RIGHT ? horizontal : 0;
    }

    private View findDrawer(int gravity) {
        int wanted = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            if (drawerGravity(getChildAt(i)) == wanted) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private void moveDrawer(View drawer, boolean open) {
        if (mOpenDrawers.contains(drawer) == open) {
            return;
        }
        if (mListener != null) {
            mListener.onDrawerStateChanged(STATE_SETTLING);
        }
        if (open) {
            mOpenDrawers.add(drawer);
        } else {
            mOpenDrawers.remove(drawer);
        }
        drawer.setVisibility(open ? VISIBLE : INVISIBLE);
        invalidate();
        if (mListener != null) {
            mListener.onDrawerSlide(drawer, open ? 1f : 0f);
            if (open) {
                mListener.onDrawerOpened(drawer);
            } else {
                mListener.onDrawerClosed(drawer);
            }
            mListener.onDrawerStateChanged(STATE_IDLE);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        if (drawerGravity(child) == 0 && !mOpenDrawers.isEmpty() && (mScrimColor >>> 24) != 0) {
            canvas.drawColor(mScrimColor);
        }
        return more;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return watchTouch(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return watchTouch(ev) || mEdgeDown || mScrimDown;
    }

    /**
     * Follows a gesture; true when the layout takes it (edge drag that opens, tap beside an open drawer).
     */
    private boolean watchTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mScrimDown = !mOpenDrawers.isEmpty() && mLockMode != LOCK_MODE_LOCKED_OPEN && !onOpenDrawer(ev.getX());
                mEdgeDown = mOpenDrawers.isEmpty() && mLockMode == LOCK_MODE_UNLOCKED && ev.getX() <= mEdgeSize
                        && findDrawer(Gravity.LEFT) != null;
                return mScrimDown;
            case MotionEvent.ACTION_MOVE:
                if (mEdgeDown && ev.getX() - mDownX > mTouchSlop) {
                    mEdgeDown = false;
                    moveDrawer(findDrawer(Gravity.LEFT), true);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                mEdgeDown = false;
                if (mScrimDown) {
                    mScrimDown = false;
                    closeDrawers();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                mEdgeDown = false;
                mScrimDown = false;
                return false;
            default:
                return false;
        }
    }

    private boolean onOpenDrawer(float x) {
        for (View drawer : mOpenDrawers) {
            if (x >= drawer.getLeft() && x < drawer.getRight()) {
                return true;
            }
        }
        return false;
    }
}
