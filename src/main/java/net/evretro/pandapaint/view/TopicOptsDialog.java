/*
 * Shows an action dialog for one work, with delete, set-top and set-competitive entries.
 * newInstance stores the work and two integer flags, type and from, in the arguments. onCreateView
 * reads them back, then initViews hides entries by those flags and picks toggle labels from the
 * work's current state. bindClickListeners puts the single listener from setClickListener on all
 * three entries, so that listener must tell them apart by view id and must be set before the view
 * is created. onStart sizes the window.
 */
package net.evretro.pandapaint.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.fragments.BaseDialogFragment;
import net.evretro.pandapaint.model.result.work.Work;

public class TopicOptsDialog extends BaseDialogFragment {
    /**
     * Bundle keys shared by newInstance and onCreateView.
     */
    public static final String ARG_WORK = StringDecoder.decode("");
    public static final String ARG_TYPE = StringDecoder.decode("");
    public static final String ARG_FROM = StringDecoder.decode("");

    private Work work;
    private int type, from;
    private View dividerTop, dividerBottom;
    private TextView tvDelete, tvSetTop, tvSetCompetitive;
    /**
     * One handler shared by the delete, set-top and set-competitive views.
     */
    private View.OnClickListener clickListener;

    public static TopicOptsDialog newInstance(Work work, int type, int from) {
        TopicOptsDialog fragment = new TopicOptsDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_WORK, work);
        args.putInt(ARG_TYPE, type);
        args.putInt(ARG_FROM, from);
        fragment.setArguments(args);
        return fragment;
    }

    public void initViews(View v) {
        dividerTop = v.findViewById(R.id.view_divider_1);
        dividerBottom = v.findViewById(R.id.view_divider_2);
        tvDelete = v.findViewById(R.id.tv_del);
        tvSetTop = v.findViewById(R.id.tv_set_top);
        tvSetCompetitive = v.findViewById(R.id.tv_set_competitive);

        // When from is 1, only delete remains, with both dividers hidden.
        if (1 == from) {
            tvSetCompetitive.setVisibility(View.GONE);
            tvSetTop.setVisibility(View.GONE);
            dividerTop.setVisibility(View.GONE);
            dividerBottom.setVisibility(View.GONE);
        }

        // These types drop set-top and its divider on top of the from rule. For example, from 0
        // with type 2 leaves delete and set-competitive, while type 3 leaves all three.
        if (type == 1 || type == 2 || type == 5 || type == 6) {
            dividerBottom.setVisibility(View.GONE);
            tvSetTop.setVisibility(View.GONE);
        }

        // Each toggle's label shows the action that reverses the current state: a boutique work
        // offers cancel, and a topped work offers un-top.
        if (work.getIsBoutique()) {
            tvSetCompetitive.setText(R.string.work_cancel_competitive);
        } else
            tvSetCompetitive.setText(R.string.work_set_competitive);

        if (work.getIsToped()) {
            tvSetTop.setText(R.string.work_set_none_top);
        } else tvSetTop.setText(R.string.work_set_top);
    }

    public void bindClickListeners() {
        // The listener is copied onto the views at this point, so one passed to setClickListener
        // after onCreateView is not used.
        tvDelete.setOnClickListener(clickListener);
        tvSetTop.setOnClickListener(clickListener);
        tvSetCompetitive.setOnClickListener(clickListener);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Adds a back-stack entry to a new transaction, then shows the dialog through show.
     */
    public void show2(FragmentManager fm) {
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.addToBackStack(null);
        this.show(fm, StringDecoder.decode(""));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_topic_opt, container, false);

        Bundle args = getArguments();
        work = args.getParcelable(ARG_WORK);
        type = args.getInt(ARG_TYPE);
        // Reads the same bundle as args above.
        from = getArguments().getInt(ARG_FROM);
        initViews(view);
        bindClickListeners();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The width is applied once the dialog window exists; the height wraps the content.
        Window window = this.getDialog().getWindow();
        if (window != null) {
            window.setLayout(getDialogWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

}
