/*
 * Tracks a two-finger twist and reports, on each move, how far the line from the first finger to
 * the second turned since the previous move, not a running total. Pointer ids pick the two
 * fingers, and two position pairs keep their last spots for the next comparison. The listener is
 * called on each measured move and reads getRotation.
 */
package app.packs;

import android.view.MotionEvent;

public class RotationGestureDetector {
	/**
	 * After each move this pair holds the second finger's last position.
	 */
	private float prevX1;
	private float prevY1;
	/**
	 * Set on ACTION_DOWN, and after each move this pair holds the first finger's last position.
	 */
	private float startX1;
	private float startY1;

	private float prevMidX;
	private float prevMidY;
	/**
	 * Delta of the latest move only, in degrees from -180 to 180; it is overwritten, not
	 * accumulated.
	 */
	private float rotation;
	/**
	 * True right after a finger goes down; the next move then only records positions and reports
	 * 0, so a stale baseline cannot produce a jump.
	 */
	private boolean rotating;
	private RotationListener listener;

	/**
	 * -1 means no pointer; both must be set before a move is measured.
	 */
	private int pointerId1, pointerId2;

	public RotationGestureDetector(RotationListener rotationListener) {
		this.listener = rotationListener;
		this.pointerId1 = -1;
		this.pointerId2 = -1;
	}

	private float angleBetween(float x1, float y1, float prev1X, float prev1Y, float x2, float y2, float prev2X, float prev2Y) {
		float angle1 = (float) Math.atan2(y1 - prev1Y, x1 - prev1X);
		float angle2 = (float) Math.atan2(y2 - prev2Y, x2 - prev2X);
		return angleDelta((float) Math.toDegrees(angle1), (float) Math.toDegrees(angle2));
	}

	private float midpoint(float a, float b) {
		return (a + b) / 2.0f;
	}

	/**
	 * Java's % keeps the sign, e.g. -370 gives -10, so the result stays within -360 to 360.
	 */
	float normalizeAngle(float angle) {
		return angle % 360f;
	}

	/**
	 * The difference is wrapped into -180 to 180, e.g. 170 and -170 give 340, wrapped to -20, so a
	 * small turn across the ±180 seam does not read as almost a full turn.
	 */
	float angleDelta(float angle1, float angle2) {
		angle1 = normalizeAngle(angle1);
		angle2 = normalizeAngle(angle2);
		float result = angle1 - angle2;
		if (result < -180) {
			result += 360;
		} else {
			if (result > 180) {
				result -= 360;
			}
		}
		return result;
	}

	/**
	 * Negated, so this is the new angle minus the old one.
	 */
	public float getRotation() {
		return -rotation;
	}

	public boolean onTouchEvent(MotionEvent event) {
		float x1, y1, x2, y2;
		try {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					startX1 = event.getX();
					startY1 = event.getY();
					pointerId1 = event.getPointerId(0);
					rotation = 0;
					rotating = true;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					prevX1 = event.getX();
					prevY1 = event.getY();
					prevMidX = midpoint(prevX1, startX1);
					prevMidY = midpoint(prevY1, startY1);
					pointerId2 = event.getPointerId(event.getActionIndex());
					rotation = 0;
					rotating = true;
					break;
				case MotionEvent.ACTION_MOVE:
					if (pointerId1 != -1 && pointerId2 != -1) {
						x1 = event.getX(event.findPointerIndex(pointerId1));
						y1 = event.getY(event.findPointerIndex(pointerId1));
						x2 = event.getX(event.findPointerIndex(pointerId2));
						y2 = event.getY(event.findPointerIndex(pointerId2));

						// The first move after a pointer goes down only sets the baseline
						float degrees = 0;
						if (rotating) {
							rotating = false;
						} else {
							// Old line first, from the first finger's last spot to the second's,
							// then the new line from the first finger now to the second now.
							degrees = angleBetween(prevX1, prevY1, startX1, startY1, x2, y2, x1, y1);
						}
						rotation = degrees;
						if (listener != null) {
							listener.onRotate(this);
						}
						// This move's positions become the baseline for the next one.
						prevX1 = x2;
						prevY1 = y2;
						startX1 = x1;
						startY1 = y1;
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// When the first finger lifts, the second one becomes the first.
					if (event.getPointerId(event.getActionIndex()) == pointerId1) pointerId1 = pointerId2;
					pointerId2 = -1;
					break;
				case MotionEvent.ACTION_UP:
					pointerId1 = -1;
					break;
			}
		} catch (Exception exception) {
		}
		// Reports every event as consumed, even one whose handling threw.
		return true;
	}
}
