/*
 * Hosts a FansFragment that lists the logged-in user's accounts of one list type, with the title
 * matching that type. The type travels in the intent as the enum ordinal and is turned back into
 * the constant in initData. topBar is assigned only in initView, so initData and bindListener
 * depend on initView having run first.
 */
package net.evretro.pandapaint.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.fragments.FansFragment;
import net.evretro.pandapaint.view.TopBar;

public class BlackListActivity extends BaseActivity {
    public static final String extraShowingType = StringDecoder.decode("");
    private TopBar topBar;
    private FansFragment.SHOWING_TYPE showingType;

    /**
     * Puts the ordinal rather than the enum constant into the extra; initData converts it back
     * through values().
     */
    public static void start(Context context, FansFragment.SHOWING_TYPE showingType) {
        Intent intent = new Intent(context, BlackListActivity.class);
        intent.putExtra(extraShowingType, showingType.ordinal());
        context.startActivity(intent);
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_fans);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A missing extra defaults to 0, which selects the first SHOWING_TYPE constant.
        int ordinal = getIntent().getIntExtra(extraShowingType, 0);
        showingType = FansFragment.SHOWING_TYPE.values()[ordinal];
        if (showingType == FansFragment.SHOWING_TYPE.BLACK_LIST) {
            topBar.setTitle(R.string.black_list);
        } else if (showingType == FansFragment.SHOWING_TYPE.SPECIAL_LIST) {
            topBar.setTitle(R.string.special_list);
        } else {
            topBar.setTitle(R.string.block_list);
        }
            // Adds the fragment under R.id.fragmentRoot for the current login user's id.
            FansFragment fansFragment = FansFragment.newInstance(AppState.loginUser.getId(), showingType, 0);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentRoot, fansFragment, StringDecoder.decode("")).commit();
    }

    @Override
    protected void bindListener() {
        topBar.setNavigationClickListener(null);
    }

    @Override
    protected void initView() {
        topBar = findViewById(R.id.rl_top_content);
    }
}
