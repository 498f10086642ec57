package net.evretro.pandapaint.event;

/**
 * 当前存储卷的草稿占用已重新计算
 */
public class DraftSizeEvent {
}
