/*
 * Contract for uploading cached files that have not been sent yet.
 */
package app.event.cache;

public interface CacheTask {
    void uploadPendingFiles();
}
