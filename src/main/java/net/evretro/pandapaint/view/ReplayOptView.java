/*
 * Builds a dialog where the user picks an output size for a replay. Width and height stay in the
 * original aspect ratio, each kept between a 200 pixel minimum and a per-axis maximum. newInstance
 * packs the original size, the starting play size and a scale cap into the fragment arguments.
 * onCreateView then runs bindViews, which reads those arguments, computes the bounds and fills the
 * fields, and after it initTextWatchers, which links the two fields so editing one rewrites the
 * other. The confirm button reports width divided by original width to the listener. onAttach must
 * run before onCreateView, because bindViews resolves the text colour from the cached activity.
 */
package net.evretro.pandapaint.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.fragments.BaseDialogFragment;
import net.evretro.pandapaint.theme.ThemeUtils;

public class ReplayOptView extends BaseDialogFragment implements View.OnClickListener {

    static {
        StringDecoder.decode("");
    }

    /**
     * The five values go into the argument Bundle under decoded keys, and bindViews reads them
     * back with the same keys in the same order, so the two lists must change together; arguments
     * are kept by the framework when the fragment is recreated.
     */
    public static ReplayOptView newInstance(int originalWidth, int originalHeight,int playWidth,int playHeight,float outPutRatio) {
        ReplayOptView dialog = new ReplayOptView();

        Bundle args = new Bundle();
        args.putInt(StringDecoder.decode(""), originalWidth);
        args.putInt(StringDecoder.decode(""), originalHeight);
        args.putInt(StringDecoder.decode(""), playWidth);
        args.putInt(StringDecoder.decode(""), playHeight);
        args.putFloat(StringDecoder.decode(""), outPutRatio);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * onSizeConfirmed receives the chosen width divided by the original width, and
     * onSaveAlbumClick is called before the dialog closes itself.
     */
    public interface OnOptionListener {
        void onSizeConfirmed(float ratio);

        void onSaveAlbumClick();
    }

    private TextView originSizeText;

    private TextView playSizeText;

    private CompatibalTextInputLayut widthInput;

    private CompatibalTextInputLayut heightInput;

    private View sureButton;
    /**
     * The lower bound for both width and height; it is shown in both hints and checked on every
     * edit and on confirm.
     */
    private int minSize = 200;

    /**
     * Set in bindViews as the original size times the ratio argument, capped at 6000; both stay 0
     * when there are no arguments.
     */
    private int maxWidth;
    private int maxHeight;

    /**
     * Kept in fields so each watcher can detach the other while it writes the linked value;
     * without that, the two would keep rewriting each other.
     */
    private TextWatcher widthWatcher;
    private TextWatcher heightWatcher;

    private View saveAlbumView;

    private Activity activity;

    private int originalWidth;

    private int originalHeight;

    private int playWidth;

    private int playHeight;

    /**
     * Scale cap from the arguments, used only to compute maxWidth and maxHeight; onClick declares
     * a local with the same name that hides it.
     */
    private float ratio;

    /**
     * Normal text colour from the theme, used for in-range values; out-of-range values are drawn
     * red.
     */
    private int textColor;

    /**
     * May be null; both buttons then do nothing and the dialog stays open.
     */
    private OnOptionListener listener;

    private void updateOriginSizeText() {
        String sizeStr = String.format(getString(R.string.draft_orgin_size), originalWidth, originalHeight);
        originSizeText.setText(sizeStr);
    }

    private void initTextWatchers() {
        widthWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Keeps at most four digits by resetting the field to its first four characters,
                // so values stay below 10000.
                if (charSequence.length() > 4) {
                    charSequence = charSequence.subSequence(0, 4);
                    widthInput.getEditText().setText(charSequence);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field is skipped, so Integer.valueOf never sees an empty string and the
                // height field keeps its last value.
                if (!TextUtils.isEmpty(editable.toString())) {
                    EditText editText = widthInput.getEditText();
                    // Second guard for over-long text: drops the extra digits and moves the cursor
                    // to the end.
                    if (editable.length() > 4) {
                        editable.delete(4, editable.length());
                        editText.setText(editable);
                        editText.setSelection(editable.length());
                    }
                    int width = Integer.valueOf(editable.toString());

                    // An out-of-range width is still kept in the field; only its colour changes,
                    // and onClick refuses it later.
                    if (width >= minSize && width <= maxWidth ) {
                        editText.setTextColor(textColor);
                    } else {
                        editText.setTextColor(Color.RED);
                    }

                    editText = heightInput.getEditText();
                    // The height watcher is removed first, so writing the derived height cannot
                    // fire it and push a rounded width back into this field.
                    editText.removeTextChangedListener(heightWatcher);

                    // Height follows the original aspect ratio and is truncated by the cast: with
                    // an original size of 1000x750 and width 800, 0.75 * 800 gives 600.
                    int value = (int) (originalHeight * 1.0f / originalWidth * width);

                    if (value >= minSize && value <= maxHeight) {
                        editText.setTextColor(textColor);
                    } else {
                        editText.setTextColor(Color.RED);
                    }

                    editText.setText(value + "");
                    // Reattached only after setText, so later user edits to height are linked
                    // again.
                    editText.addTextChangedListener(heightWatcher);
                }
            }
        };

        heightWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() > 4) {
                    charSequence = charSequence.subSequence(0, 4);
                    heightInput.getEditText().setText(charSequence);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable.toString())) {
                    // Mirrors the width watcher with the roles of the two fields swapped.
                    EditText editText = heightInput.getEditText();
                    if (editable.length() > 4) {
                        editable.delete(4, editable.length());
                        editText.setText(editable);
                        editText.setSelection(editable.length());
                    }
                    int height = Integer.valueOf(editable.toString());

                    if (height >= minSize && height <= maxHeight ) {
                        editText.setTextColor(textColor);
                    } else {
                        editText.setTextColor(Color.RED);
                    }

                    editText = widthInput.getEditText();
                    editText.removeTextChangedListener(widthWatcher);

                    // With an original size of 1000x750 and height 600, 1.3333334 * 600 =
                    // 800.00006, which is truncated to 800.
                    int value = (int) (originalWidth * 1.0f / originalHeight * height);

                    if (value >= minSize && value <= maxWidth ) {
                        editText.setTextColor(textColor);
                    } else {
                        editText.setTextColor(Color.RED);
                    }

                    editText.setText(value + "");
                    editText.addTextChangedListener(widthWatcher);

                }
            }
        };

        // Registered only after bindViews has filled in the starting play size, so those first
        // values are not recomputed from each other.
        widthInput.getEditText().addTextChangedListener(widthWatcher);
        heightInput.getEditText().addTextChangedListener(heightWatcher);

        sureButton.setOnClickListener(this);

        saveAlbumView.setOnClickListener(this);
    }


    /**
     * Looks up the views, then reads the arguments and derives the bounds, hints and starting
     * text; without arguments it closes the dialog.
     */
    private void bindViews(View view) {
        originSizeText = view.findViewById(R.id.draft_origin_size);
        playSizeText = view.findViewById(R.id.draft_play_size);
        widthInput = view.findViewById(R.id.play_width);
        heightInput = view.findViewById(R.id.play_height);
        sureButton = view.findViewById(R.id.sure_btn);
        saveAlbumView = view.findViewById(R.id.save_album);

        Bundle args = getArguments();
        if (args != null) {
            originalWidth = args.getInt(StringDecoder.decode(""));
            originalHeight = args.getInt(StringDecoder.decode(""));
            playWidth = args.getInt(StringDecoder.decode(""));
            playHeight = args.getInt(StringDecoder.decode(""));
            ratio = args.getFloat(StringDecoder.decode(""));

            // For example, an original width of 2000 with ratio 2.5 gives 5000, and with ratio 4
            // it gives 8000, which is capped to 6000.
            maxWidth = Math.min((int) (originalWidth * ratio), 6000);
            maxHeight = Math.min((int) (originalHeight * ratio), 6000);

            // The hint shows the allowed range, min to max; the height field uses the same format
            // string.
            widthInput.setHint(String.format(getString(R.string.width_str), minSize, maxWidth));
            widthInput.setInputType(InputType.TYPE_CLASS_NUMBER);

            String text = playWidth +"";
            widthInput.getEditText().setText(text);
            widthInput.getEditText().setSelection(text.length());

            heightInput.setHint(String.format(getString(R.string.width_str), minSize, maxHeight));
            heightInput.setInputType(InputType.TYPE_CLASS_NUMBER);

            text = playHeight +"";
            heightInput.getEditText().setText(text);
            heightInput.getEditText().setSelection(text.length());
            // Uses the activity cached in onAttach. The starting values get no colour here; fields
            // are recoloured only when edited.
            textColor = ThemeUtils.resolveAttrFromContext(activity, R.attr.bold_text_color).data;
        } else {
            dismiss();
        }

    }


    public void setListener(OnOptionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_album:
                // Closes only when a listener exists to receive the click.
                if (listener != null) {
                    listener.onSaveAlbumClick();
                    dismiss();
                }
                break;
            case R.id.sure_btn:
                if (listener != null) {

                    String widthStr = widthInput.getEditText().getText().toString();
                    String heightStr = heightInput.getEditText().getText().toString();

                    // An empty field makes the click do nothing and leaves the dialog open.
                    if (TextUtils.isEmpty(widthStr) || TextUtils.isEmpty(heightStr)) {
                        return;
                    }

                    int width = Integer.valueOf(widthStr);
                    int height = Integer.valueOf(heightStr);

                    // Both sides must be in range; otherwise nothing happens, and the red text
                    // shows which side is wrong.
                    if (width >= minSize && width <= maxWidth && height >= minSize && height <= maxHeight) {
                        // The ratio is taken from the width alone, since the watchers keep height
                        // proportional: a width of 1500 over an original width of 1000 gives 1.5.
                        float ratio = Integer.valueOf(widthStr) * 1f / originalWidth;

                        listener.onSizeConfirmed(ratio);

                        dismiss();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.replay_opt_layout, container, false);
        bindViews(rootView);
        // The order matters: bindViews sets the fields the watchers and the origin text rely on.
        initTextWatchers();
        updateOriginSizeText();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Width comes from getDialogWidth and height wraps the content; the window can be null, so
        // it is checked first.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
