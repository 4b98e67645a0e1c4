/*
 * Shows a drawable fitted to the view and switches to matrix mode on the first zoom. The matrix
 * starts from the fitted one, so the picture does not jump. Pinches and double taps both go
 * through zoom, which keeps the total scale between 1 and 4; dragging moves the picture only while
 * it is zoomed. Falling back to scale 1, a double tap while zoomed, or setting a new drawable all
 * return to the fitted view.
 */
package com.nordenia.wlbmiddleware.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture fitted into the view that the user can zoom (pinch or double tap, up to 4 times) and
 * move while zoomed. While zoomed it keeps the drag from the parent pager.
 */
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private final Matrix mMatrix = new Matrix();
	private float mScale = 1f;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public PhotoView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (mScale <= 1f)
					return false;
				mMatrix.postTranslate(-dx, -dy);
				setImageMatrix(mMatrix);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mScale > 1f)
					reset();
				else
					zoom(2f, e.getX(), e.getY());
				return true;
			}
		});
	}

	/** Scales around (x, y), between the fitted size and MAX_SCALE times it. */
	private void zoom(float factor, float x, float y) {
		if (getScaleType() != ScaleType.MATRIX) {
			mMatrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		// Example: at scale 3, a pinch factor of 2 gives 6, which is clamped to 4, so the matrix
		// is scaled by 4/3 around the focus point.
		float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
		mMatrix.postScale(scale / mScale, scale / mScale, x, y);
		mScale = scale;
		if (mScale <= 1f)
			reset();
		else
			setImageMatrix(mMatrix);
	}

	private void reset() {
		// mMatrix is left as it is. The next zoom overwrites it from the fitted image matrix,
		// because the scale type is no longer MATRIX.
		mScale = 1f;
		setScaleType(ScaleType.FIT_CENTER);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		reset();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
		// Returning true claims the whole touch sequence, so both detectors see every event of a
		// gesture.
		return true;
	}
}
