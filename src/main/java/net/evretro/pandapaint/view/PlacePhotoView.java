/*
 * Builds a bar in code with three rows: a spinner choosing where the placed photo goes, three
 * deformation choices, and undo, redo, reset, cancel and OK. Each control forwards to one
 * PlacePhotoListener method; the view itself keeps only which deformation is highlighted and a
 * resetting flag. The spinner's three positions map onto the two PhotoTarget values plus a
 * background flag. resetState returns the controls to new layer and standard deformation without
 * telling the listener. Taps while no listener is set have no effect.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.paint.model.LayerAction;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.AndroidUtils;

/**
 * The tool bar shown on the canvas while a photo (or text) is being placed: which layer it goes
 * on, how it is deformed (standard, free, distort), undo / redo / reset of the deformation, and
 * cancel / OK. Each choice goes to the PlacePhotoListener (the paint screen).
 */
public class PlacePhotoView extends LinearLayout {

    /**
     * The layer the placed photo goes on.
     */
    public enum PhotoTarget {
        NEW_LAYER,
        CURRENT_LAYER
    }

    public interface PlacePhotoListener {
        /**
         * This view always passes null for the bitmap; apply is true for OK and false for Cancel.
         */
        void onPlacePhotoDone(boolean apply, Bitmap bitmap);

        void onPlacePhotoDismiss();

        /**
         * isBackground is true only for the spinner's background entry, which is reported with
         * CURRENT_LAYER.
         */
        void onPhotoTargetChanged(boolean isBackground, PhotoTarget target);

        void onPhotoDeformationTypeChanged(LayerAction.PhotoDeformationType type);

        void undoPhotoDeformation();

        void redoPhotoDeformation();

        void resetPhotoMatrix();
    }

    /**
     * Spinner positions, in the order of the adapter's items; changing one order means changing
     * the other.
     */
    private static final int TARGET_NEW_LAYER = 0;
    private static final int TARGET_CURRENT_LAYER = 1;
    private static final int TARGET_BACKGROUND = 2;

    private final LinearLayout spinnerTargetLayout;
    private final Spinner targetSpinner;
    /**
     * Indexed the same way as deformationTypes and the name array in the constructor.
     */
    private final TextView[] deformationButtons;
    private final LayerAction.PhotoDeformationType[] deformationTypes = {
            LayerAction.PhotoDeformationType.Standard,
            LayerAction.PhotoDeformationType.Free,
            LayerAction.PhotoDeformationType.Distortion
    };
    private PlacePhotoListener listener;
    /**
     * True only while resetState moves the spinner, so that move isn't reported as a choice.
     */
    private boolean resetting;

    public PlacePhotoView(Context context) {
        this(context, null);
    }

    public PlacePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = AndroidUtils.dpToPx(8);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(ThemeUtils.resolveAttrFromContext(context, R.attr.bg_draw_top).data);
        int textColor = ThemeUtils.resolveAttrFromContext(context, R.attr.item_text_color).data;

        spinnerTargetLayout = new LinearLayout(context);
        spinnerTargetLayout.setOrientation(HORIZONTAL);
        spinnerTargetLayout.setGravity(Gravity.CENTER_VERTICAL);
        TextView targetLabel = new TextView(context);
        targetLabel.setText(R.string.place_photo_target);
        targetLabel.setTextColor(textColor);
        spinnerTargetLayout.addView(targetLabel);
        targetSpinner = new Spinner(context);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, new String[]{
                context.getString(R.string.place_photo_new_layer),
                context.getString(R.string.place_photo_current_layer),
                context.getString(R.string.place_photo_background)});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        targetSpinner.setAdapter(adapter);
        targetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Dropped when no listener is set or while resetState is changing the selection.
                if (listener == null || resetting) {
                    return;
                }
                // Position 2 is reported as CURRENT_LAYER with isBackground true; positions 0 and
                // 1 map to NEW_LAYER and CURRENT_LAYER with isBackground false.
                if (position == TARGET_BACKGROUND) {
                    listener.onPhotoTargetChanged(true, PhotoTarget.CURRENT_LAYER);
                } else {
                    listener.onPhotoTargetChanged(false,
                            position == TARGET_CURRENT_LAYER ? PhotoTarget.CURRENT_LAYER : PhotoTarget.NEW_LAYER);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerTargetLayout.addView(targetSpinner);
        addView(spinnerTargetLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout deformRow = row(context);
        int[] deformNames = {R.string.place_photo_standard, R.string.place_photo_free, R.string.place_photo_distortion};
        deformationButtons = new TextView[deformNames.length];
        for (int i = 0; i < deformNames.length; i++) {
            final int index = i;
            TextView button = textButton(context, deformNames[i], textColor);
            // Each button captures its own index; a tap highlights it and notifies the listener.
            button.setOnClickListener(v -> selectDeformation(index, true));
            deformationButtons[i] = button;
            // Zero width with weight 1 splits the row evenly among the three choices.
            deformRow.addView(button, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(deformRow);

        LinearLayout actionRow = row(context);
        TextView undo = textButton(context, R.string.place_photo_undo, textColor);
        undo.setOnClickListener(v -> {
            if (listener != null) listener.undoPhotoDeformation();
        });
        TextView redo = textButton(context, R.string.place_photo_redo, textColor);
        redo.setOnClickListener(v -> {
            if (listener != null) listener.redoPhotoDeformation();
        });
        TextView reset = textButton(context, R.string.place_photo_reset, textColor);
        reset.setOnClickListener(v -> {
            if (listener != null) listener.resetPhotoMatrix();
        });
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> finish(false));
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> finish(true));
        // All five actions share the row in equal widths.
        for (View v : new View[]{undo, redo, reset, cancel, ok}) {
            actionRow.addView(v, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(actionRow);

        // Standard starts highlighted without notifying, since no listener can be set yet inside
        // the constructor.
        selectDeformation(0, false);
    }

    private static LinearLayout row(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private static TextView textButton(Context context, int text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setGravity(Gravity.CENTER);
        int padding = AndroidUtils.dpToPx(8);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    private void selectDeformation(int index, boolean notify) {
        // Colours are resolved on every call from the view's current context theme.
        int accent = ThemeUtils.resolveAttrFromContext(getContext(), R.attr.colorAccent).data;
        int normal = ThemeUtils.resolveAttrFromContext(getContext(), R.attr.item_text_color).data;
        for (int i = 0; i < deformationButtons.length; i++) {
            deformationButtons[i].setSelected(i == index);
            deformationButtons[i].setTextColor(i == index ? accent : normal);
        }
        // notify is false for changes made in code (the constructor and resetState), so the
        // listener hears only taps.
        if (notify && listener != null) {
            listener.onPhotoDeformationTypeChanged(deformationTypes[index]);
        }
    }

    private void finish(boolean apply) {
        if (listener != null) {
            // Done always comes before dismiss, for both OK and Cancel.
            listener.onPlacePhotoDone(apply, null);
            listener.onPlacePhotoDismiss();
        }
    }

    public void setOnPhotoSelectedListener(PlacePhotoListener listener) {
        this.listener = listener;
    }

    /**
     * Back to a new layer and standard deformation for the next photo.
     */
    public void resetState() {
        // The flag must be set while setSelection runs, because the spinner callback checks it.
        resetting = true;
        targetSpinner.setSelection(TARGET_NEW_LAYER);
        resetting = false;
        // Highlights Standard again without notifying.
        selectDeformation(0, false);
    }

    /**
     * Exposes the label-and-spinner row itself.
     */
    public LinearLayout getSpinner_targetLayout() {
        return spinnerTargetLayout;
    }
}
