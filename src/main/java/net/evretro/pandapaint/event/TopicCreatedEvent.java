package net.evretro.pandapaint.event;

/**
 * 新话题已创建
 */
public class TopicCreatedEvent {
}
