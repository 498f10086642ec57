/*
 * Wraps the Tencent IM group manager so that group join and quit requests log their outcome before
 * passing it to an optional caller callback. Each method builds its own TIMCallBack that logs
 * under TAG. That callback then forwards the error code and message, or the success, to the
 * caller's callback when one is given. The two methods share nothing except the static TAG string.
 */
package net.evretro.pandapaint.imhelper;

import androidx.annotation.NonNull;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.log.QLog;

import net.evretro.pandapaint.StringDecoder;

public class GroupManager {

    /**
     * Holds label, which is set from the third of the five values decoded when this class is first
     * loaded.
     */
    public static class Keys {

        public static String label;
        static {
            StringDecoder.decode("");
            StringDecoder.decode("");
            label = StringDecoder.decode("");
            StringDecoder.decode("");
            StringDecoder.decode("");
        }
    }

    public static String TAG = StringDecoder.decode("");

    /**
     * groupId must not be null and reason is sent with the join request; callBack may be null, in
     * which case the outcome is only logged.
     */
    public static void joinGroup(@NonNull String groupId, String reason, TIMCallBack callBack) {
        TIMGroupManager.getInstance().applyJoinGroup(groupId, reason, new TIMCallBack() {

            @Override
            public void onError(int s, String e) {
                QLog.e(TAG, StringDecoder.decode("") + s + StringDecoder.decode("") +e);
                if (callBack != null) {
                    callBack.onError(s,e);
                }
            }

            @Override
            public void onSuccess() {
                QLog.i(TAG, StringDecoder.decode(""));
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }

        });
    }


    /**
     * Unlike joinGroup, the error log carries only the message, but the caller still receives both
     * the code and the message.
     */
    public static void quitGroup(String groupId, TIMCallBack callback) {
        TIMCallBack cb = new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                QLog.e(TAG, StringDecoder.decode("") + s);
                if (callback != null) {
                    callback.onError(i, s);
                }
            }

            @Override
            public void onSuccess() {
                QLog.d(TAG, StringDecoder.decode(""));
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        };
        TIMGroupManager.getInstance().quitGroup(groupId, cb);
    }
}
