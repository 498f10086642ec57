/*
 * One alias entry that ties an alias string to a fans id and an attention id, bound from JSON with
 * unknown keys ignored.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AliasMapItem {
    private int fansId;
    private int attentionId;
    /**
     * May be null when the JSON omits it, and the two ids then default to 0.
     */
    private String alias;

    public int getFansId() {
        return fansId;
    }

    public void setFansId(int fansId) {
        this.fansId = fansId;
    }

    public int getAttentionId() {
        return attentionId;
    }

    public void setAttentionId(int attentionId) {
        this.attentionId = attentionId;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
