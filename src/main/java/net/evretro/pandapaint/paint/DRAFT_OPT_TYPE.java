package net.evretro.pandapaint.paint;

/**
 * What a tap on a draft or folder does in the draft lists: NONE opens it, the others pick it for
 * an operation (FULL and LOCKED are the list's states while a pick is full or an operation runs).
 */
public enum DRAFT_OPT_TYPE {
    NONE,
    DELETE,
    MOVE,
    COPY,
    EXPORT,
    SEND,
    UPLOAD,
    UPLOAD_SINGLE,
    UPLOAD_MULTI,
    PICK_SEND,
    PICK_UPLOAD,
    FULL,
    LOCKED
}
