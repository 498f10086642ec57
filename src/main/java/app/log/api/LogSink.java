/*
 * Defines a log destination that takes a message, optionally with a throwable.
 */
package app.log.api;

public interface LogSink {
    void log(String message);

    void log(String message, Throwable throwable);
}
