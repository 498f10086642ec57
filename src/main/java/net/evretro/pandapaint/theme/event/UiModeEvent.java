/*
 * Event object holding the UiMode that BaseFragment.onUiModeChange switches the theme to.
 */
package net.evretro.pandapaint.theme.event;

import net.evretro.pandapaint.theme.UiMode;

/**
 * UI模式修改事件
 *
 */

public class UiModeEvent {
    public UiMode mode;

    public UiModeEvent(UiMode mode) {
        this.mode = mode;
    }
}
