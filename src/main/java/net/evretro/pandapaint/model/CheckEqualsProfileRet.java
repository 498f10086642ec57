package net.evretro.pandapaint.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.evretro.pandapaint.model.result.ResultBase;

/**
 * Reply of api/user/checkEqualsUserExt: data is true when the stored value equals the one sent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckEqualsProfileRet extends ResultBase {
    private boolean data;

    public boolean isData() {
        return data;
    }

    public void setData(boolean data) {
        this.data = data;
    }
}
