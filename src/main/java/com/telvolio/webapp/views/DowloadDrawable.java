/*
 * Draws a circular download indicator: a thin full ring, a thicker progress arc starting at 270
 * degrees, and a status icon centred in the middle. Progress comes in through setProgress or
 * setProgressAngle, which set the arc sweep. The state methods (ok, pause, waiting, farils) switch
 * the icon. Each state change clears the cached bitmap, and draw then decodes the icon for the
 * current state on its next pass. onBoundsChange must run before draw, because it creates the
 * rectangles that draw uses.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.telvolio.kiujimw.R;

public class DowloadDrawable extends Drawable {

	private final float DEF_PROGRESS_WIDTH=4.0f;
	private final float DEF_CIRCALE_WIDTH=1.0f;
	/** 画圆形弧度画笔 **/
	private Paint mCircalPaint;
	/** 画表示当前进度的弧度画笔 **/
	private Paint mArcPaint;
	/** 曲线的宽度 **/
	private float mProgressWidth = DEF_PROGRESS_WIDTH;
	/** 绘制弧度的矩形边界 **/
	private RectF mArcRectF;

	private Rect mBounds;

	/** 默认开始的角度 **/
	private float startAngle = 270;
	/** 当前弧度 **/
	private float swipeAngle = startAngle;
	/**
	 * Degrees per progress unit, worked out in the constructor as 360 / 100 = 3.6.
	 */
	private float angleScale;
	/** 最大的值 **/
	private int maxValues = 100;
	
	/**
	 * State codes that getCurrentBitmap maps to the mipmap icons declared below.
	 */
	public final static int downloading_state = 1;
	public final static int pause_state = 2;
	public final static int finish_state = 3;
	public final static int waiting_state = 4;
	public final static int farils_state = 5;
	
	private int downloadId= R.mipmap.downloading;
	private int pause = R.mipmap.download_pause;
	private int finish = R.mipmap.finish;
	private int waiting=R.mipmap.waiting;
	private int farils=R.mipmap.failure;

	private int currentState=downloading_state;
	
	/** 开始画图的左上角的Bitemap X轴坐标 **/
	private int statuStartX;
	/** 开始画图的左上角的Bitemap Y轴坐标 **/
	private int statuStartY;
	private Context context;
	/** 当前状态图标 **/
	private Bitmap mStatuBitmap;

	public DowloadDrawable( Context context) {
		this.context = context;
		mCircalPaint = new Paint();
		mCircalPaint.setAntiAlias(true);
		mCircalPaint.setStyle(Paint.Style.STROKE);
		mCircalPaint
				.setColor(ContextCompat.getColor(context, R.color.circle_color));
		mCircalPaint.setStrokeCap(Paint.Cap.ROUND);
		mCircalPaint.setStrokeWidth(DEF_CIRCALE_WIDTH);
		mArcPaint = new Paint();
		mArcPaint.setAntiAlias(true);
		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint
				.setColor(ContextCompat.getColor(context, R.color.progress_color));
		mArcPaint.setStrokeCap(Paint.Cap.ROUND);
		mArcPaint.setStrokeWidth(mProgressWidth);
		angleScale = 360f / maxValues;
	}

	public void setProgress(int progress) {
		// Progress is converted to a sweep in degrees, for example 50 * 3.6 = 180, which draws
		// half the ring.
		swipeAngle =angleScale* progress;
		setProgressAngle(swipeAngle);
	}

	public void setStatuBitmap(@NonNull Resources resources,
			int statuId) {
		// Decodes the resource and then goes through the Bitmap overload, so the icon is recentred
		// and redrawn.
		mStatuBitmap = BitmapFactory.decodeResource(resources, statuId);
		setStatuBitmap(mStatuBitmap);
	}
	
	public void setStatuBitmap( Bitmap statuBitmap) {
		if (statuBitmap != null) {
			mStatuBitmap = statuBitmap;
			calcuBitmapCentor();
			invalidateSelf();
		}
	}

	/** 计算Bitmap的开始点 **/
	private void calcuBitmapCentor() {
		if (mStatuBitmap != null) {
			int statuWidth = mStatuBitmap.getWidth();
			int statuHeigth = mStatuBitmap.getHeight();
			if (mArcRectF != null) {
				// Centres the icon on half of the arc rectangle's right and bottom edges; for
				// example, with bounds of 100, right is 97, and a 40 px icon gets x = (int)(48.5 -
				// 20) = 28.
				statuStartX = (int) ((mArcRectF.right / 2) - (statuWidth / 2));
				statuStartY = (int) ((mArcRectF.bottom / 2) - (statuHeigth / 2));
			}
		}
	}

	/**
	 * 设置当前进度
	 * 
	 * @param angle
	 *            扇形的角度
	 */
	public void setProgressAngle(float angle) {
		// Any angle above 361 is clamped to a full circle (3.6 * 100 = 360); smaller values,
		// negatives included, are used as given.
		if (angle > 360 + 1) {
			swipeAngle = angleScale * maxValues;
			invalidateSelf();
			return;
		}
		swipeAngle = angle;
		invalidateSelf();
	}

	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		int minBounds = 0;
		if (bounds != null) {
			minBounds = Math.min(bounds.right, bounds.bottom);
		}
		// Keeps the square side as the smaller of right and bottom, so the ring stays circular
		// inside a non-square area.
		mBounds = new Rect(bounds.left, bounds.top, minBounds, minBounds);
		int diff = 3;
		// Insets the arc by 3 px on each side so the 4 px progress stroke is not clipped at the
		// edges.
		mArcRectF = new RectF(diff, diff, minBounds - diff, minBounds - diff);

	}

	public void draw( Canvas canvas) {
		canvas.drawCircle(mBounds.centerX(), mBounds.centerY(),
				(mBounds.width() / 2) - 0.5f, mCircalPaint);
		canvas.drawArc(mArcRectF, startAngle, swipeAngle, false, mArcPaint);
		
		// Decodes the icon lazily; a bitmap set through setStatuBitmap stays in use until a state
		// change clears it.
		if (mStatuBitmap == null) {
			mStatuBitmap=getCurrentBitmap(currentState);
		}

		calcuBitmapCentor();
		if (mStatuBitmap != null) {
			canvas.drawBitmap(mStatuBitmap, statuStartX, statuStartY, null);
		}
	}
	
	private Bitmap getCurrentBitmap(int state){
		int mDwResId=0;
		switch (state) {
		case downloading_state:
			mDwResId=downloadId;
			break;
		case pause_state:
			mDwResId=pause;
			break;
		case finish_state:
			mDwResId=finish;
			break;
		case waiting_state:
			mDwResId=waiting;
			break;
		case farils_state:
			mDwResId=farils;
			break;

		default:
			break;
		}
		// An unknown state leaves the id at 0, so null is returned and no icon is drawn.
		if(mDwResId>0){
			return BitmapFactory.decodeResource(context.getResources(), mDwResId);
		}
		return null;
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {

	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	public void setCurrentState(int currentState) {
		this.currentState = currentState;
		// Clearing the bitmap makes the next draw decode the icon for the new state.
		mStatuBitmap = null;
	}

	/** 已下载完成 **/
	public void ok() {
		
		setCurrentState(finish_state);
		// The finished, waiting and failed states empty the arc, while pause keeps the current
		// progress visible.
		swipeAngle=0;
		invalidateSelf();
		
	}

	/** 暂停 **/
	public void pause() {
		setCurrentState(pause_state);
		invalidateSelf();
	}

	public void cancle() {

	}

	/** 等待中 **/
	public void waiting() {
		setCurrentState(waiting_state);
		swipeAngle=0;
		invalidateSelf();
	}
	
	/** 下载失败 **/
	public void farils(){
		setCurrentState(farils_state);
		swipeAngle=0;
		invalidateSelf();
	}
}
