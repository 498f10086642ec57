/*
 * Routes log messages through one shared, replaceable LogSink, which by default writes to logcat
 * under a tag built from "XMPush-" and the process id. Each level method adds the current thread
 * id and passes the message on only when its level is at least logLevel, so raising logLevel
 * silences the lower levels. Debug timing pairs startTimer with endTimer through two maps keyed by
 * a timer id, and works only while logLevel is 1 or lower. checkDebugMode sets a flag that decides
 * how logInfoSafe sends its messages.
 */
package app.log.api;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.xiaomi.push.ReportSystemInfo;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Logger {
    /**
     * Reads Logger.tag once, when the sink is built; tag is declared before logSink, so the
     * default sink gets the finished tag. Both methods write at verbose priority, whatever level
     * the caller used.
     */
    static class LogcatSink implements LogSink {
        private String tag;
        
        LogcatSink(){
            this.tag=Logger.tag;
        }

        @Override
        public void log(String content, Throwable th) {
            Log.v(tag, content, th);
        }

        @Override
        public void log(String message) {
            Log.v(tag, message);
        }
    }

    /**
     * Returned by startTimer when timing is off; the static block sets it to -1, below the
     * positive ids the counter hands out.
     */
    private static final Integer invalidId;
    private static AtomicInteger timerIdCounter;
    private static boolean debugEnabled = false;
    /**
     * A message passes when its level is at least this value. The default of 2 lets info (2) and
     * error (4) through and drops debug (1) and verbose (0).
     */
    private static int logLevel = 2;
    private static String tag = ("XMPush-" + Process.myPid());
    private static LogSink logSink = new LogcatSink();
    private static final HashMap<Integer, String> timerNames = new HashMap<>();
    private static final HashMap<Integer, Long> timerStartTimes = new HashMap<>();

    private static String addTidPrefix(String content) {
        return tidPrefix() + content;
    }

    public static void checkDebugMode(Context context) {
        if (ReportSystemInfo.isDebuggable(context)) {
            debugEnabled = true;
        }
    }

    /**
     * Acts only while logLevel is at most 1 and the id is still stored; both entries are removed,
     * so each id can end only once. A timer started at 1000 ms and ended at 1250 ms logs "name
     * ends in 250 ms".
     */
    public static void endTimer(Integer timerId) {
        if (logLevel <= 1) {
            if (timerStartTimes.containsKey(timerId)) {
                long startTime = timerStartTimes.remove(timerId);
                String timerName = timerNames.remove(timerId);
                logSink.log(timerName + " ends in " + (System.currentTimeMillis() - startTime) + " ms");
            }
        }
    }

    public static int getLogLevel() {
        return logLevel;
    }

    private static String formatMessage(String category, String content) {
        return tidPrefix() + "[" + category + "] " + content;
    }

    public static void logWithLevel(int level, String message) {
        if (level >= logLevel) {
            logSink.log(message);
        }
    }

    public static void logWithLevelAndException(int level, String message, Throwable throwable) {
        if (level >= logLevel) {
            logSink.log(message, throwable);
        }
    }

    public static void logDebug(String content) {
        logWithLevel(1, addTidPrefix(content));
    }

    public static void logError(String content) {
        logWithLevel(4, addTidPrefix(content));
    }

    public static void logErrorWithException(String content, Throwable throwable) {
        logWithLevelAndException(4, addTidPrefix(content), throwable);
    }

    public static void logInfo(String content) {
        logWithLevel(2, addTidPrefix(content));
    }

    // Goes through the sink in debug mode, otherwise straight to logcat.
    public static void logInfoSafe(String content) {
        // The else branch skips both the level check and the sink.
        if (debugEnabled) {
            logInfo(content);
        } else {
            Log.i(tag, addTidPrefix(content));
        }
    }

    public static void logThrowable(int level, Throwable throwable) {
        if (level >= logLevel) {
            logSink.log("", throwable);
        }
    }

    public static void logTagged(String category, String content) {
        logWithLevel(2, formatMessage(category, content));
    }

    public static void logVerbose(String content) {
        logWithLevel(0, addTidPrefix(content));
    }

    private static String tidPrefix() {
        return "[Tid:" + Thread.currentThread().getId() + "] ";
    }

    public static void logException(Throwable throwable) {
        logThrowable(4, throwable);
    }

    /**
     * Out-of-range values are still stored; the notice is logged before the assignment, so the old
     * level filters it.
     */
    public static void setLogLevel(int level) {
        if (level < 0 || level > 5) {
            logWithLevel(2, "set log level as " + level);
        }
        logLevel = level;
    }

    public static void setLogSink(LogSink sink) {
        logSink = sink;
    }

    /**
     * incrementAndGet on a counter that starts at 1 makes the first id 2.
     */
    public static Integer startTimer(String name) {
        if (logLevel <= 1) {
            Integer timerId = Integer.valueOf(timerIdCounter.incrementAndGet());
            timerStartTimes.put(timerId, Long.valueOf(System.currentTimeMillis()));
            timerNames.put(timerId, name);
            logSink.log(name + " starts");
            return timerId;
        }
        return invalidId;
    }

    static {
        AtomicInteger atomicInteger = new AtomicInteger(1);
        timerIdCounter = atomicInteger;
        invalidId = Integer.valueOf(atomicInteger.get() * -1);
    }
}
