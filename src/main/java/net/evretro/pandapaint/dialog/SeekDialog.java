/*
 * Wraps a seek bar in an undimmed dialog, with one-step left and right buttons and a text label.
 * The constructor builds everything, and every programmatic change goes through setProgress, which
 * keeps the stored progress, the bar and the label in step. A change listener can only be attached
 * after construction, so the initial setProgress call reaches no listener.
 */
package net.evretro.pandapaint.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;

public class SeekDialog {
    private Context context;
    private TextView progressText;
    private SeekBar seekBar;
    private AlertDialog dialog;
    /**
     * progress is the current bar value and max is its upper bound; both count from zero.
     */
    private int progress, max;

    public SeekDialog(Context context, int progress, int max) {
        this.context = context;
        this.progress = progress;
        this.max = max;
        createDialog();
    }

    private void createDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_seek, null);

        progressText = view.findViewById(R.id.tv_progress);
        ImageView ivLeft = view.findViewById(R.id.iv_left);
        ImageView ivRight = view.findViewById(R.id.iv_right);
        seekBar = view.findViewById(R.id.seekBar);

        seekBar.setMax(max);
        seekBar.setProgress(progress);

        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps down by one and clamps at 0.
                int progress1 = seekBar.getProgress() - 1;
                progress = progress1 < 0 ? 0 : progress1;
                setProgress(progress);
            }
        });

        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps up by one and clamps at max.
                int progress1 = seekBar.getProgress() + 1;
                progress = progress1 > max ? max : progress1;
                setProgress(progress);
            }
        });

        setProgress(this.progress);

        dialog = new AlertDialog.Builder(context, R.style.DialogThemeRoundCorner).setView(view).create();
        Window window = dialog.getWindow();
        // A dim amount of zero leaves the screen behind the dialog undarkened.
        window.setDimAmount(0);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }

    /**
     * The buttons clamp before calling this; the method itself stores and displays the value
     * exactly as given.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        seekBar.setProgress(progress);
        // The label counts from one. For example, progress 0 with max 9 displays 1 and 10 on
        // either side of the string returned by StringDecoder.
        progressText.setText((progress + 1) + StringDecoder.decode("UE5O") + (max + 1));
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

}
