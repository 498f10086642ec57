package net.evretro.pandapaint.event;

/**
 * 弹幕已发送：关闭弹幕输入窗口
 */
public class AddDanmuEvent {
}
