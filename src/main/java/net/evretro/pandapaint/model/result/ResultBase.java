package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The reply envelope of every backend call: {"status": 1, "msg": "..."}. Status 1 is success, 50 an invalid token.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultBase {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
