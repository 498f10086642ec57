package net.evretro.pandapaint.event;

/**
 * 用户在 IM 状态提示中选择退出 IM
 */
public class IMExitEvent {
}
