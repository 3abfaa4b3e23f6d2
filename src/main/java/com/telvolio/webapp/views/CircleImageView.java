/*
 * An ImageView that, once switched to circle mode and holding a drawable, clips its drawing to the
 * largest circle centred in the area inside the padding; otherwise it draws normally.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可按圆形显示的图片（左侧菜单头像）
 */
public class CircleImageView extends ImageView {
    private final Path mClipPath = new Path();
    private boolean isCircle;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置是否显示为圆形
     */
    public void setCircleImageView(boolean circle) {
        isCircle = circle;
        // invalidate forces a redraw so the change shows at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isCircle || getDrawable() == null) {
            super.onDraw(canvas);
            return;
        }
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // For 100x80 content the radius is 40, so a wider image loses its sides.
        float radius = Math.min(contentWidth, contentHeight) / 2f;
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        mClipPath.reset();
        mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // save and restoreToCount keep the clip from affecting anything drawn after super.onDraw.
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
