/*
 * Holds a list of recommend types and marks itself with status 1 when constructed.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendTypesResult extends ResultBase {
    private ArrayList<RecommendType> types;

    public RecommendTypesResult() {
        // Every new instance starts with status 1 through the inherited setter, and keeps it until
        // something sets the status again.
        setStatus(1);
    }

    public ArrayList<RecommendType> getTypes() {
        return types;
    }

    public void setTypes(ArrayList<RecommendType> types) {
        this.types = types;
    }
}
