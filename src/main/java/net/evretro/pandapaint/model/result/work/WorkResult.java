/*
 * Response model that adds one Work payload, read from the data key, to the common fields
 * inherited from ResultBase.
 */
package net.evretro.pandapaint.model.result.work;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.evretro.pandapaint.model.result.ResultBase;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkResult extends ResultBase {
    private Work data;

    public Work getData() {
        return data;
    }

    public void setData(Work data) {
        this.data = data;
    }
}
