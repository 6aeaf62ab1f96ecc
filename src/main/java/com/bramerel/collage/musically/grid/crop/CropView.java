package com.bramerel.collage.musically.grid.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.collage.musically.grid.storage.StoragePaths;

import prophotoedite.heart.photoeditor.R;

/**
 * Draws a bitmap scaled to fit, dims everything outside a crop rectangle, and lets the user drag
 * corners, edge handles or the whole rectangle. The get*Pos methods report the result in source
 * image pixels.
 */
public class CropView extends View {

    /**
     * Multiplier applied in the get*Pos methods to turn bitmap pixels into full-size pixels.
     */
    public int sampleSize;
    Bitmap bitmap;
    Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Matrix matrix;
    float scale = 1.0f;
    int bitmapWidth;
    int bitmapHeight;
    int margin = 50;

    int viewWidth;
    int viewHeight;

    PointF anchorPoint;
    Paint gridPaint;
    int inset = 25;
    final float handleScale = 2.0f;

    PointF topLeftCorner, topRightCorner, bottomLeftCorner, bottomRightCorner;
    RectF topHandleRect, bottomHandleRect, leftHandleRect, rightHandleRect;
    PointF topHandle, bottomHandle, leftHandle, rightHandle;
    PointF activeHandle;
    boolean handleMoved = false;
    int boundLeft = inset;
    int boundRight;
    int boundTop = inset;
    int boundBottom;

    /**
     * 0 is free form. 1 to 10 pick a fixed aspect ratio in setMode.
     */
    int mode = 0;

    float touchStartX, touchStartY;
    boolean movingCrop = false;

    float aspectRatio = 1.0f; // For free form, this is 1

    float displayWidth, displayHeight;
    Paint clearPaint;

    Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    float touchRadius = 25.f;
    float handleHalfWidth = 15.f;
    float cornerRadius = 6.f;
    float handleHalfHeight = 10.f;


    int orientation = 0;

    float minSize = 70.f;

    Paint borderPaint;

    public CropView(Context ctxt, String name, int screenWidth, int screenHeight, Bitmap suppliedBitmap, int sampleSize) {
        super(ctxt);

        this.gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.gridPaint.setStrokeWidth(3.f);
        this.gridPaint.setColor(Color.WHITE);

        this.borderPaint = new Paint(this.gridPaint);
        this.borderPaint.setStrokeWidth(4.f);

        this.handlePaint.setColor(Color.WHITE);

        this.clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // Set the inset and handle size based on the parent view dimensions
        int smallestDimension = Math.min(screenHeight, screenWidth);
        // Example: a smallest dimension of 1000 gives 66.67, which becomes 66, so the inset is
        // exactly 33.
        this.margin = (int) (smallestDimension / 15.f);
        // Make the margin an even number so that if we divide by 2 we get an int
        if (this.margin % 2 == 1)
            margin--;

        this.inset = margin/2;
        this.boundLeft = inset;
        this.boundTop = inset;
        this.touchRadius = inset;

        // Handle and minimum sizes follow the screen. For 1080 px, minSize is 180 and
        // handleHalfWidth is 36.
        this.minSize = smallestDimension / 6.f;
        this.handleHalfHeight = smallestDimension / 40.f;
        this.handleHalfWidth = smallestDimension / 30.f;
        this.cornerRadius = smallestDimension / 50.f;

        this.viewWidth = screenWidth;
        this.viewHeight = screenHeight;

        // Either use the bitmap that was supplied to us, or load it and get its sample size and orientation
        if (suppliedBitmap == null) {
            // Single-element arrays act as out-parameters for sample size and orientation.
            int[] suppliedInSampleSize = new int[1];
            int[] suppliedOrientation = new int[1];
            this.bitmap = StoragePaths.loadBitmap(name, StoragePaths.buildDirectoryPath(ctxt), suppliedInSampleSize, suppliedOrientation);
            this.sampleSize = suppliedInSampleSize[0];
            this.orientation = suppliedOrientation[0];
        } else {
            this.bitmap = suppliedBitmap;
            // On this path orientation stays 0.
            this.sampleSize = sampleSize;
        }

        float heightOfButtons = ctxt.getResources().getDimension(R.dimen.crop_button_size) * 1.2F;
        float heightOfToolbar = ctxt.getResources().getDimension(R.dimen.toolbar_height);

        // Corners, handles and matrix are only created when a bitmap exists.
        if (this.bitmap != null) {
            bitmapWidth = this.bitmap.getWidth();
            bitmapHeight = this.bitmap.getHeight();

            float widthRatio = (screenWidth - margin) / (float) bitmapWidth;
            // Height excludes the button row (120% of its dimension) and the toolbar, so the image
            // fits above them.
            float heightRatio = (screenHeight - margin - heightOfButtons - heightOfToolbar) / bitmapHeight;

            // The smaller ratio makes the whole image fit. Example: screen 1080x1920, margin 72,
            // buttons plus toolbar 288, bitmap 2000x1500. The ratios are 1008/2000 = 0.504 and
            // 1560/1500 = 1.04, so scale is 0.504 and the display size is 1008x756.
            scale = Math.min(widthRatio, heightRatio);

            this.matrix = new Matrix();
            this.matrix.postScale(scale, scale);
            // The image starts at (inset, inset). Every crop coordinate is in view pixels, offset
            // by inset.
            this.matrix.postTranslate(inset, inset);

            // Get the displayed width of the image
            displayWidth = Math.round(bitmapWidth * scale);
            displayHeight = Math.round(bitmapHeight * scale);

            // Original anchor point
            anchorPoint = new PointF(boundLeft, boundTop);

            // Initial extremes of crop rectangle
            topLeftCorner = new PointF(boundLeft, boundTop);

            bottomLeftCorner = new PointF(boundLeft, boundTop + displayHeight);
            topRightCorner = new PointF(boundLeft + displayWidth, boundTop);
            bottomRightCorner = new PointF(boundLeft + displayWidth, boundTop + displayHeight);

            // Bounds are truncated to int. The crop rectangle starts out covering the whole
            // displayed image.
            boundRight = (int) (displayWidth + boundLeft);
            boundBottom = (int) (displayHeight + boundTop);

            leftHandle = new PointF(boundLeft, boundTop + displayHeight / 2);
            rightHandle = new PointF(boundRight, boundTop + displayHeight / 2);
            topHandle = new PointF(boundLeft + displayWidth / 2, boundTop);
            bottomHandle = new PointF(boundLeft + displayWidth / 2, boundBottom);

            topHandleRect = new RectF(topHandle.x - handleHalfWidth, topHandle.y - handleHalfHeight, topHandle.x + handleHalfWidth, topHandle.y + handleHalfHeight);
            bottomHandleRect = new RectF(bottomHandle.x - handleHalfWidth, bottomHandle.y - handleHalfHeight, bottomHandle.x + handleHalfWidth, bottomHandle.y + handleHalfHeight);
            // Side handles swap half width and half height so they lie along the vertical edge.
            leftHandleRect = new RectF(leftHandle.x - handleHalfHeight, leftHandle.y - handleHalfWidth, leftHandle.x + handleHalfHeight, leftHandle.y + handleHalfWidth);
            rightHandleRect = new RectF(rightHandle.x - handleHalfHeight, rightHandle.y - handleHalfWidth, rightHandle.x + handleHalfHeight, rightHandle.y + handleHalfWidth);
        }
    }


    /**
     * Sets the largest rectangle of aspectRatio that fits the displayed image, centered on the
     * longer axis. Example: display 1008x756 at ratio 1 gives a width of 756, left = 36 +
     * (1008-756)/2 = 162, right = 918.
     */
    private void applyAspectRatio() {
        topLeftCorner.x = inset;
        topLeftCorner.y = inset;
        bottomLeftCorner.x = inset;
        topRightCorner.y = inset;

        // We fit in one dimension and then calculate the other dimension by dividing by aspect ratio
        if ((displayWidth / displayHeight) > aspectRatio) {
            // Width greater than height so need to resize on width
            topLeftCorner.x = bottomLeftCorner.x = boundLeft + (displayWidth - Math.round(displayHeight * aspectRatio)) / 2;
            bottomLeftCorner.y = bottomRightCorner.y = boundBottom;
            topRightCorner.x = bottomRightCorner.x = topLeftCorner.x + (displayHeight * aspectRatio);
        } else {
            // Height is larger than width so need to resize on height
            topLeftCorner.y = topRightCorner.y = boundTop + (displayHeight - Math.round(displayWidth / aspectRatio)) / 2;
            bottomLeftCorner.y = bottomRightCorner.y = topRightCorner.y + (displayWidth / aspectRatio);
            bottomRightCorner.x = topRightCorner.x = boundRight;
        }
        updateHandles();
    }


    /**
     * A hit is a squared distance under 2*touchRadius², which is about 1.41 touchRadius. When
     * corners overlap, the check order decides the winner. The live corner object is returned, and
     * callers change it in place.
     */
    PointF findCornerAt(float x, float y) {
        // Compare the touch point with each corner, see if we touched any handles
        if ((x - topLeftCorner.x) * (x - topLeftCorner.x) + (y - topLeftCorner.y) * (y - topLeftCorner.y) < (touchRadius * touchRadius) * 2)
            return topLeftCorner;
        else if ((x - bottomLeftCorner.x) * (x - bottomLeftCorner.x) + (y - bottomLeftCorner.y) * (y - bottomLeftCorner.y) < (touchRadius * touchRadius) * 2)
            return bottomLeftCorner;
        else if ((x - topRightCorner.x) * (x - topRightCorner.x) + (y - topRightCorner.y) * (y - topRightCorner.y) < (touchRadius * touchRadius) * 2)
            return topRightCorner;
        else if ((x - bottomRightCorner.x) * (x - bottomRightCorner.x) + (y - bottomRightCorner.y) * (y - bottomRightCorner.y) < (touchRadius * touchRadius) * 2)
            return bottomRightCorner;

        return null;
    }

    /**
     * Must run after any corner change. Drawing and edge hit tests read these handle positions and
     * rects.
     */
    void updateHandles() {
        rightHandle.x = topRightCorner.x;
        leftHandle.x = topLeftCorner.x;
        topHandle.y = topLeftCorner.y;
        bottomHandle.y = bottomLeftCorner.y;

        rightHandle.y = leftHandle.y = topLeftCorner.y + (bottomLeftCorner.y - topLeftCorner.y) / 2;
        topHandle.x = bottomHandle.x = topLeftCorner.x + (topRightCorner.x - topLeftCorner.x) / 2;

        topHandleRect.set(topHandle.x - handleHalfWidth, topHandle.y - handleHalfHeight, topHandle.x + handleHalfWidth, topHandle.y + handleHalfHeight);
        bottomHandleRect.set(bottomHandle.x - handleHalfWidth, bottomHandle.y - handleHalfHeight, bottomHandle.x + handleHalfWidth, bottomHandle.y + handleHalfHeight);
        leftHandleRect.set(leftHandle.x - handleHalfHeight, leftHandle.y - handleHalfWidth, leftHandle.x + handleHalfHeight, leftHandle.y + handleHalfWidth);
        rightHandleRect.set(rightHandle.x - handleHalfHeight, rightHandle.y - handleHalfWidth, rightHandle.x + handleHalfHeight, rightHandle.y + handleHalfWidth);
    }

    /**
     * Clamps the target to the image, then turns an edge handle into a corner move with one axis
     * pinned. A null handle matches no branch, so only updateHandles runs.
     */
    void moveHandle(PointF handle, float newX, float newY) {
        if (newX < boundLeft) newX = boundLeft;
        if (newX > boundRight) newX = boundRight;
        if (newY < boundTop) newY = boundTop;
        if (newY > boundBottom) newY = boundBottom;

        // Depending on which handle, also move the corner !
        if (handle == leftHandle) {
            // Dragging the left edge changes only the x of top-left, and bottom-left follows
            // below. The height is unchanged.
            handle = topLeftCorner;
            newY = topLeftCorner.y;
        } else if (handle == topHandle) {
            handle = topLeftCorner;
            newX = topLeftCorner.x;
        } else if (handle == rightHandle) {
            handle = bottomRightCorner;
            newY = bottomRightCorner.y;
        } else if (handle == bottomHandle) {
            handle = bottomRightCorner;
            newX = bottomRightCorner.x;
        }

        if (handle == topLeftCorner) {
            // Height follows width. Example: ratio 2, top-left at (100,100), dragged to x 140
            // gives newY = 100 + 40/2 = 120, which keeps 2:1.
            if (mode != 0) {
                // We maintain x and except to keep top left in bounds. This means we also have to take the positions of the
                // other corners. To keep aspect ratio, we set newY to top point + new width (newX - top point) scaled by aspect ratio
                // A similar strategy is used in each corner
                newY = topLeftCorner.y + (newX - topLeftCorner.x) / aspectRatio;
                // Past the top bound, y is pinned to the top and x is recomputed as current height
                // times ratio, measured back from the right edge.
                if (newY < boundTop) {
                    newY = boundTop;
                    newX = topRightCorner.x - (bottomLeftCorner.y - boundTop) * aspectRatio;
                }
            }

            // A move that would make either side smaller than minSize is dropped entirely, and the
            // corner stays put.
            if (newX > topRightCorner.x - minSize || newY > bottomLeftCorner.y - minSize)
                return;

            // Chained assignment keeps corners that share an edge on the same coordinate.
            bottomLeftCorner.x = leftHandle.x = topLeftCorner.x = newX;
            topRightCorner.y = topHandle.y = topLeftCorner.y = newY;

        } else if (handle == bottomLeftCorner) {
            if (mode != 0) {
                // For this rect, maintain x. The height (y distance) is x distance/aspect ratio
                // The new y is unknown but we can see from that the y position scales with the aspectRatio to the difference between the new x and old x
                // so apply the difference over aspectRatio to y (test from logic of the top left rect as this is mirrored so
                // the calculation remains the same but opposite direction)
                newY = bottomLeftCorner.y + (bottomLeftCorner.x - newX) / aspectRatio;
                // Mirror of the top-left case, pinned to the bottom bound.
                if (newY > boundBottom) {
                    newY = boundBottom;
                    newX = bottomRightCorner.x - (boundBottom - topLeftCorner.y) * aspectRatio;
                }
            }

            if (newX > bottomRightCorner.x - minSize || newY < topLeftCorner.y + minSize)
                return;

            topLeftCorner.x = leftHandle.x = bottomLeftCorner.x = newX;
            bottomRightCorner.y = bottomHandle.y = bottomLeftCorner.y = newY;

        } else if (handle == topRightCorner) {
            if (mode != 0) {
                // Check the y _ scaled by aspect ratio.
                newY = topRightCorner.y + (topRightCorner.x - newX) / aspectRatio;
                // Mirror case, pinned to the top bound and measured from the left edge.
                if (newY < boundTop) {
                    newY = boundTop;
                    newX = topLeftCorner.x + (bottomRightCorner.y - boundTop) * aspectRatio;
                }
            }

            if (newX < topLeftCorner.x + minSize || newY > bottomRightCorner.y - minSize)
                return;

            bottomRightCorner.x = rightHandle.x = topRightCorner.x = newX;
            topLeftCorner.y = topHandle.y = topRightCorner.y = newY;

        } else if (handle == bottomRightCorner) {
            if (mode != 0) {
                newY = bottomRightCorner.y + (newX - bottomRightCorner.x) / aspectRatio;
                if (newY > boundBottom) {
                    newY = boundBottom;
                    newX = bottomLeftCorner.x + (boundBottom - topRightCorner.y) * aspectRatio;
                }
            }

            if (newX < bottomLeftCorner.x + minSize || newY < topRightCorner.y + minSize)
                return;

            topRightCorner.x = rightHandle.x = bottomRightCorner.x = newX;
            bottomLeftCorner.y = bottomHandle.y = bottomRightCorner.y = newY;
        }
        updateHandles();
    }


    PointF findEdgeHandleAt(float x, float y) {
        // Compare the touch point with each edge, see if we touched any handles
        if ((x - leftHandle.x) * (x - leftHandle.x) + (y - leftHandle.y) * (y - leftHandle.y) < (touchRadius * touchRadius) * 2)
            return leftHandle;
        else if ((x - topHandle.x) * (x - topHandle.x) + (y - topHandle.y) * (y - topHandle.y) < (touchRadius * touchRadius) * 2)
            return topHandle;
        else if ((x - rightHandle.x) * (x - rightHandle.x) + (y - rightHandle.y) * (y - rightHandle.y) < (touchRadius * touchRadius) * 2)
            return rightHandle;
        else if ((x - bottomHandle.x) * (x - bottomHandle.x) + (y - bottomHandle.y) * (y - bottomHandle.y) < (touchRadius * touchRadius) * 2)
            return bottomHandle;

        return null;
    }


    // Are we inside crop region?
    boolean isInsideCrop(float x, float y) {
        // Strict comparisons mean a touch exactly on the border counts as outside.
        if (x <= topLeftCorner.x || x >= bottomRightCorner.x || y <= topLeftCorner.y || y >= bottomRightCorner.y)
            return false;
        else
            return true;
    }

    /**
     * Deltas are clamped so the rectangle stays on the image. Its size never changes. Example:
     * left at 40, boundLeft 36, dx -10 becomes -4.
     */
    void moveCrop(float dx, float dy) {
        // Check deltas are within bounds
        if (topLeftCorner.x + dx < boundLeft)
            dx = boundLeft - topLeftCorner.x;
        if (topLeftCorner.y + dy < boundTop)
            dy = boundTop - topLeftCorner.y;
        if (bottomRightCorner.x + dx > boundRight)
            dx = boundRight - bottomRightCorner.x;
        if (bottomRightCorner.y + dy > boundBottom)
            dy = boundBottom - bottomRightCorner.y;

        topLeftCorner.x += dx;
        topLeftCorner.y += dy;
        bottomLeftCorner.x += dx;
        bottomLeftCorner.y += dy;
        topRightCorner.x += dx;
        topRightCorner.y += dy;
        bottomRightCorner.x += dx;
        bottomRightCorner.y += dy;

        updateHandles();
    }

    /**
     * Removes the offset, undoes the display scale, then applies sampleSize. Example: y 792, inset
     * 36, scale 0.504 gives 756/0.504 = 1500. Results are only clamped at 0.
     */
    public int getBottomPos() {
        // Convert position to be relative the full scale image
        int pos = sampleSize * Math.round((bottomRightCorner.y - boundTop) / scale);
        return (pos < 0) ? 0 : pos;
    }

    public int getLeftPos() {
        // Convert position to be relative the full scale image
        int pos = sampleSize * Math.round((topLeftCorner.x - boundLeft) / scale);
        return (pos < 0) ? 0 : pos;
    }

    public int getRightPos() {
        // Convert position to be relative the full scale image
        int pos = sampleSize * Math.round((bottomRightCorner.x - boundLeft) / scale);
        return (pos < 0) ? 0 : pos;
    }


    public int getTopPos() {
        int pos = sampleSize * Math.round((topLeftCorner.y - boundTop) / scale);
        return (pos < 0) ? 0 : pos;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if ((bitmap != null) && (!bitmap.isRecycled()))
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        // Without a bitmap no crop rectangle was made, so there is nothing more to draw
        if (topLeftCorner == null)
            return;

        // The offscreen layer makes DST_OUT cut a hole in the dim fill only, not in the bitmap.
        // Restoring composites the dimmed frame over the image.
        int saveLayer = canvas.saveLayer(boundLeft, boundTop, boundRight, boundBottom, null,
                Canvas.ALL_SAVE_FLAG);

        // Clear rect
        canvas.drawColor(0x95000000);
        canvas.drawRect(topLeftCorner.x, topLeftCorner.y, bottomRightCorner.x, bottomRightCorner.y, clearPaint);

        canvas.restoreToCount(saveLayer);

        // Draw grid lines of the crop
        float x = topLeftCorner.x;
        float y = topLeftCorner.y;

        // Used to draw in 3 grid lines between extremes
        float xJump = (topRightCorner.x - topLeftCorner.x) / 3;
        float yJump = (bottomLeftCorner.y - topLeftCorner.y) / 3;

        // Passes 0 and 3 draw the outer border with the thicker paint, and 1 and 2 draw the
        // thirds. Example: a width of 300 gives lines at +0, +100, +200 and +300.
        for (int i = 0; i < 4; i++) {
            if ((i == 0) || (i == 3)) {
                // Draw border line
                canvas.drawLine(x, topLeftCorner.y, x, bottomLeftCorner.y, borderPaint);
                canvas.drawLine(topLeftCorner.x, y, topRightCorner.x, y, borderPaint);
            } else {
                canvas.drawLine(x, topLeftCorner.y, x, bottomLeftCorner.y, gridPaint);
                canvas.drawLine(topLeftCorner.x, y, topRightCorner.x, y, gridPaint);
            }
            y += yJump;
            x += xJump;
        }

        // Draw handles
        canvas.drawCircle(topLeftCorner.x, topLeftCorner.y, touchRadius, handlePaint);
        canvas.drawCircle(bottomLeftCorner.x, bottomLeftCorner.y, touchRadius, handlePaint);
        canvas.drawCircle(topRightCorner.x, topRightCorner.y, touchRadius, handlePaint);
        canvas.drawCircle(bottomRightCorner.x, bottomRightCorner.y, touchRadius, handlePaint);

        // Edge handles are only drawn in free mode, the same mode in which they are hit-tested.
        if (mode == 0) {
            canvas.drawRoundRect(leftHandleRect, cornerRadius, cornerRadius, handlePaint);
            canvas.drawRoundRect(topHandleRect, cornerRadius, cornerRadius, handlePaint);
            canvas.drawRoundRect(rightHandleRect, cornerRadius, cornerRadius, handlePaint);
            canvas.drawRoundRect(bottomHandleRect, cornerRadius, cornerRadius, handlePaint);
        }
    }

    @Override
    // Size this view to the scaled bitmap plus the margin around it
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: 1008 + 72, which leaves an inset on each side.
        setMeasuredDimension(Math.round(bitmapWidth * scale) + margin, Math.round(bitmapHeight * scale) + margin);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();

        handleMoved = false;
        if (topLeftCorner == null)
            return false;

        // Down picks a corner first, then an edge in free mode only. Otherwise it records the
        // start point and whether the touch is inside the crop.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activeHandle = findCornerAt(touchX, touchY);
                if (activeHandle == null) {
                    // Didn't choose a point, now look for edge. Only look if in free mode
                    if (mode == 0)
                        activeHandle = findEdgeHandleAt(touchX, touchY);

                    if (activeHandle == null) {
                        // If not in a handle then set to true. Later, we will see what a user is doing.
                        movingCrop = isInsideCrop(touchX, touchY);
                        touchStartX = touchX;
                        touchStartY = touchY;
                    }
                }

                break;

            case MotionEvent.ACTION_MOVE:
                // If no handle was hit and the touch is outside the crop, activeHandle is null and
                // moveHandle only refreshes handles.
                if ((activeHandle != null) || !movingCrop) {
                    handleMoved = true;
                    moveHandle(activeHandle, touchX, touchY);
                } else {
                    // Moving the entire crop
                    moveCrop(touchX - touchStartX, touchY - touchStartY);
                    // The start point is reset on every move, so each delta is incremental.
                    touchStartX = touchX;
                    touchStartY = touchY;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (activeHandle == null) {
                    movingCrop = false;
                    // Without a handle this only refreshes the edge handles
                    handleMoved = true;
                    moveHandle(activeHandle, touchX, touchY);
                } else {
                    movingCrop = false;
                }
                break;

        }
        postInvalidate();

        // Consuming every event of a crop rectangle keeps MOVE and UP events coming to this view.
        return true;
    }

    // Set the new crop mode
    public void setMode(int mode) {
        // Values outside 0 to 10 keep the previous mode, but its ratio is still applied again.
        if ((mode >= 0) && (mode < 11))
            this.mode = mode;

        if (this.mode == 0)
            aspectRatio = 1.f;

        // The ratio is width over height. For example, 2 means twice as wide as tall.
        if (this.mode == 1)
            aspectRatio = 1.f;
        else if (this.mode == 2)
            aspectRatio = 2.f;
        else if (this.mode == 3)
            aspectRatio = 1.f / 2.f;
        else if (this.mode == 4)
            aspectRatio = 3.f / 2.f;
        else if (this.mode == 5)
            aspectRatio = 2.f / 3.f;
        else if (this.mode == 6)
            aspectRatio = 4.f / 3.f;
        else if (this.mode == 7)
            aspectRatio = 3.f / 4.f;
        else if (this.mode == 8)
            aspectRatio = 4.f / 5.f;
        else if (this.mode == 9)
            aspectRatio = 5.f / 7.f;
        else if (this.mode == 10)
            aspectRatio = 16.f / 9.f;

        // A fixed mode resets the crop to the largest centered fit. Going back to free keeps the
        // current rectangle.
        if (this.mode != 0 && topLeftCorner != null)
            applyAspectRatio();

        postInvalidate();
    }
}
