/*
 * A keyword search screen that hosts a SearchUserFragment and drives it from an EditText. The type
 * and user id are read from the intent in setActiContentView, and initData passes them to the
 * fragment, so they must be read before initData runs. A search, started by the button or the
 * keyboard's search action, hides the keyboard, clears the fragment's results, sets the keyword
 * and asks the fragment to refresh. Whether the EditText is focusable is used as the marker for
 * whether the keyboard is currently hidden, and a PaintRecord event closes the screen.
 */
package net.evretro.pandapaint.activities;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import net.evretro.pandapaint.event.PaintRecord;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.fragments.SearchUserFragment;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.click.OnSingleClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AtFriendSearchActivity extends BaseActivity implements View.OnClickListener {
    private int searchType;
    private int userId;
    EditText searchEdit;
    FrameLayout contentContainer;
    SearchUserFragment searchFragment;
    View backButton, beginSearchButton;

    @Override
    protected void bindListener() {
        // OnSingleClickListener wraps the button, so rapid repeated taps are filtered before they
        // reach submitSearch.
        beginSearchButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                submitSearch();
            }
        });
        backButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed after every edit, so the button is enabled only while the box has
                // text.
                updateSearchButton();
            }
        });
        // Returning true consumes the keyboard's search action. Any other action falls through to
        // default handling.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                submitSearch();
                return true;
            }
            return false;
        });
        searchEdit.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Keeps a reference to the added fragment, because performSearch calls it directly.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.contentparent,
                        (searchFragment = SearchUserFragment.newInstance(searchType, userId, false)),
                        StringDecoder.decode("")).commit();
        showKeyboard();
    }

    private void updateSearchButton() {
        if (TextUtils.isEmpty(searchEdit.getText().toString())) {
            beginSearchButton.setEnabled(false);
        } else {
            beginSearchButton.setEnabled(true);
        }
    }

    /**
     * An empty keyword only shows a warning and sends no request to the fragment.
     */
    private void submitSearch() {

        String keyword = searchEdit.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.WARNING);
        } else {
            performSearch(keyword);
        }
    }

    private void performSearch(String keyword) {
        hideKeyboard();
        // Results are cleared before the keyword changes, so results from the old keyword are not
        // mixed with the new ones.
        searchFragment.clearAdapter();
        searchFragment.setKeyword(keyword);
        searchFragment.autoRefreshIfNeeded();
    }

    @Override
    protected void initView() {
        contentContainer = (FrameLayout) findViewById(R.id.contentparent);
        beginSearchButton = findViewById(R.id.beginSearch);
        searchEdit = (EditText) findViewById(R.id.search_edittext);

        GradientDrawable gradientDrawable =
                (GradientDrawable) searchEdit.getBackground();
        gradientDrawable.setColor(ThemeUtils.resolveAttrFromContext(this, R.attr.item_clor).data);
        searchEdit.setBackgroundDrawable(gradientDrawable);
        backButton = findViewById(R.id.search_back);
    }

    /**
     * Restores focusability, which hideKeyboard removed, then focuses the field and forces the
     * soft keyboard open.
     */
    private void showKeyboard() {
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        searchEdit.findFocus();
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(InputMethodManager.class);
        inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(InputMethodManager.class);
        // Uses the decor view's window token, so the keyboard is hidden whichever view owns it.
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        searchEdit.clearFocus();
        // Making the field non-focusable marks the keyboard as hidden. focusSearchEdit checks this
        // to decide whether to reopen it.
        searchEdit.setFocusable(false);
        searchEdit.setFocusableInTouchMode(false);
    }

    /**
     * Closes the search screen when a user is picked, the same way AtFriendActivity closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddAtUser(PaintRecord message) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_search);
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        userId = intent.getIntExtra(StringDecoder.decode(""), 0);
        searchType = intent.getIntExtra(StringDecoder.decode(""), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_back:
                hideKeyboard();
                finish();
                break;
            case R.id.search_edittext:
                focusSearchEdit(false);
                break;
        }
    }

    /**
     * Does nothing while the field is still focusable, so tapping an already active field does not
     * reopen the keyboard. isOnCutting only moves the cursor to the end.
     */
    private void focusSearchEdit(boolean isOnCutting) {
        if (!searchEdit.isFocusable()) {
            showKeyboard();
            if (isOnCutting) {
                searchEdit.setSelection(searchEdit.getText().length());
            }
        }
    }
}
