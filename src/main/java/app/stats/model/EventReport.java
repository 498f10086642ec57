/*
 * Adds event id, type, time and content to the common report JSON from ReportBase, returning null
 * if the base step or a put fails.
 */
package app.stats.model;

import app.log.api.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class EventReport extends ReportBase {

    public int eventType;

    public String eventId;

    public long eventTime;

    public String eventContent;

    @Override
    public String toJsonString() {
        return super.toJsonString();
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject json = super.toJson();
            if (json == null) {
                return null;
            }
            json.put("eventId", this.eventId);
            json.put("eventType", this.eventType);
            json.put("eventTime", this.eventTime);
            JSONObject target = json;
            String key = "eventContent";
            // A null eventContent becomes "", so its key is always written; a null eventId leaves
            // no eventId key, because put with a null value removes the mapping.
            String content = this.eventContent == null ? "" : this.eventContent;
            target.put(key, content);
            return json;
        } catch (JSONException e) {
            Logger.logException(e);
            return null;
        }
    }
}
