/*
 * Holds a row of AddImageView slots capped at mMaxView, 3 by default, and adds an empty slot for
 * picking a picture whenever none is empty and there is room. dataList is the source of truth:
 * notifyDataSetChanged rebuilds the children from it after every add or removal. Filling a slot
 * through AddImageView.setImageURI doesn't notify this container, so the caller must call
 * notifyDataSetChanged afterwards. Clicks on a slot's image or clear button go to the listeners
 * set here, which decide what to pick or remove.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.R;

/**
 * 图片选择容器
 */
public class AddImageViewContainer extends LinearLayout {
    private List<AddImageView> dataList = new ArrayList<>();
    private Context mContext;
    private int mMaxView = 3;

    public interface OnItemClearListener {
        void onClear(AddImageView v);
    }

    public interface OnItemImgClickListener {
        void onClick2(AddImageView v);
    }

    private OnItemImgClickListener onImgClickListener;
    private OnItemClearListener onClearClickListener;

    public void setOnImgClickListener(OnItemImgClickListener onImgClickListener) {
        this.onImgClickListener = onImgClickListener;
    }

    public void setOnClearClickListener(OnItemClearListener onClearClickListener) {
        this.onClearClickListener = onClearClickListener;
    }

    /**
     * 创建一个空的AddImageView实例
     */
    private AddImageView generateEmptyImgView() {
        AddImageView emptyImgView = new AddImageView(mContext);
        // The listener field is read at click time, so a listener set after the slot was created
        // is still used; with none set, the click does nothing.
        emptyImgView.findViewById(R.id.iv_jubao).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onImgClickListener != null) {
                    onImgClickListener.onClick2(emptyImgView);
                }
            }
        });
        emptyImgView.findViewById(R.id.iv_clear).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClearClickListener != null) {
                    onClearClickListener.onClear(emptyImgView);
                }
            }
        });
        return emptyImgView;
    }

    public void addEmptyImgView() {
        // At the cap the call does nothing: with mMaxView 3 and three slots, no fourth is created.
        if (dataList.size() >= mMaxView) {
            return;
        }
        dataList.add(generateEmptyImgView());
        notifyDataSetChanged();
    }

    private void init(Context context) {
        mContext = context;
    }

    /**
     * This is the live list, not a copy; edits made through it appear only after
     * notifyDataSetChanged.
     */
    public List<AddImageView> getData() {
        return dataList;
    }

    public int getMaxView() {
        return mMaxView;
    }

    public void notifyDataSetChanged() {
        // Removing all children first lets the same AddImageView instances be re-added in list
        // order without double parenting.
        removeAllViews();
        boolean hasEmptyImgView = false;

        for (AddImageView imgView : dataList) {
            addView(imgView);
            if (!imgView.hasImg()) {
                hasEmptyImgView = true;
            }
        }
        // 如果集合中没有空的View，且数量小于最大值，就添加一个空的imgView
        if (!hasEmptyImgView && dataList.size() < mMaxView) {
            // This calls back into notifyDataSetChanged, so a rebuild recurses once. Example with
            // max 3 and two filled slots: both are added, no empty one is found, and a third empty
            // slot is appended. The nested pass sees that slot as empty and stops.
            addEmptyImgView();
        }
    }

    public void removeData(AddImageView imgView) {
        // View doesn't override equals, so removal is by identity; an unknown view leaves the list
        // unchanged but still triggers a rebuild.
        dataList.remove(imgView);
        notifyDataSetChanged();
    }

    public void setMaxView(int maxView) {
        // Existing slots are neither trimmed nor rebuilt here; the new cap applies from the next
        // add or rebuild.
        this.mMaxView = maxView;
    }

    public AddImageViewContainer(Context context) {
        super(context);
        init(context);
    }

    public AddImageViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AddImageViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
