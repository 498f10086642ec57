/*
 * Lets a list tell a placeholder view which NO_DATA_TYPE state to show.
 */
package net.evretro.pandapaint.view.emptyview;

public interface EmptyStateView {
    void showType(NO_DATA_TYPE type);
}
