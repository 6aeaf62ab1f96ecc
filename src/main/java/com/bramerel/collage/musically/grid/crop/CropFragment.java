/*
 * Hosts a crop editor for a bitmap handed in through setBitmap and reports the chosen rectangle to
 * a CropListener. On each start it builds a CropView sized to the screen, centres it in the
 * layout's container, and routes the eleven mode buttons and the ok, apply and cancel buttons to
 * one click handler. Mode buttons switch the CropView's aspect-ratio mode and move the highlight;
 * ok and apply read the view's four edges. setBitmap and setCropListener must be called before
 * onStart, since the view is built there and the actions call the listener.
 */
package com.bramerel.collage.musically.grid.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import prophotoedite.heart.photoeditor.R;

public class CropFragment extends Fragment {

    /**
     * Replaced by a new instance on every onStart; the apply action reads its edges.
     */
    CropView cropView;

    Bitmap sourceBitmap;
    String imagePath;
    String sourcePath;

    // Listener for OK and cancel actions
    CropListener listener;
    /**
     * Set in onStart, so apply and cancel clicks before the view is built never reach the
     * listener.
     */
    boolean ready = false;

    Context context;
    Activity activity;

    /**
     * Index k holds the button for crop mode k, so one index serves both highlightButton and
     * CropView.setMode.
     */
    Button cropButtons[];

    View.OnClickListener clickListener = new ButtonClickListener();

    // Listener interface for cancel and apply actions
    public static interface CropListener {
        public void onCancel();
        /**
         * Edges come from CropView getters: offsets from the image's top-left divided by the
         * display scale, times the sample size, and never below 0.
         */
        public void onApply(int cropX1, int cropY1, int cropX2, int cropY2);
    }

    class ButtonClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            myClickHandler(v);
        }
    }

    private void onCancelAction() {
        if (ready)
            listener.onCancel();
    }

    private void onApplyAction() {
        // With sample size 1 and scale 0.5, a left corner 100 px right of the image's left bound
        // gives cropX1 = 200.
        if (ready)
            listener.onApply(cropView.getLeftPos(), cropView.getTopPos(), cropView.getRightPos(), cropView.getBottomPos());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_crop_editor, container, false);
    }

    /**
     * Unlike the button path, this calls the listener without checking ready.
     */
    public void cancel() {
        listener.onCancel();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both fields hold the host activity; context is used to construct the CropView.
        this.context = getActivity();
        this.activity = getActivity();
    }

    public void setBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }

    // Set the listener for cancel and apply actions, called when those buttons are pressed
    public void setCropListener(CropListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();

        // imagePath stays null, so CropView takes sourceBitmap as is; with no bitmap, the storage
        // loader returns null for a null name and the view gets no crop rectangle.
        this.imagePath = null;
        this.sourcePath = null;

        ready = true;

        // The full screen size in pixels sets the view's margin, handle sizes and display scale;
        // sample size 1 means reported edges are in sourceBitmap pixels.
        cropView = new CropView(context, imagePath, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, sourceBitmap, 1);
        RelativeLayout layout = (RelativeLayout) getView().findViewById(R.id.crop_view_container);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layout.addView(cropView, params);

        // Associate buttons
        cropButtons = new Button[11];
        cropButtons[0] = (Button) getView().findViewById(R.id.button1);
        cropButtons[1] = (Button) getView().findViewById(R.id.button2);
        cropButtons[2] = (Button) getView().findViewById(R.id.button3);
        cropButtons[3] = (Button) getView().findViewById(R.id.button4);
        cropButtons[4] = (Button) getView().findViewById(R.id.button5);
        cropButtons[5] = (Button) getView().findViewById(R.id.button6);
        cropButtons[6] = (Button) getView().findViewById(R.id.button7);
        cropButtons[7] = (Button) getView().findViewById(R.id.button8);
        cropButtons[8] = (Button) getView().findViewById(R.id.button9);
        cropButtons[9] = (Button) getView().findViewById(R.id.button10);
        cropButtons[10] = (Button) getView().findViewById(R.id.button11);


        // Listen for clicks on all crop buttons
        for (Button cropButton : cropButtons) {
            cropButton.setOnClickListener(clickListener);
        }

        // Set the clicks
        Button okButton = (Button) getView().findViewById(R.id.button_ok);
        okButton.setOnClickListener(clickListener);

        View applyButton = getView().findViewById(R.id.button_apply_action);
        applyButton.setOnClickListener(clickListener);

        View cancelButton = getView().findViewById(R.id.button_cancel_action);
        cancelButton.setOnClickListener(clickListener);


        // Select free by default
        highlightButton(0);
        cropView.setMode(0);
    }

    void highlightButton(int index)
    {
        // Every button is reset first so exactly one stays highlighted; index must lie in 0 to 10
        // or the array access throws.
        for (int i = 0; i < cropButtons.length; i++)
        {
            cropButtons[i].setBackgroundResource(R.drawable.crop_border);
            cropButtons[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.black_50));
        }

        cropButtons[index].setBackgroundResource(R.drawable.crop_border_selected);
        cropButtons[index].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void myClickHandler(View target) {
        int id = target.getId();

        // Button n sets mode n - 1; in CropView, mode 0 is free form and modes 1 to 10 fix an
        // aspect ratio, such as mode 2 giving width twice the height.
        if (id == R.id.button1) {
            cropView.setMode(0);
            highlightButton(0);
        } else if (id == R.id.button2) {
            cropView.setMode(1);
            highlightButton(1);
        } else if (id == R.id.button3) {
            cropView.setMode(2);
            highlightButton(2);
        } else if (id == R.id.button4) {
            cropView.setMode(3);
            highlightButton(3);
        } else if (id == R.id.button5) {
            cropView.setMode(4);
            highlightButton(4);
        } else if (id == R.id.button6) {
            cropView.setMode(5);
            highlightButton(5);
        } else if (id == R.id.button7) {
            cropView.setMode(6);
            highlightButton(6);
        } else if (id == R.id.button8) {
            cropView.setMode(7);
            highlightButton(7);
        } else if (id == R.id.button9) {
            cropView.setMode(8);
            highlightButton(8);
        } else if (id == R.id.button10) {
            cropView.setMode(9);
            highlightButton(9);
        } else if (id == R.id.button11) {
            cropView.setMode(10);
            highlightButton(10);
        } else if ((id == R.id.button_ok) || (id == R.id.button_apply_action)) {
            onApplyAction();
        } else if (id == R.id.button_cancel_action) {
            onCancelAction();
        }
    }
}
