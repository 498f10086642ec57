/*
 * Holds a header string and a body string, and can parse the body into a JSON object.
 */
package app.message.envelope;

import android.text.TextUtils;

import org.json.JSONObject;

final public class Envelope {

    String header;
    public String  body;

    public Envelope(String header,String body) {
        this.header = header;
        this.body = body;
    }

    public final JSONObject toJsonObject() {
        // A null or empty body returns null before any parse, and malformed text also ends as
        // null, so callers see one result for both.
        if (TextUtils.isEmpty(body))
            return null;
        JSONObject obj = null;
        try {
            obj = new JSONObject(body);
        } catch (Exception e) {
            // a body that does not parse yields null
        }

        return obj;
    }

    @Override
    public final String toString() {
        return "\nenvelop:"+header+"\nbody:"+body;
    }
}
