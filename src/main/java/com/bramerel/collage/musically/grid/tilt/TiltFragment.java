/*
 * Fragment that hosts a TiltView over the supplied bitmaps, with three mode buttons and confirm
 * and cancel buttons. Callers set the bitmaps, config and listener before the view is created,
 * because onCreateView reads those fields to build the TiltView and to highlight the starting
 * mode. A mode click sets the mode on the view's controller and re-highlights the buttons; confirm
 * hands the controller's config to the listener, while cancel and notifyCancel call onCancel only
 * when a listener is set.
 */
package com.bramerel.collage.musically.grid.tilt;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.bramerel.collage.musically.grid.tilt.TiltConfig.TiltMode;

import prophotoedite.heart.photoeditor.R;

public class TiltFragment extends Fragment {
	
	public interface TiltListener {
		void onConfirm(TiltConfig config);
		void onCancel();
	}

	/**
	 * One instance is shared by all five buttons and dispatches on the clicked view's id.
	 */
	class TiltClickListener implements OnClickListener {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.tilt_button_none) {
				tiltView.controller.setMode(TiltMode.NONE);
				highlightMode(TiltMode.NONE);
				
			} else if (id == R.id.tilt_button_radial) {
				tiltView.controller.setMode(TiltMode.RADIAL);
				highlightMode(TiltMode.RADIAL);
				
			} else if (id == R.id.tilt_button_linear) {
				tiltView.controller.setMode(TiltMode.LINEAR);
				highlightMode(TiltMode.LINEAR);
				
			} else if (id == R.id.tilt_ok) {
				// The config is read from the controller at click time, not taken from tiltConfig.
				listener.onConfirm(tiltView.controller.config);
				
			} else if (id == R.id.tilt_cancel) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		}
	}
	
	public Bitmap inputBitmap;
	
	public Bitmap overlayBitmap;

	TiltListener listener;
	TiltConfig tiltConfig;
	TiltView tiltView;

	OnClickListener clickListener = new TiltClickListener();
	
	/**
	 * Indexed by TiltMode.getIndex(); onCreateView fills slots 0, 1 and 2 with the none, radial
	 * and linear buttons, so getIndex must map those modes to those slots.
	 */
	Button[] buttons = new Button[3];
	
	/**
	 * Resets all three buttons to the selector background, then gives the button for mode the
	 * pressed colour; calling it before onCreateView fills buttons throws NullPointerException.
	 */
	private void highlightMode(TiltMode mode) {
		for (Button btn : buttons) {
			btn.setBackgroundResource(R.drawable.selector_btn_tilt_mode);
		}
		
		buttons[mode.getIndex()].setBackgroundResource(R.color.lib_footer_button_color_pressed);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_tilt_art, container, false);
		
		// create tilt view
		WindowManager wm = getActivity().getWindowManager();
		Display display = wm.getDefaultDisplay();
		// The TiltView gets the full display width and height, plus whatever bitmaps and config
		// were set before the view was created.
		tiltView = new TiltView(getActivity(), inputBitmap, overlayBitmap, display.getWidth(), display.getHeight(), tiltConfig);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		((FrameLayout)view.findViewById(R.id.tilt_view_container)).addView(tiltView, params);

		// set click listeners
		Button btnNone = (Button) view.findViewById(R.id.tilt_button_none);
		btnNone.setOnClickListener(clickListener);
		Button btnRadial = (Button) view.findViewById(R.id.tilt_button_radial);
		btnRadial.setOnClickListener(clickListener);
		Button btnLinear = (Button) view.findViewById(R.id.tilt_button_linear);
		btnLinear.setOnClickListener(clickListener);
		buttons[0] = btnNone;
		buttons[1] = btnRadial;
		buttons[2] = btnLinear;
		// check the current mode
		if (tiltConfig != null) {
			// Buttons are filled before this point so highlightMode can reach them; with no config
			// set, the mode comes from the controller's own config if present, and otherwise no
			// button is highlighted.
			highlightMode(tiltConfig.mode);
		} else if (tiltView != null && tiltView.controller != null && tiltView.controller.config != null) {
			highlightMode(tiltView.controller.config.mode);
		}
		
		view.findViewById(R.id.tilt_ok).setOnClickListener(clickListener);
		view.findViewById(R.id.tilt_cancel).setOnClickListener(clickListener);
		
		return view;
	}

	/**
	 * Lets hosting code report a cancel through the same listener, doing nothing when none is set.
	 */
	public void notifyCancel() {
		if (listener != null) {
			listener.onCancel();
		}
	}

	public void setBitmaps(Bitmap inputBitmap, Bitmap overlayBitmap) {
		this.inputBitmap = inputBitmap;
		this.overlayBitmap = overlayBitmap;
	}
	
	public void setTiltConfig(TiltConfig config) {
		tiltConfig = config;
	}
	
	public void setListener(TiltListener listener) {
		this.listener = listener;
	}

}
