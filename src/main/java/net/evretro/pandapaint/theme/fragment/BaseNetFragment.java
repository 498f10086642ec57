/*
 * Base for network-backed fragments: it creates a NetContract presenter and adds it as a lifecycle
 * observer so it follows this fragment's lifecycle. onThemeChanged is left empty.
 */
package net.evretro.pandapaint.theme.fragment;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.Nullable;

import net.evretro.pandapaint.net.NetContract;

public abstract class BaseNetFragment extends BaseFragment {
    protected NetContract.Presenter presenter;

    protected abstract NetContract.Presenter createPresenter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Done before super.onCreate; a null presenter is allowed and is simply not observed.
        presenter = createPresenter();
        if (presenter != null)
            getLifecycle().addObserver(presenter);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onThemeChanged(Resources.Theme theme, int themeId) {

    }


}
