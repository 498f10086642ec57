package com.bravinex.filepicker.filepicker;

/**
 * 选择监听
 */
public interface SelectionListener {

    /**
     * 选择文件改变标志
     */
    void onSelectionChanged(long diff);
}
