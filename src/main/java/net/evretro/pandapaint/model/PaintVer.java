package net.evretro.pandapaint.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The newest paint data version the app understands, with the tip shown for newer works.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaintVer {
    private int paint_data_ver;
    private String tips;

    public int getPaint_data_ver() {
        return paint_data_ver;
    }

    public void setPaint_data_ver(int paint_data_ver) {
        this.paint_data_ver = paint_data_ver;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
