package net.evretro.pandapaint.event;

/**
 * 网页请求刷新数据
 */
public class RefreshEvent {
}
