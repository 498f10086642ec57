/*
 * Returns the id of an uploaded draft as a top-level draftId key beside the inherited fields.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadDraftResult extends ResultBase {
    /**
     * Reads 0 when the reply has no draftId key.
     */
    private int draftId;

    public int getDraftId() {
        return draftId;
    }

    public void setDraftId(int draftId) {
        this.draftId = draftId;
    }
}
