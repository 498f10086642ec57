/*
 * Supplies the work id and request type that DanmuPresenter uses for caching and page requests.
 */
package net.evretro.pandapaint.danmaku;

public interface DanmuSource {

    int getWorkId();

    int getType();
}
