package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * Reply of api/user/getAliasMap: the remarks (aliases) the user gave to others, with the map version.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AliasMapResult extends ResultBase {
    private int version;
    private ArrayList<AliasMapItem> data;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public ArrayList<AliasMapItem> getData() {
        return data;
    }

    public void setData(ArrayList<AliasMapItem> data) {
        this.data = data;
    }
}
