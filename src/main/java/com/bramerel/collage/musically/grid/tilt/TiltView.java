/*
 * Serves both as the tilt preview and, through MainActivity.onConfirm, as the renderer of the
 * final bitmap. The constructor fixes bounds, the fitted size that also becomes the measured size.
 * onDraw reads the mode from the controller on every draw, so setMode followed by invalidate is
 * all a mode change needs.
 */
package com.bramerel.collage.musically.grid.tilt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.View;

import com.bramerel.collage.musically.grid.tilt.TiltConfig.TiltMode;

/**
 * Draws the input fitted into the given size, then the overlay (the blurred copy) over it
 * everywhere except the sharp area of the mode, whose edge fades softly.
 */
public class TiltView extends View {
	
	public TiltController controller;
	Bitmap inputBitmap;
	Bitmap overlayBitmap;
	Rect bounds;
	Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	Paint sharpPaint = new Paint();
	
	public TiltView(Context context, Bitmap inputBitmap, Bitmap overlayBitmap, int width, int height, TiltConfig config) {
		super(context);
		this.inputBitmap = inputBitmap;
		this.overlayBitmap = overlayBitmap;
		// The smaller ratio makes the whole image fit, as in CropView
		float scale = Math.min((float) width / inputBitmap.getWidth(), (float) height / inputBitmap.getHeight());
		// Example: a 400x300 input in 1200x1200 gives min(3, 4) = 3 and bounds of 1200x900.
		bounds = new Rect(0, 0, Math.round(inputBitmap.getWidth() * scale), Math.round(inputBitmap.getHeight() * scale));
		// Whatever the gradient covers is cut out of the overlay
		sharpPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		controller = new TiltController(this, config);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The specs are ignored; the view always asks for the fitted size.
		setMeasuredDimension(bounds.width(), bounds.height());
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(inputBitmap, null, bounds, bitmapPaint);
		TiltMode mode = controller.config.mode;
		// NONE draws the input alone, with no layer.
		if (mode == TiltMode.NONE) {
			return;
		}
		
		float cx = bounds.width() / 2f;
		float cy = bounds.height() / 2f;
		if (mode == TiltMode.RADIAL) {
			// Sharp within half the radius, fading out to the radius
			float radius = Math.min(cx, cy);
			// With 400x300 bounds the radius is 150, so the picture is fully sharp within 75 px of
			// the centre. CLAMP keeps the colour transparent beyond the radius, so the corners
			// show the overlay.
			sharpPaint.setShader(new RadialGradient(cx, cy, radius, new int[] { Color.BLACK, Color.BLACK, Color.TRANSPARENT }, new float[] { 0f, 0.5f, 1f }, Shader.TileMode.CLAMP));
		} else {
			// A horizontal band, sharp over the middle quarter of the height and fading over the next
			float band = bounds.height() / 4f;
			// For a height of 300, band is 75: the gradient runs from y 75 to 225 and is sharp
			// between 112.5 and 187.5. CLAMP leaves the overlay whole above and below the band.
			sharpPaint.setShader(new LinearGradient(0, cy - band, 0, cy + band, new int[] { Color.TRANSPARENT, Color.BLACK, Color.BLACK, Color.TRANSPARENT },
					new float[] { 0f, 0.25f, 0.75f, 1f }, Shader.TileMode.CLAMP));
		}
		
		// The layer confines DST_OUT to the overlay; drawn straight onto the canvas, it would also
		// erase the input beneath.
		int layer = canvas.saveLayer(0, 0, bounds.width(), bounds.height(), null, Canvas.ALL_SAVE_FLAG);
		canvas.drawBitmap(overlayBitmap, null, bounds, bitmapPaint);
		canvas.drawRect(bounds, sharpPaint);
		canvas.restoreToCount(layer);
	}
}
