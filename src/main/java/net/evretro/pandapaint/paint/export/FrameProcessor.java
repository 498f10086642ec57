package net.evretro.pandapaint.paint.export;

/**
 * 帧处理器
 */

public interface FrameProcessor<T> extends FrameIterator<T> {

    // 在正式开始生成之前调用
    void prepare();

    // 生成完成后会调用这个方法
    void finish();

    // 接收新生成的帧
    void accept(T bitmap);
}
