package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * Reply of api/draft/getLog: the synced versions of one cloud draft.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudSyncLogsResult extends ResultBase {
    private ArrayList<CloudItem> data;

    public ArrayList<CloudItem> getData() {
        return data;
    }

    public void setData(ArrayList<CloudItem> data) {
        this.data = data;
    }
}
