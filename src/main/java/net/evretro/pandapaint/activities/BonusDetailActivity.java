/*
 * Shows one bonus, received as a BonusExtra parcelable: the sender and receiver names and avatars,
 * the message, the count and a status line. The screen finishes at once if the extra is missing.
 * Status 2 reads differently depending on whether the logged-in user is the sender, status 3 hides
 * the status row and shows an expired hint, and any other value leaves the layout's default status
 * text.
 */
package net.evretro.pandapaint.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.request.RequestOptions;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.net.bean.BonusExtra;
import net.evretro.pandapaint.utils.GlideUtil;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

public class BonusDetailActivity extends BaseActivity {
    @BindView(R.id.tv_msg)
    TextView tv_msg;
    @BindView(R.id.tv_count)
    TextView tv_count;
    @BindView(R.id.tv_name1)
    TextView tv_name1;
    @BindView(R.id.tv_name2)
    TextView tv_name2;
    @BindView(R.id.tv_bonus_status)
    TextView tv_bonus_status;
    @BindView(R.id.iv_head1)
    ImageView iv_head1;
    @BindView(R.id.iv_head2)
    ImageView iv_head2;
    @BindView(R.id.iv_back)
    ImageView iv_back;
    @BindView(R.id.view_status_parent)
    View status_parent;
    @BindView(R.id.tv_bonus_status1)
    TextView tv_bonus_status1;

    BonusExtra bonusExtra;
    /**
     * Both avatars share these options: an error placeholder and a circular crop.
     */
    private RequestOptions avatarOptions = new RequestOptions().error(R.drawable.small_default_head)
            .transform(new CircleCrop());

    private void loadAvatar(String url, ImageView iv) {
        // A GlideException is caught and printed, which leaves the image view untouched instead of
        // crashing the screen.
        try {
            GlideUtil.getGlideFromFragmentActivity(this).load(url).apply(avatarOptions).into(iv);
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        // Returns true to the BaseActivity hook that asks for a translucent status bar.
        return true;
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_bonus_detail);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        bonusExtra = getIntent().getParcelableExtra(StringDecoder.decode(""));
        // Returning right after finish keeps the code below from reading fields of a null extra.
        if (bonusExtra == null) {
            finish();
            return;
        }
        // The bonus_owner format string is filled in with the sender's name.
        tv_name1.setText(String.format(getString(R.string.bonus_owner), bonusExtra.senderName));
        tv_name2.setText(bonusExtra.receiverName);
        tv_msg.setText(bonusExtra.msg);
        tv_count.setText(String.valueOf(bonusExtra.count));
        loadAvatar(bonusExtra.senderAvatar, iv_head1);
        loadAvatar(bonusExtra.receiverAvatar, iv_head2);

        // Status 2 is opened, 1 is unopened and 3 is expired; any other value keeps the layout's
        // default status text.
        int status = bonusExtra.bonusStatus;
        if (status == 2) {
            if (AppState.loginUser.getId() == bonusExtra.senderId) {
                tv_bonus_status.setText(getString(R.string.bonus_status_open_self));
            } else {
                tv_bonus_status.setText(getString(R.string.bonus_status_open_other));
            }
        } else if (status == 1) {
            tv_bonus_status.setText(getString(R.string.bonus_status_unopen));
        } else if (status == 3) {
            // For an expired bonus, the normal status row is hidden and a separate text view shows
            // the hint instead.
            status_parent.setVisibility(View.GONE);
            tv_bonus_status1.setVisibility(View.VISIBLE);
            tv_bonus_status1.setText(getString(R.string.bonus_expired_hint));
        }
    }

    @Override
    protected void bindListener() {
        // The back icon simply closes the screen.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initView() {}
}
