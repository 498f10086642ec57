/*
 * Shows the topic subscriptions of one user inside a SubscriptionFragment. start() puts the user
 * id into the launching intent, and initData reads it back and adds the fragment to the
 * fragmentRoot container. If the id is missing, the screen shows an error toast and closes.
 */
package net.evretro.pandapaint.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.fragments.SubscriptionFragment;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.TopBar;

public class UserTopicsListActivity extends BaseActivity {
        public static final String EXTRA_USER_ID = StringDecoder.decode("");
        /**
         * -1 marks "no id supplied". It is the default passed to getIntExtra as well as the
         * initial value.
         */
        private int userId = -1;
        private TopBar topBar;//顶部栏

        public static void start(Context context, int userId) {
                Intent intent = new Intent(context, UserTopicsListActivity.class);
                intent.putExtra(EXTRA_USER_ID, userId);
                context.startActivity(intent);
        }

        @Override
        protected void bindListener() {
                // topBar is only assigned in initView, so initView must run before this method or
                // the call fails with a NullPointerException.
                topBar.setNavigationClickListener(null);
        }

        @Override
        protected void initData(Bundle bundle) {
                // A missing extra and an explicit id of -1 both take the error path below.
                userId = getIntent().getIntExtra(EXTRA_USER_ID, -1);
                if (userId == -1) {
                        ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                        finish();
                        // The return stops the fragment from being added to an activity that is
                        // already finishing.
                        return;
                }
                SubscriptionFragment subscriptionFragment = SubscriptionFragment.newInstance(userId, 1);
                getSupportFragmentManager().beginTransaction().add(R.id.fragmentRoot,
                        subscriptionFragment, StringDecoder.decode("")).commit();
        }

        @Override
        protected void initView() {
                topBar = findViewById(R.id.rl_top_content);
                topBar.setTitle(R.string.topics);
        }

        @Override
        protected void setActiContentView() {
                // The layout is shared with another screen, so it must provide both rl_top_content
                // and fragmentRoot.
                setContentView(R.layout.activity_fans);
        }
}
