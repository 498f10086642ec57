package net.evretro.pandapaint.event;

/**
 * 灵感正文需要按最新内容重新显示（编辑页）
 */
public class FullContentRefreshEvent {
}
