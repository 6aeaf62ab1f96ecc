/*
 * A mutable holder that starts at NONE; getIndex is the declaration order, so reordering the
 * constants moves modes to other buttons.
 */
package com.bramerel.collage.musically.grid.tilt;

/**
 * The tilt mode picked in TiltFragment.
 */
public class TiltConfig {
	
	public enum TiltMode {
		NONE, RADIAL, LINEAR;
		
		/**
		 * Position of the mode's button in TiltFragment: none, radial, linear.
		 */
		public int getIndex() {
			return ordinal();
		}
	}
	
	public TiltMode mode = TiltMode.NONE;
}
