/*
 * Draws the image through mMatrix, which holds the only zoom and pan state. getScale reads the
 * scale back from mMatrix through mValues. fitImage resets mMatrix to the fitted, centred scale
 * whenever the drawable or the size changes. zoom clamps the scale between mBaseScale and MAX_ZOOM
 * times it. After every zoom or drag, checkBounds re-centres the image or pins it to the view's
 * edges. onTouchEvent passes each event to both gesture detectors and then handles drags itself.
 */
package com.ok619.ybg.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：初始居中适应大小，双指缩放、双击放大/还原，放大后可拖动
 */
public class ZoomImageView extends ImageView {
	private static final float MAX_ZOOM = 4f;//相对适应大小的最大倍数
	private static final float DOUBLE_TAP_ZOOM = 2f;

	private final Matrix mMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private float mBaseScale = 1f;//适应控件时的缩放
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private float mLastX;
	private float mLastY;
	/**
	 * When the finger count changes, the averaged touch point jumps. Comparing against this value
	 * lets onTouchEvent re-anchor the drag so the image does not leap.
	 */
	private int mLastPointerCount;

	public ZoomImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// setImageMatrix has an effect only with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		mGestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// The 1% margin absorbs float rounding, so a just-fitted image counts as
						// not zoomed. For example, at base 0.5 a double tap takes the scale to 1.0
						// around the tap point, and a second tap fits the image again.
						if (getScale() > mBaseScale * 1.01f) {
							fitImage();
						} else {
							zoom(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
						}
						return true;
					}
				});
		// Width and height are still 0 here, so this returns early. onSizeChanged does the real
		// fit.
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * 图片按比例缩放到控件内并居中
	 */
	private void fitImage() {
		Drawable d = getDrawable();
		int w = getWidth();
		int h = getHeight();
		// 父类构造里也会调用setImageDrawable，那时成员还没初始化
		if (mValues == null || d == null || w == 0 || h == 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// Example: a 1080×1920 view and a 2000×1000 image give min(0.54, 1.92) = 0.54. The image
		// becomes 1080×540 and is shifted down by (1920-540)/2 = 690.
		mBaseScale = Math.min(w / (float) dw, h / (float) dh);
		mMatrix.setScale(mBaseScale, mBaseScale);
		mMatrix.postTranslate((w - dw * mBaseScale) / 2f, (h - dh * mBaseScale) / 2f);
		setImageMatrix(mMatrix);
	}

	private float getScale() {
		mMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	private void zoom(float factor, float px, float py) {
		if (getDrawable() == null) {
			return;
		}
		float scale = getScale();
		// Example: with base 0.54, current scale 2.0 and factor 1.5, the wanted 3.0 is clamped to
		// 2.16. postScale multiplies, so it gets the ratio target/scale.
		float target = Math.max(mBaseScale, Math.min(scale * factor, mBaseScale * MAX_ZOOM));
		mMatrix.postScale(target / scale, target / scale, px, py);
		checkBounds();
		setImageMatrix(mMatrix);
	}

	/**
	 * 比控件小的方向居中，比控件大的方向不留空白
	 */
	private void checkBounds() {
		Drawable d = getDrawable();
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		int w = getWidth();
		int h = getHeight();
		float dx = 0;
		float dy = 0;
		// When a side fits inside the view it is centred. Otherwise any gap at the left or right
		// edge is closed, for example rect.left = 30 gives dx = -30.
		if (rect.width() <= w) {
			dx = w / 2f - rect.centerX();
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < w) {
			dx = w - rect.right;
		}
		if (rect.height() <= h) {
			dy = h / 2f - rect.centerY();
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < h) {
			dy = h - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		mGestureDetector.onTouchEvent(event);
		mScaleDetector.onTouchEvent(event);
		// 多指时取中点拖动，手指数变化时重新记起点
		float x = 0;
		float y = 0;
		int count = event.getPointerCount();
		for (int i = 0; i < count; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x /= count;
		y /= count;
		if (count != mLastPointerCount) {
			mLastPointerCount = count;
			mLastX = x;
			mLastY = y;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// At fit scale, moves do not pan the image and the parent is not told to stop
			// intercepting, so an outer pager can still take the swipe.
			if (getScale() > mBaseScale * 1.01f) {
				mMatrix.postTranslate(x - mLastX, y - mLastY);
				checkBounds();
				setImageMatrix(mMatrix);
				// 放大后拖动时不让外层(如ViewPager)拦截
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Resetting makes the next gesture's first event (count 1 ≠ 0) take a new start point.
			mLastPointerCount = 0;
			break;
		default:
			break;
		}
		// Returning true keeps the remaining events of the gesture coming to this view.
		return true;
	}
}
