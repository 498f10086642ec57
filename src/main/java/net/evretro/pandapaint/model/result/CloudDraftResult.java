/*
 * Adds a list of CloudItem drafts to the ResultBase fields, and the list is null when the reply
 * has no data key.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * Reply of api/draft/getDraft: the user's cloud drafts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudDraftResult extends ResultBase {
    private ArrayList<CloudItem> data;

    public ArrayList<CloudItem> getData() {
        return data;
    }

    public void setData(ArrayList<CloudItem> data) {
        this.data = data;
    }
}
