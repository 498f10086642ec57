/*
 * Running this only hands task to the PaintView reached through owner.replay via queueEvent; the
 * task itself runs later, from that queue.
 */
package net.evretro.pandapaint.paint.manager;

/**
 * 画布的事件分发任务
 */

class ViewEventTaskB implements Runnable{
    final RendererOwnerC owner;
    final Runnable task;
    ViewEventTaskB(RendererOwnerC owner,Runnable task){
        this.owner=owner;
        this.task=task;
    }

    @Override
    public void run() {
        owner.replay.paintView.queueEvent(task);
    }
}
