/*
 * Makes a stock SeekBar vertical by swapping width and height when measuring and sizing, turning
 * the canvas before the normal drawing, and turning a touch's height above the bottom padding into
 * progress. setProgress re-runs the size callback so the swapped size is applied again after every
 * change.
 */
package tv.obvonix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing on end: drawn turned by -90 degrees, so the minimum is at the bottom, and
 * driven by touches along its height.
 */
public class VertSeekBar extends SeekBar {

	public VertSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures as a horizontal bar with the specs exchanged, then reports the result exchanged
		// back, so the view's height becomes the bar's length.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		// After the -90 degree turn the bar would lie above the view; shifting by the height
		// brings it back, with its start at the bottom edge.
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			int height = getHeight() - getPaddingTop() - getPaddingBottom();
			float fromBottom = getHeight() - getPaddingBottom() - event.getY();
			// Example: height 200 with no padding, max 100, touch at y 50: fromBottom is 150, so
			// progress is round(100 * 150 / 200) = 75; a zero height gives 0 instead of dividing
			// by zero.
			int progress = height > 0 ? Math.round(getMax() * fromBottom / height) : 0;
			// Clamped because touches above the top or below the bottom would give values outside
			// 0 to max.
			setProgress(Math.max(0, Math.min(getMax(), progress)));
			return true;
		default:
			return false;
		}
	}
}
