/*
 * Adds a list of Work items to the ResultBase fields for the rating list replies.
 */
package net.evretro.pandapaint.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.work.Work;

/**
 * Reply of the rating lists (api/evaluate/getList, getTestList, getRecoveryList): works to rate.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RatingWorkResult extends ResultBase {
    /**
     * Null when the JSON has no data key, because Jackson then leaves the field unset rather than
     * making an empty list.
     */
    private ArrayList<Work> data;

    public ArrayList<Work> getData() {
        return data;
    }

    public void setData(ArrayList<Work> data) {
        this.data = data;
    }
}
