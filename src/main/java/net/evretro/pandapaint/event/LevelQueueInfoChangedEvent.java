package net.evretro.pandapaint.event;

/**
 * 等级评定排队信息有变化：重新请求
 */
public class LevelQueueInfoChangedEvent {
}
