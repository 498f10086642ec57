/*
 * Hosts a FansFragment for picking a user, configured by a showing type and an index taken from
 * the launching intent, together with the logged-in user's id. Tapping the search entry opens
 * AtFriendSearchActivity and forwards two of this activity's intent extras to it. The activity
 * stays registered with EventBus from setActiContentView until onDestroy, and it closes as soon as
 * a PaintRecord event is posted on the main thread.
 */
package net.evretro.pandapaint.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;

import net.evretro.pandapaint.event.PaintRecord;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.fragments.FansFragment;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.view.TopBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AtFriendActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts the activity with an index of 0.
     */
    public static void startWithType(Context context, FansFragment.SHOWING_TYPE showingType) {
        startWithTypeAndIndex(context, showingType, 0);
    }

    public static void startWithTypeAndIndex(Context context, FansFragment.SHOWING_TYPE showingType,
                                             int paramIndex) {
        Intent intent = new Intent(context, AtFriendActivity.class);
        // The enum is passed as its ordinal, and initData turns it back into an enum through
        // SHOWING_TYPE.values().
        intent.putExtra(StringDecoder.decode(""), showingType.ordinal());
        intent.putExtra(StringDecoder.decode(""), paramIndex);
        context.startActivity(intent);
    }

    private View searchEntry;
    private boolean selectOnly = false;

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_at_friend);
        // Registration happens here and is undone in onDestroy, so PaintRecord events are received
        // for the whole life of the activity.
        EventBus.getDefault().register(this);
    }

    private TopBar topBar;

    @Override
    protected void initView() {
        topBar = findViewById(R.id.rl_top_content);
        topBar.setTitle(StringDecoder.decode(""));
        searchEntry = findViewById(R.id.search_edittext);
        View searchEditLayout = findViewById(R.id.search_editlayout);
        GradientDrawable background = (GradientDrawable) searchEditLayout.getBackground();
        // Tints the rounded background of the search box with the theme's item_clor attribute.
        background.setColor(ThemeUtils.resolveAttrFromContext(this, R.attr.item_clor).data);
        searchEditLayout.setBackgroundDrawable(background);
    }

    @Override
    protected void bindListener() {
        topBar.setNavigationClickListener(null);
        searchEntry.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Both values default to 0 when missing. typeInt is used as an index into
        // SHOWING_TYPE.values(), so it must be a valid ordinal.
        int typeInt = getIntent().getIntExtra(StringDecoder.decode(""), 0);
        int userId = getIntent().getIntExtra(StringDecoder.decode(""), 0);
        if (typeInt == FansFragment.SHOWING_TYPE.SELECT_ONLY.ordinal()) {
            selectOnly = true;
        }
        // selectOnly is true only for the SELECT_ONLY type, and it is passed to the fragment along
        // with the type.
        FansFragment fansFragment =
                FansFragment.newInstance(AppState.loginUser.getId(),
                        FansFragment.SHOWING_TYPE.values()[typeInt], userId, selectOnly);
        getSupportFragmentManager().beginTransaction().add(R.id.fragmentRoot, fansFragment,
                StringDecoder.decode(""))
                .commit();
    }

    /**
     * A user was picked, either here or in the search screen, so this picker closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddAtUser(PaintRecord message) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_edittext:
                Intent intent = new Intent(this, AtFriendSearchActivity.class);
                // Copies the launch extras into the search activity's intent, so the search runs
                // with the same settings.
                intent.putExtra(StringDecoder.decode(""), getIntent().getIntExtra(StringDecoder.decode(""), 0));
                intent.putExtra(StringDecoder.decode(""), getIntent().getIntExtra(StringDecoder.decode(""), 0));
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
