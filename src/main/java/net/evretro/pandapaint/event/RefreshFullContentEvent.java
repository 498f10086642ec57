package net.evretro.pandapaint.event;

/**
 * 灵感正文需要重新显示（详情页）
 */
public class RefreshFullContentEvent {
}
