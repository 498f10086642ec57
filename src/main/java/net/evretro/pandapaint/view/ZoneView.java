/*
 * Compound view that shows a zone as one line of text built from its name and code. The two
 * constructors taking an AttributeSet inflate the layout and start with a built-in default zone.
 * setZone replaces the held zone and rewrites the label, and the getters read from the held zone.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.model.ZoneBean;

public class ZoneView extends LinearLayout {
    public static final String ZONE_CODE = StringDecoder.decode("");

    private TextView tvZone;
    private ZoneBean mZone;

    public ZoneView(Context context) {
        super(context);
    }


    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_zone, this, true);
        tvZone = findViewById(R.id.tv_zone);
        mZone = new ZoneBean();
        mZone.setCode(StringDecoder.decode(""));
        mZone.setName(StringDecoder.decode(""));
        mZone.setSubName(StringDecoder.decode(""));
        mZone.setGroup(StringDecoder.decode(""));
        // Goes through setZone so the label shows the default zone as soon as the view is built.
        setZone(mZone);
    }


    public ZoneBean getZone() {
        return mZone;
    }

    public String getZoneCode() {
        // Reads the currently held zone, so it follows the last setZone call.
        return mZone.getCode();
    }

    public void setZone(ZoneBean zone) {
        this.mZone = zone;
        // Relies on tvZone having been found by initView. The label is the name, then the code,
        // each followed by a decoded piece of text.
        tvZone.setText(this.mZone.getName() + StringDecoder.decode("") + this.mZone.getCode() + StringDecoder.decode(""));
    }

    public ZoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ZoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }
}
