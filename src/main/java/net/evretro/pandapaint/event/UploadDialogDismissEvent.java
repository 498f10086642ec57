package net.evretro.pandapaint.event;

/**
 * 图片或视频上传结束：关闭上传对话框
 */
public class UploadDialogDismissEvent {
}
