/*
 * Keeps an EditText at maxLength characters or fewer, shows the remaining count in an optional
 * counter view, and runs an optional listener after every change. Android calls onTextChanged
 * before afterTextChanged. onTextChanged records the text that afterTextChanged then measures and
 * trims.
 */
package net.evretro.pandapaint.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public class TextLimitWatcher implements TextWatcher {

	private int maxLength = 150;
	private CharSequence currentText;
	private EditText editText;

	private TextView counterView;

	private Runnable changeListener;

	public TextLimitWatcher(int maxLength, EditText editText, TextView counterView,
	                        Runnable changeListener) {
		this.maxLength = maxLength;
		this.editText = editText;
		this.counterView = counterView;
		this.changeListener = changeListener;

		// The counter is set at construction, so it is correct before the first edit.
		int remaining = maxLength - editText.getText().length();
		updateCounter(remaining);
	}

	private void updateCounter(int remaining) {
		if (counterView != null) {
			counterView.setText(remaining + "");
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// The count can briefly go negative. Example: with maxLength 150 and a paste to 160, the
		// counter shows -10 before the text is trimmed.
		int remaining = maxLength - editable.length();
		updateCounter(remaining);

		if (currentText.length() > maxLength) {
			// Removes everything past maxLength, then puts the cursor at the end of the trimmed
			// text.
			Editable str = editable.delete(maxLength, currentText.length());
			editText.setText(str);
			editText.setSelection(maxLength);
		}

		if (changeListener != null) {
			changeListener.run();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int before, int count) {
		currentText = charSequence;
	}

}
