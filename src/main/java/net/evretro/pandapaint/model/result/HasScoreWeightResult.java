package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of api/evaluate/hasScoreWeight: true when the user passed the rating test.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HasScoreWeightResult extends ResultBase {
    private boolean data;

    public boolean isData() {
        return data;
    }

    public void setData(boolean data) {
        this.data = data;
    }
}
