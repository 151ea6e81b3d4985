/*
 * Three slide states: idle, left or right, with no data attached.
 */
package tv.selnoro.android.model;

public enum SlideState {
	IDLE,
	LEFT,
	RIGHT
}
