// Stands in for MobTech's SMSSDK (cn.smssdk, not served; its SMS server can't be had here). Sending a code makes a
// random 4-digit code and keeps it as the last code of that phone instead of texting it; checking a code compares
// with that one. The backend replacement and tests read the code with getLastCode(phone). Handlers hear the results
// on the calling thread. Plain Java (no android.*), so the backend can use it on a plain JVM.
package cn.smssdk;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> lastCodes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    /** "Sends" a new code to the phone: it becomes the phone's last code (getLastCode). */
    public static void getVerificationCode(String zone, String phone) {
        String key = normalize(phone);
        if (key.isEmpty()) {
            notifyHandlers(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new Throwable("phone number is empty"));
            return;
        }
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        synchronized (lastCodes) {
            lastCodes.put(key, code);
        }
        notifyHandlers(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
    }

    /** Checks a code against the last one sent to the phone. */
    public static void submitVerificationCode(String zone, String phone, String code) {
        String expected = getLastCode(phone);
        if (expected != null && expected.equals(code == null ? null : code.trim())) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("country", zone);
            data.put("phone", phone);
            notifyHandlers(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        } else {
            notifyHandlers(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                    new Throwable(expected == null ? "no code was sent to this phone" : "wrong verification code"));
        }
    }

    /** The last code sent to the phone, null if none: for the backend replacement and tests. */
    public static String getLastCode(String phone) {
        synchronized (lastCodes) {
            return lastCodes.get(normalize(phone));
        }
    }

    private static String normalize(String phone) {
        return phone == null ? "" : phone.replaceAll("[\\s-]", "");
    }

    private static void notifyHandlers(int event, int result, Object data) {
        for (EventHandler handler : handlers) {
            handler.afterEvent(event, result, data);
        }
    }
}
