// Stands in for MobTech SMSSDK's EventHandler (cn.smssdk, not served): what a page registers with SMSSDK to hear
// how sending or checking a verification code ended.
package cn.smssdk;

public class EventHandler {

    /**
     * @param event  SMSSDK.EVENT_GET_VERIFICATION_CODE or SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE
     * @param result SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR
     * @param data   on error a Throwable telling why
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
