/*
 * Wraps a text field that is built after inflation. When RomDetector.getRomType() returns 2, or
 * when inflating the Material layout throws, a plain EditText layout is added. Otherwise a
 * TextInputLayout holding a TextInputEditText is added. Only one branch fills its fields, and each
 * setter routes its call by checking which field is non-null, so none of them may be used before
 * onFinishInflate has run. Error text goes to the TextInputLayout when one is present and becomes
 * an error toast otherwise.
 */
package net.evretro.pandapaint.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.RequiresApi;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.systemui.RomDetector;

/**
 * 该控件封装了TextInputLayout，无法使用时退回普通EditText
 */
public class CompatibalTextInputLayut
        extends FrameLayout {

    /**
     * Set only in the Material branch and null in the plain layout; the error and hint setters
     * test this field.
     */
    TextInputLayout textInputLayout;
    TextInputEditText textInputEditText;

    EditText editText;

    public CompatibalTextInputLayut(Context context) {
        super(context);
    }
    /**
     * 1 when the Material layout was added, 2 for the plain EditText layout.
     */
    int layoutType;

    /**
     * Returns whichever field the chosen layout filled, preferring the TextInputEditText.
     */
    public EditText getEditText() {
        if (textInputEditText != null) {
            return textInputEditText;
        } else {
            return editText;
        }
    }

    /**
     * Both layouts name their field R.id.editText, hence the suppressed duplicate-id lint check.
     */
    @SuppressLint("CutPasteId")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (RomDetector.getRomType() == 2) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.text_input_layout_1, null);
            editText = view.findViewById(R.id.editText);
            addView(view);
            layoutType = 2;
        } else {
            //加载TextInputLayout失败时退回普通EditText布局
            try {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.text_input_layout, null);
                textInputLayout = view.findViewById(R.id.inputLayout);
                textInputEditText = view.findViewById(R.id.editText);
                addView(view);
                layoutType = 1;
            } catch (Exception e) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.text_input_layout_1, null);
                editText = view.findViewById(R.id.editText);
                addView(view);
                layoutType = 2;
            }

        }
    }



    public void setEms(int ems) {
        if (textInputEditText != null) {
            textInputEditText.setEms(ems);
        }else{
            editText.setEms(ems);
        }
    }

    public void setError(String text) {
        if (textInputLayout != null) {
            textInputLayout.setError(text);
        } else {
            // Without a TextInputLayout there is no inline error, so non-empty text is shown as an
            // error toast; null or empty text, as used to clear an error, does nothing.
            if(!TextUtils.isEmpty(text)){

                ToastHelper.showToast(text, ToastHelper.ToastType.ERROR);
            }
        }
    }

    /**
     * No-op in the plain layout, which has no error state to toggle.
     */
    public void setErrorEnabled(boolean enabled){
        if(textInputLayout!=null){
            textInputLayout.setErrorEnabled(enabled);
        }
    }

    /**
     * With a TextInputLayout the hint is set on the layout, which shows it as its label, rather
     * than on the inner field.
     */
    public void setHint(String hint) {
        if (textInputLayout != null) {
            textInputLayout.setHint(hint);
        } else {
            editText.setHint(hint);
        }
    }

    public void setInputType(int type) {
        if (textInputEditText != null) {
            textInputEditText.setInputType(type);
        }else{
            editText.setInputType(type);
        }
    }
    /**
     * 使EditText光标在文字最后
     */
    public void setSelectionEnd(){
        // Moves the cursor to the end of the current text; for "abc" the selection becomes 3, and
        // empty text leaves the cursor where it is.
        EditText mEditText=getEditText();
        Editable mEditable=mEditText.getText();
        if(mEditText!=null&&!TextUtils.isEmpty(mEditable)){
            if(mEditable.toString().length()>0) {
                mEditText.setSelection(mEditable.toString().length());
            }
        }
    }

    public void setText(String text){
        if(textInputEditText!=null){
            textInputEditText.setText(text);
        }else{
            editText.setText(text);
        }
    }

    public CompatibalTextInputLayut(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompatibalTextInputLayut(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CompatibalTextInputLayut(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
