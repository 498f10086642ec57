/*
 * Dialog fragment that shows a draft's creation date, resolution with dpi, line count and painting
 * time, all read from its argument bundle. It offers two options that report 1 or 2 to a listener.
 * onCreateView reads the arguments, looks up the views, attaches click handlers and then fills the
 * texts, in that order because each step uses fields set by the step before. onStart then sizes
 * the window.
 */
package net.evretro.pandapaint.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.fragments.BaseDialogFragment;
import net.evretro.pandapaint.utils.DateTimeUtils;
import net.evretro.pandapaint.utils.ResourceHelper;

public class DraftInfoDialog extends BaseDialogFragment implements View.OnClickListener {


    /**
     * Bundle keys for the arguments read in onCreateView; callers must store each value under the
     * same constant with the matching type, int or long.
     */
    public static final String ARG_WIDTH = StringDecoder.decode("");//宽
    public static final String ARG_HEIGHT =StringDecoder.decode("");//高
    public static final String ARG_DPI = StringDecoder.decode("");//dpi
    public static final String ARG_CREATE_TIME =StringDecoder.decode("");//创建时间
    public static final String ARG_LINE_COUNT = StringDecoder.decode("");//描线，层数
    public static final String ARG_PAINT_TIME = StringDecoder.decode("");//绘画时长

    private FrameLayout firstOptionLayout;
    private FrameLayout secondOptionLayout;
    private OnTypeSelectedListener listener;
    private long createTime;//创建时间
    private int width;//宽
    private int height;//高
    private int dpi;//dpi
    private int lineCount;//描线，层数
    private long paintTime;//绘画时长
    private TextView resolutionView;
    private TextView createTimeView;
    private TextView lineCountView;
    private TextView paintTimeView;

    private void bindDraftInfo() {

        //bind create time
        String createTimeFormat=ResourceHelper.getString(R.string.draft_info_create_time);
        String date= DateTimeUtils.formatDateOnly(createTime);
        // The format string receives the formatted date as its only argument.
        createTimeView.setText(String.format(createTimeFormat,date));

        //bind resolution info
        String resolutionFormat=ResourceHelper.getString(R.string.draft_info_resolution);
        // The resolution format gets width, height and dpi in that order, so its placeholders must
        // follow the same order.
        resolutionView.setText(String.format(resolutionFormat,width,height,dpi));

        //bind line info
        String lineFormat=ResourceHelper.getString(R.string.draft_info_line_count);
        lineCountView.setText(String.format(lineFormat,lineCount));

        //bind paint time
        String timeFormat=ResourceHelper.getString(R.string.draft_info_paint_time);
        // paintTime goes through DateTimeUtils.formatDurationHm before it fills the format.
        paintTimeView.setText(String.format(timeFormat, DateTimeUtils.formatDurationHm(paintTime)));
    }

    private void setClickListeners() {
        firstOptionLayout.setOnClickListener(this);
        secondOptionLayout.setOnClickListener(this);

    }

    private void findViews(View view) {
        createTimeView=view.findViewById(R.id.draft_info_create_time);
        resolutionView=view.findViewById(R.id.draft_info_resolution);
        lineCountView=view.findViewById(R.id.draft_info_line_count);
        paintTimeView=view.findViewById(R.id.draft_info_paintTime);

        firstOptionLayout=(FrameLayout)view.findViewById(R.id.shadowLayout1);
        secondOptionLayout=(FrameLayout)view.findViewById(R.id.shadowLayout2);
    }

    /**
     * The listener is optional, but without it option clicks do nothing and the dialog stays open.
     */
    public void setOnTypeSelectedListener(OnTypeSelectedListener listener){this.listener=listener;}

    @Override
    public void onClick(View v) {
        // Option one reports 1 and option two reports 2, after which the dialog is dismissed.
        switch(v.getId()){
            case R.id.shadowLayout1:
                if(listener!=null){
                    listener.onTypeSelected(1);
                    dismiss();
                }
                break;
            case R.id.shadowLayout2:
                if(listener!=null){
                    listener.onTypeSelected(2);
                    dismiss();
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v=inflater.inflate(R.layout.dialog_draft_info,container,false);
        applyThemeBackground(getDialog().getWindow(),v);
        //get arguments
        Bundle bundle=getArguments();
        // Missing keys read as 0, except dpi, which falls back to 300.
        createTime=bundle.getLong(ARG_CREATE_TIME,0);
        width=bundle.getInt(ARG_WIDTH,0);
        height=bundle.getInt(ARG_HEIGHT,0);
        lineCount=bundle.getInt(ARG_LINE_COUNT,0);
        paintTime=bundle.getLong(ARG_PAINT_TIME,0);
        dpi=bundle.getInt(ARG_DPI,300);

        findViews(v);
        setClickListeners();
        bindDraftInfo();

        return v;
    }

    public interface OnTypeSelectedListener{
        void onTypeSelected(int position);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start fixes the window to getDialogWidth() wide and as tall as its content.
        getDialog().getWindow().setLayout(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
