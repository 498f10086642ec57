/*
 * Runs a search screen that switches between a search-history fragment and a search-results
 * fragment inside the contentparent container. Typing enables or disables the search button.
 * Submitting through that button or the keyboard's search action records the keyword in history
 * and shows results. Tapping the field, or going back from results, returns to history with the
 * keyboard raised. Whether the field is focusable serves as the mode flag: showing results turns
 * focus off, and returning to history turns it on. NameSize events over EventBus, registered in
 * setActiContentView and unregistered in onDestroy, let other code pick or delete a history entry.
 */
package net.evretro.pandapaint.activities;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.evretro.pandapaint.event.NameSize;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.fragments.SearchContentFragment;
import net.evretro.pandapaint.fragments.SearchHistoryFragment;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.ClearEditText;
import net.evretro.pandapaint.view.click.OnSingleClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 搜索输入框
     */
    ClearEditText searchEdit;


    FrameLayout contentParent;
    /**
     * 搜索历史fragment
     */
    SearchHistoryFragment historyFragment;
    /**
     * 搜索结果fragment
     */
    SearchContentFragment contentFragment;
    /**
     * 开始搜索按钮
     */
    View beginSearchButton;
    /**
     * 返回按钮
     */
    View backButton;

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_search);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        contentParent = (FrameLayout) findViewById(R.id.contentparent);
        beginSearchButton = findViewById(R.id.beginSearch);
        searchEdit = (ClearEditText) findViewById(R.id.search_edittext);
        // Recolors the field's existing GradientDrawable background with the theme's item_clor
        // attribute; the cast fails if the layout gives the field any other kind of background.
        GradientDrawable bg = (GradientDrawable) searchEdit.getBackground();
        bg.setColor(ThemeUtils.resolveAttrFromContext(this, R.attr.item_clor).data);
        searchEdit.setBackgroundDrawable(bg);
        backButton = findViewById(R.id.search_back);
    }

    @Override
    protected void bindListener() {
        beginSearchButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // 开始搜索
                performSearch();
            }
        });

        backButton.setOnClickListener(this);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit, including setText calls, so the button is enabled
                // exactly when the field holds text.
                updateSearchButtonState();
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false for any other
                // action leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        // Clicks on the field go to onClick, which returns to history mode when a previous search
        // made the field non-focusable.
        searchEdit.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // 显示历史 添加history
        showHistoryFragment();
        // The keyboard is raised right after history is shown, so the screen opens ready for
        // typing.
        showSoftInput2();
    }

    @Override
    public void onBackPressed() {
        // Back from visible results returns to history instead of closing the screen; in every
        // other case the activity handles back normally.
        if (contentFragment != null && contentFragment.isVisible()) {
            enterSearchMode(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 显示搜索结果和隐藏搜索历史
     */
    private void showSearchResult(String key) {
        // 隐藏软键盘
        hideSoftInput();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Both fragments are looked up again in the FragmentManager rather than taken from the
        // fields, so an instance already added is reused instead of being added a second time.
        historyFragment = (SearchHistoryFragment) fm.findFragmentByTag(StringDecoder.decode(""));
        contentFragment = (SearchContentFragment) fm.findFragmentByTag(StringDecoder.decode(""));
        if (contentFragment == null) {
            contentFragment = new SearchContentFragment();
            ft.add(R.id.contentparent, contentFragment, StringDecoder.decode(""));
        }
        ft.show(contentFragment);
        if (historyFragment != null) {
            ft.hide(historyFragment);
        }
        ft.commit();

        // The same three steps run for typed searches and for history picks: refresh the fragment,
        // hand it the keyword, then refresh its current page.
        contentFragment.refreshFragments();

        contentFragment.search(key);

        contentFragment.refreshCurrent();
    }

    /**
     * 显示搜索历史界面
     */
    private void showHistoryFragment() {
        // 更新搜索按钮状态
        updateSearchButtonState();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        historyFragment = (SearchHistoryFragment) fm.findFragmentByTag(
                StringDecoder.decode(""));
        contentFragment = (SearchContentFragment) fm.findFragmentByTag(StringDecoder.decode(""));
        // The history fragment is created only on first display. Later calls just show the
        // existing instance and hide the results fragment if there is one.
        if (historyFragment == null) {
            historyFragment = new SearchHistoryFragment();
            ft.add(R.id.contentparent, historyFragment, StringDecoder.decode(""));
        }
        ft.show(historyFragment);

        if (contentFragment != null) {
            ft.hide(contentFragment);
        }
        ft.commit();
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) this
                .getSystemService(InputMethodManager.class);
        // Hiding the keyboard also makes the field non-focusable, and enterSearchMode reads that
        // as being in results mode.
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView()
                .getWindowToken(), 0);
        searchEdit.clearFocus();
        searchEdit.setFocusable(false);
        searchEdit.setFocusableInTouchMode(false);
    }

    /**
     * 根据当前编辑框的内容更新搜索按钮的状态
     */
    private void updateSearchButtonState() {
        String key = searchEdit.getText().toString();
        // Whitespace counts as text, because TextUtils.isEmpty only checks for null or zero
        // length; a single space enables the button.
        if (TextUtils.isEmpty(key)) {
            beginSearchButton.setEnabled(false);
        } else {
            beginSearchButton.setEnabled(true);
        }
    }

    /**
     * 开始搜索
     */
    private void performSearch() {
        String key = searchEdit.getText().toString();

        // An empty keyword only shows a warning toast. Otherwise the keyword is first added to
        // history and then searched.
        if (TextUtils.isEmpty(key)) {
            ToastHelper.show(StringDecoder.decode(""),
                    ToastHelper.ToastType.WARNING);
        } else {
            // 添加到搜索历史
            historyFragment.addSearchHistory(key);

            // 开始搜索
            showSearchResult(key);
        }
    }

    /**
     * 获取焦点并拉起软键盘
     */
    private void showSoftInput2() {
        // Focusability is restored before requestFocus, because a view that is not focusable
        // cannot take focus.
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        searchEdit.findFocus();
        InputMethodManager inputManager = (InputMethodManager) this
                .getSystemService(InputMethodManager.class);
        inputManager.showSoftInput(searchEdit, 2);
    }

    /**
     * 进入搜索模式
     */
    private void enterSearchMode(boolean fromBack) {
        // Acts only while the field is non-focusable, which is the state after a search; tapping
        // the field while history is already showing does nothing.
        if (!searchEdit.isFocusable()) {
            showSoftInput2();
            if (fromBack) {
                // Returning from results puts the cursor after the last character, so the previous
                // keyword can be edited. For a 5-character keyword the selection is set to 5.
                searchEdit.setSelection(searchEdit.getText().length());
            }
            showHistoryFragment();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_back:
                // The back arrow mirrors onBackPressed: from visible results it returns to
                // history; otherwise it hides the keyboard and closes the screen.
                if (contentFragment != null && contentFragment.isVisible()) {
                    enterSearchMode(true);
                } else {
                    hideSoftInput();
                    finish();
                }
                break;

            case R.id.search_edittext:
                enterSearchMode(false);
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取热门搜索的关键字
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchEvent(NameSize nameSize) {

        // 添加搜索历史
        if (nameSize.size == 1) {
            // A size of 1 selects an entry: it is added to history, copied into the field (which
            // also updates the button through the text watcher) and searched. A size of 2 removes
            // the entry; any other size is ignored.
            historyFragment.addSearchHistory(nameSize.name);
            searchEdit.setText(nameSize.name);
            showSearchResult(nameSize.name);
        }
        // 删除一条搜索历史
        if (nameSize.size == 2)
            historyFragment.removeSearchHistory(nameSize.name);
    }
}
