/*
 * A follow/unfollow toggle for one user that wraps an inflated Button whose background level
 * mirrors the user's follow flag. setFollowUser must be called before taps have an effect. A tap
 * asks FansHelper to flip the state on behalf of the logged-in user. On success it posts a
 * CountFlag event, flips the stored flag and refreshes the background.
 */
package net.evretro.pandapaint.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.LevelListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.event.CountFlag;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.fans.LoginGuard;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.utils.ToastHelper;

import org.greenrobot.eventbus.EventBus;

public class FollowUserButton extends RelativeLayout implements View.OnClickListener {

    private boolean bInit = false;
    private Button followBtn;

    private BaseUser followUser;

    public FollowUserButton(Context context) {
        super(context);
        this.init(context);
    }

    public FollowUserButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public FollowUserButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    private void init(Context context) {
        if (this.bInit) {
            return;
        }
        this.bInit = true;
        // Inflating with a null root drops the layout's own root params; the size is fixed at 60
        // by 32 dp just below.
        this.followBtn = (Button) LayoutInflater.from(context).inflate(R.layout.follow_user_btn, null);
        LayoutParams params = new LayoutParams(SmartUtil.dp2px(60f), SmartUtil.dp2px(32f));

        this.addView(this.followBtn, params);

        this.followBtn.setOnClickListener(this);
    }

    private void setFollowBtnState() {
        if (this.followUser != null) {
            // The button background must be a LevelListDrawable, or the cast throws; the follow
            // flag, 0 or 1, picks its level.
            LevelListDrawable listDrawable = (LevelListDrawable) this.followBtn.getBackground();
            listDrawable.setLevel(this.followUser.getIsFollow());
            this.followBtn.setBackgroundDrawable(listDrawable);
        }
    }

    @Override
    public void onClick(View v) {
        // The follow call and the login redirect need an Activity, so taps from any other context
        // are ignored.
        if (this.getContext() == null || !(this.getContext() instanceof Activity)) {
            return;
        }

        Activity activity = (Activity) this.getContext();
        if (LoginGuard.redirectToLogin(activity) || this.followUser == null) {
            return;
        }

        final int originFollow = this.followUser.getIsFollow();
        // Flips the current flag. Example: isFollow 0 sends 1; on success the event carries true,
        // the flag becomes 1, and onSuccess returns 1 (it returns -1 after an unfollow).
        final int followFlag = this.followUser.getIsFollow() == 0 ? 1 : 0;
        FansHelper.changeFollowState(activity, followFlag, AppState.loginUser.getId(), this.followUser.getId(),
          new FansHelper.ActionCallback() {

              @Override
              public int onSuccess() {
                  EventBus.getDefault().post(
                    new CountFlag(FollowUserButton.this.followUser.getId(), followFlag != 0));
                  //更新关注状态
                  int newF = originFollow == 0 ? 1 : 0;
                  FollowUserButton.this.followUser.setIsFollow(newF);
                  FollowUserButton.this.setFollowBtnState();
                  return followFlag < 1 ? -1 : 1;
              }

              @Override
              public void onError(String msg) {
                  ToastHelper.show(msg, ToastHelper.ToastType.ERROR);
              }
          });
    }

    public void setFollowUser(BaseUser followUser) {
        // Applies the button state at once; passing null leaves the background unchanged and makes
        // later taps do nothing.
        this.followUser = followUser;
        setFollowBtnState();
    }
}
