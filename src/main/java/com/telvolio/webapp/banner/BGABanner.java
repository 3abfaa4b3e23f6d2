/*
 * A FrameLayout that stacks its pages on top of one another, shows one at a time, and slides to
 * the neighbouring page when the user swipes. setViews installs the pages and resets to the first.
 * The touch methods measure each gesture from its down point and call nextPage or previousPage.
 * changePage drives both the old and new page through transform with a ValueAnimator, and
 * transform applies a translation plus the current PageTransformer. On the last page, a tap or a
 * forward swipe calls the OnLastItemTouch listener instead of moving.
 */
package com.telvolio.webapp.banner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.telvolio.webapp.banner.transformer.DefaultPageTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页/图片浏览：一次显示一页，左右滑动切换
 */
public class BGABanner extends FrameLayout {

    /**
     * 触摸最后一页（或在最后一页继续向后滑动）
     */
    public interface OnLastItemTouch {
        void onLastTouch();
    }

    /**
     * 页面切换效果，position：0 为当前页，-1 为左边一页，1 为右边一页
     */
    public interface PageTransformer {
        void transformPage(View page, float position);
    }

    public enum TransitionEffect {
        Default, Rotate
    }

    /**
     * Pages in display order; mCurrentItem indexes into this list.
     */
    private final List<View> mViews = new ArrayList<View>();
    /**
     * Minimum movement in pixels before a drag counts as a swipe.
     */
    private final int mTouchSlop;
    /**
     * Stays within 0 to size-1 once pages exist, because setCurrentItem clamps it and changePage
     * only receives in-range neighbours.
     */
    private int mCurrentItem;
    private OnLastItemTouch mOnLastItemTouch;
    private PageTransformer mPageTransformer = new DefaultPageTransformer();
    private int mPageChangeDuration = 300;
    /**
     * Kept so that setViews and setCurrentItem can cancel a running slide, and changePage can
     * ignore swipes while one runs.
     */
    private ValueAnimator mAnimator;
    private float mDownX;
    private float mDownY;

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLastItemTouch(OnLastItemTouch onLastItemTouch) {
        mOnLastItemTouch = onLastItemTouch;
    }

    public void setTransitionEffect(TransitionEffect effect) {
        switch (effect) {
            case Rotate:
                mPageTransformer = new RotatePageTransformer();
                break;
            default:
                mPageTransformer = new DefaultPageTransformer();
                break;
        }
    }

    public void setPageTransformer(PageTransformer transformer) {
        mPageTransformer = transformer;
    }

    /**
     * 切换一页所用时间（毫秒）
     */
    public void setPageChangeDuration(int duration) {
        mPageChangeDuration = duration;
    }

    public void setViews(List<View> views) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Old pages and any animation are dropped before the new list is added; each page fills
        // the whole layout.
        removeAllViews();
        mViews.clear();
        mViews.addAll(views);
        for (int i = 0; i < mViews.size(); i++) {
            addView(mViews.get(i), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        setCurrentItem(0);
    }

    /**
     * 直接显示某一页（无动画）
     */
    public void setCurrentItem(int item) {
        if (mViews.isEmpty()) {
            return;
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Clamp example: item -2 gives 0, and item 10 with 4 pages gives 3.
        mCurrentItem = Math.max(0, Math.min(item, mViews.size() - 1));
        for (int i = 0; i < mViews.size(); i++) {
            View page = mViews.get(i);
            if (i == mCurrentItem) {
                page.setVisibility(VISIBLE);
                // Position 0 clears the translation and transformer effects left by an earlier
                // slide.
                transform(page, 0);
            } else {
                page.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down point is also recorded here because a child may consume the down event, in
        // which case onTouchEvent never sees it. Returning true on a horizontal move takes the
        // gesture from the child, so the rest reaches onTouchEvent.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 横向滑动由本控件处理
                if (isHorizontalSwipe(ev)) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            // Only the up event decides the page; moves are not tracked, so the page does not
            // follow the finger. A leftward swipe (up x smaller than down x) goes to the next
            // page.
            case MotionEvent.ACTION_UP:
                if (isHorizontalSwipe(ev)) {
                    if (ev.getX() < mDownX) {
                        nextPage();
                    } else {
                        previousPage();
                    }
                } else if (isLastItem()) {
                    lastTouch();
                }
                break;
        }
        // Returning true keeps this view receiving the rest of the gesture, even when the down
        // event hit no child.
        return true;
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        // Example: with a slop of 16, dx 40 and dy 10 count as a swipe, but dx 40 and dy 50 do
        // not, so mostly vertical drags are left alone.
        return dx > mTouchSlop && dx > dy;
    }

    private boolean isLastItem() {
        return !mViews.isEmpty() && mCurrentItem == mViews.size() - 1;
    }

    private void lastTouch() {
        if (mOnLastItemTouch != null) {
            mOnLastItemTouch.onLastTouch();
        }
    }

    private void nextPage() {
        // On the last page, a forward swipe notifies the listener instead of moving. With no
        // pages, neither branch runs.
        if (isLastItem()) {
            lastTouch();
        } else if (mCurrentItem < mViews.size() - 1) {
            changePage(mCurrentItem + 1);
        }
    }

    private void previousPage() {
        if (mCurrentItem > 0) {
            changePage(mCurrentItem - 1);
        }
    }

    /**
     * 动画切换到相邻页
     */
    private void changePage(int item) {
        // A swipe during a running slide is dropped, so mCurrentItem changes only when a slide
        // actually starts.
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        final View from = mViews.get(mCurrentItem);
        final View to = mViews.get(item);
        // Direction 1 means the new page enters from the right. For example, going from 2 to 3
        // starts 'to' one width to the right (position 1) while 'from' moves toward -1.
        final int direction = item > mCurrentItem ? 1 : -1;
        mCurrentItem = item;
        to.setVisibility(VISIBLE);
        transform(to, direction);
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(mPageChangeDuration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // At fraction 0.5 with direction 1, 'from' sits at -0.5 and 'to' at 0.5 widths, so
                // the two pages stay edge to edge.
                float fraction = (Float) animation.getAnimatedValue();
                transform(from, -direction * fraction);
                transform(to, direction * (1 - fraction));
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                from.setVisibility(INVISIBLE);
                transform(to, 0);
            }
        });
        mAnimator.start();
    }

    private void transform(View page, float position) {
        // Position is measured in page widths: translation is position times this layout's width,
        // so -0.5 at width 1080 gives -540 px. The transformer then adds its own effect.
        page.setTranslationX(position * getWidth());
        if (mPageTransformer != null) {
            mPageTransformer.transformPage(page, position);
        }
    }

    /**
     * 旋转切换效果
     */
    private static class RotatePageTransformer implements PageTransformer {
        private static final float MAX_ROTATION = 15f;

        @Override
        public void transformPage(View page, float position) {
            page.setPivotX(page.getWidth() * 0.5f);
            page.setPivotY(page.getHeight());
            // Pages pivot on their bottom centre, and the angle is clamped to ±15 degrees; for
            // example, position 0.5 tilts 7.5 degrees.
            page.setRotation(MAX_ROTATION * Math.max(-1f, Math.min(1f, position)));
        }
    }
}
