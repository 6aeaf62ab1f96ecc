/*
 * Copies only the mode of the initial config into its own, treating null as NONE; setMode changes
 * the copy and invalidates the view so it redraws.
 */
package com.bramerel.collage.musically.grid.tilt;

import android.view.View;

import com.bramerel.collage.musically.grid.tilt.TiltConfig.TiltMode;

/**
 * Holds the config a TiltView shows. It is a copy, so a cancelled change leaves the caller's
 * config as it was.
 */
public class TiltController {
	
	public TiltConfig config = new TiltConfig();
	View view;
	
	public TiltController(View view, TiltConfig initial) {
		this.view = view;
		if (initial != null) {
			config.mode = initial.mode;
		}
	}
	
	public void setMode(TiltMode mode) {
		config.mode = mode;
		view.invalidate();
	}
}
