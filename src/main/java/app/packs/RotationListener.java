/*
 * Callback that receives the detector on each measured two-finger move.
 */
package app.packs;

public interface RotationListener {
	boolean onRotate(RotationGestureDetector rotationDetector);
}
