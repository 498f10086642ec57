package net.evretro.pandapaint.event;

/**
 * 存储卡挂载或移除：刷新存储卷列表
 */
public class SDCardStateChangeEvent {
}
