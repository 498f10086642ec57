/*
 * Collects a fixed-length numeric code in a focusable view that acts as its own text editor. The
 * soft keyboard reaches it through onCreateInputConnection and hardware keys through onKeyDown,
 * and both feed inputDigit and deleteDigit, which change the shared codes buffer and invalidate.
 * onDraw redraws every box from the buffer length, with a dot in each filled box and the active
 * colour on the next empty box while focused. The listener hears onComplete each time the buffer
 * becomes full, and onIncomplete each time a digit is deleted from a full buffer. A tap focuses
 * the view and asks for the keyboard.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.utils.AndroidUtils;

/**
 * Row of boxes for a numeric code or pay password: digits typed on the number keyboard fill the
 * boxes one by one and show as dots. A full code goes to the listener's onComplete; deleting from
 * a full code calls onIncomplete.
 */
public class VerificationCodeView extends View {

    /**
     * onIncomplete and onCancel default to doing nothing, so only onComplete must be implemented.
     */
    public interface OnCompleteListener {
        void onComplete(String code);

        default void onIncomplete() {
        }

        default void onCancel() {
        }
    }

    /**
     * Number of boxes, fixed at construction and at least 1; a layout value of 0 or below becomes
     * 1.
     */
    private final int codeLength;
    /**
     * Digits entered so far, never longer than codeLength; it holds only ASCII digits, as
     * inputDigit is the only place that appends.
     */
    private final StringBuilder codes = new StringBuilder();
    private OnCompleteListener completeListener;

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    /**
     * Gap between adjacent boxes in pixels; a row has codeLength - 1 gaps.
     */
    private final int boxSpacing;
    private final int normalColor;
    private final int activeColor;

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Six boxes unless the layout sets vcv_codeLength.
        int length = 6;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerificationCodeView);
            length = a.getInt(R.styleable.VerificationCodeView_vcv_codeLength, 6);
            a.recycle();
        }
        // Keeping the length at least 1 keeps the divisions by codeLength in onMeasure and onDraw
        // away from zero.
        codeLength = Math.max(1, length);
        boxSpacing = AndroidUtils.dpToPx(8);

        // One TypedValue is reused for the three theme lookups; a fallback colour is used when the
        // theme does not resolve that attribute.
        TypedValue value = new TypedValue();
        activeColor = context.getTheme().resolveAttribute(R.attr.colorAccent, value, true) ? value.data : Color.DKGRAY;
        normalColor = context.getTheme().resolveAttribute(R.attr.all_line_gray, value, true) ? value.data : Color.LTGRAY;
        int textColor = context.getTheme().resolveAttribute(R.attr.item_text_color, value, true) ? value.data : Color.BLACK;

        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(AndroidUtils.dpToPx(1));
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(textColor);

        // Focus in touch mode lets requestFocus in showSoftInput succeed, so the input method can
        // attach to this view.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.completeListener = listener;
    }

    public String getCodes() {
        return codes.toString();
    }

    /**
     * Empties the boxes.
     */
    public void resetStatus() {
        // The listener is not told, so clearing a full code does not call onIncomplete.
        codes.setLength(0);
        invalidate();
    }

    public void showSoftInput() {
        // Focus comes first because the input method serves the focused view and asks it for its
        // input connection.
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    private void inputDigit(char c) {
        // Drops input once the code is full, and drops any character that is not an ASCII digit,
        // so a committed "12a3" adds 1, 2 and 3.
        if (codes.length() >= codeLength || c < '0' || c > '9') {
            return;
        }
        codes.append(c);
        invalidate();
        // Fires on the append that fills the last box; for example, with codeLength 6 the sixth
        // digit calls onComplete with all six digits.
        if (codes.length() == codeLength && completeListener != null) {
            completeListener.onComplete(codes.toString());
        }
    }

    private void deleteDigit() {
        if (codes.length() == 0) {
            return;
        }
        // Captured before the delete, so onIncomplete fires only on the step from full to one
        // short (6 to 5 digits) and not on later deletes.
        boolean wasFull = codes.length() == codeLength;
        codes.deleteCharAt(codes.length() - 1);
        invalidate();
        if (wasFull && completeListener != null) {
            completeListener.onIncomplete();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // With no width limit, asks for 44dp per box plus the gaps; 6 boxes give 264dp + 40dp
            // = 304dp, with padding taken out of that width.
            width = codeLength * AndroidUtils.dpToPx(44) + (codeLength - 1) * boxSpacing;
        }
        // Boxes are square, so the wanted height is one box side plus vertical padding, resolved
        // against the height spec.
        int boxSize = (width - getPaddingLeft() - getPaddingRight() - (codeLength - 1) * boxSpacing) / codeLength;
        int height = resolveSize(boxSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The side is the smaller of the width share and the content height, so boxes stay square
        // even if the view gets another height than it measured.
        float boxSize = Math.min((contentWidth - (codeLength - 1) * boxSpacing) / (float) codeLength, contentHeight);
        float totalWidth = boxSize * codeLength + (codeLength - 1) * boxSpacing;
        // Centres the row of boxes in both directions within the padded area.
        float left = getPaddingLeft() + (contentWidth - totalWidth) / 2f;
        float top = getPaddingTop() + (contentHeight - boxSize) / 2f;
        // Insetting by half the stroke keeps the outline inside the box bounds, so the outer boxes
        // are not clipped at the view edges.
        float half = boxPaint.getStrokeWidth() / 2f;
        float radius = AndroidUtils.dpToPx(4);
        for (int i = 0; i < codeLength; i++) {
            float x = left + i * (boxSize + boxSpacing);
            box.set(x + half, top + half, x + boxSize - half, top + boxSize - half);
            // 当前待输入的格子高亮
            boxPaint.setColor(i == codes.length() && hasFocus() ? activeColor : normalColor);
            canvas.drawRoundRect(box, radius, radius, boxPaint);
            if (i < codes.length()) {
                // A dot one eighth of the box side marks each entered digit; the digits themselves
                // are never drawn.
                canvas.drawCircle(box.centerX(), box.centerY(), boxSize / 8f, dotPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch so that ACTION_UP arrives. On release it shows the keyboard and
        // calls performClick, so click listeners still run.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            showSoftInput();
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Redraws so the active-box highlight, which depends on hasFocus, appears or goes away.
        invalidate();
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Tells the input method that this view takes text, so a keyboard can be shown for it.
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Asks for the numeric keyboard in password form, without the full-screen extract editor.
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE;
        // Passing false makes a connection without its own Editable; commits and deletes go
        // straight into the digit buffer.
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                for (int i = 0; i < text.length(); i++) {
                    // Each committed character goes through inputDigit, so a multi-digit commit
                    // fills several boxes and stops at codeLength.
                    inputDigit(text.charAt(i));
                }
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Deletes beforeLength digits but at least one, so a request of 0 still removes
                // one; deleteDigit ignores extra calls on an empty code.
                for (int i = 0; i < Math.max(1, beforeLength); i++) {
                    deleteDigit();
                }
                return true;
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // DEL removes the last digit, and KEYCODE_0..KEYCODE_9 map to '0'..'9' by offset, so
        // KEYCODE_7 gives '7'. Other keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            deleteDigit();
            return true;
        }
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            inputDigit((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
