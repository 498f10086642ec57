package net.evretro.pandapaint.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import net.evretro.pandapaint.R;

/**
 * 带有ContextMenu的RecyclerView
 */
public class ContextMenuRecyclerView  extends RecyclerView {

    public static class RecyclerContextMenuInfo implements ContextMenu.ContextMenuInfo {
        public RecyclerContextMenuInfo(int position, long id) {
            this.position = position;
        }
        public final int position;
    }

    private RecyclerContextMenuInfo recyclerContextMenuInfo;

    public ContextMenuRecyclerView(Context context) {
        super(context);
    }

    /**
     * The type of the current ContextMenu. 0 -> the view itself is the item; 1 -> the item view is stored in the view's tag
     */
    private int contextMenuType=0;

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return recyclerContextMenuInfo;
    }

    /**
     * Set the type of current ContextMenu
     *
     * @param value 0 -> the view itself is the item; 1 -> the item view is stored in the view's tag
     */
    public void setContextMenuType(final int value) {
        contextMenuType=value;
    }

    @Override
    public boolean showContextMenuForChild(final View originalView) {
        View v = originalView;
        int pos=-1;
        try {
            if (contextMenuType==0) {
                pos = getChildPosition(v);
            }else if(contextMenuType==1){
                pos = getChildPosition((View) originalView.getTag(R.id.qq_item_message));
            }
            if (pos < 0) {

                // Item Not Found
                return false;
            }

            final long id = getAdapter().getItemId(pos);
            recyclerContextMenuInfo = new RecyclerContextMenuInfo(pos, id);

            return super.showContextMenuForChild(originalView);
        } catch (Exception e) {
            // Any failure means no context menu is shown
            return false;
        }

    }

    public ContextMenuRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ContextMenuRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
