package net.evretro.pandapaint.event;

/**
 * 本地图片页点击拍照：请求打开相机
 */
public class ShowCameraEvent {
}
