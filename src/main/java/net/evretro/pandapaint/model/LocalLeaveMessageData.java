package net.evretro.pandapaint.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A product card shown locally in a chat before it is sent as a LeaveMessageData.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LocalLeaveMessageData extends LeaveMessageData {
    private long leaveTime;
    private boolean showMessage;

    public long getLeaveTime() {
        return leaveTime;
    }

    public void setLeaveTime(long leaveTime) {
        this.leaveTime = leaveTime;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }
}
