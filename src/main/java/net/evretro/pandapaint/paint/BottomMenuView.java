/*
 * Places two inflated item rows at opposite edges of the bar; setRedoUndoPos swaps which row sits
 * on which side.
 */
package net.evretro.pandapaint.paint;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import net.evretro.pandapaint.R;

public class BottomMenuView extends RelativeLayout {
    private LinearLayout items1;
    private LinearLayout items2;

    public BottomMenuView(Context context) {
        super(context);
    }

    public BottomMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BottomMenuView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The rows are looked up only here, after inflation, so setRedoUndoPos depends on this
        // having run.
        items1 = (LinearLayout) findViewById(R.id.items1);
        items2 = (LinearLayout) findViewById(R.id.items2);
    }

    public void setRedoUndoPos(boolean left) {
        LayoutParams params1 = (LayoutParams) items1.getLayoutParams();
        LayoutParams params2 = (LayoutParams) items2.getLayoutParams();

        // addRule with 0 removes a rule, so each row keeps one parent-edge alignment. left = true
        // puts items1 on the right and items2 on the left; false does the reverse. The existing
        // LayoutParams objects are edited in place.
        if (left) {
            params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        } else {
            params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

            params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
    }
}
