/*
 * Handles two app broadcasts received while a BaseActivity is the context: a forced re-login
 * notice and a request to join a shared multi-user room. For re-login it shows a dialog the user
 * cannot dismiss, but only when the broadcast token matches the logged-in user's current token and
 * the activity is not already showing one; confirming logs out and restarts. For join-room it
 * refuses while a paint or replay screen is alive. Otherwise it asks for confirmation with the
 * shared nick highlighted, and joiningRoom, cleared on dismiss, stops a second confirmation from
 * stacking.
 */
package net.evretro.pandapaint.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;

import java.lang.ref.WeakReference;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.activities.MPRoomListActivity;
import net.evretro.pandapaint.activities.PaintActivity;
import net.evretro.pandapaint.activities.ReplayActivity;
import net.evretro.pandapaint.activities.SettingActivity;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.ActivityStack;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.model.MultiRoomShareData;
import net.evretro.pandapaint.theme.ThemeUtils;

public class HSJActivityReceiver extends BroadcastReceiver {

    public static final String ACTION_RE_LOGIN = StringDecoder.decode("");

    public static final String ACTION_JOIN_ROOM = StringDecoder.decode("");

    public static final String EXTRA_TOKEN = StringDecoder.decode("");

    public static final String EXTRA_ROOM_SHARE_DATA = StringDecoder.decode("");

    /**
     * Per receiver instance: true from the moment the join confirmation is built until that dialog
     * is dismissed.
     */
    private boolean joiningRoom = false;

    /**
     * Walks the activity stack in order and stops at the first PaintActivity or ReplayActivity
     * that is not finishing, showing a notice on that activity and returning true. It returns
     * false when none is found, which lets the caller go on. Finishing activities are skipped so
     * the notice never attaches to a closing window.
     */
    private boolean showBlockingDialog() {
        for (Activity activity : ActivityStack.getInstance().activityStack) {
            if (activity instanceof PaintActivity && !activity.isFinishing()) {
                CommonDialog.Builder builder = new CommonDialog.Builder(activity);
                builder.setMessage(R.string.cant_join_room_when_painting);
                builder.setConfirmButton(R.string.got_it, null);
                builder.setCancelable(true);
                builder.setCanceledOnTouchOutside(false);
                builder.setMessageGravity(Gravity.CENTER);
                builder.build().show();
                return true;
            } else if (activity instanceof ReplayActivity && !activity.isFinishing()) {
                CommonDialog.Builder builder = new CommonDialog.Builder(activity);
                builder.setMessage(R.string.cant_join_room_when_replay);
                builder.setConfirmButton(R.string.got_it, null);
                builder.setCancelable(true);
                builder.setCanceledOnTouchOutside(false);
                builder.setMessageGravity(Gravity.CENTER);
                builder.build().show();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The dialogs below need an activity to attach to, so a broadcast delivered to any other
        // kind of context is ignored.
        if (!(context instanceof BaseActivity)) return;
        final BaseActivity baseActivity = (BaseActivity) context;
        String action = intent.getAction();
        if (ACTION_RE_LOGIN.equals(action)) {
            // mIsShowLoginStateErrorDialog guards each activity, so repeated re-login broadcasts
            // produce only one dialog.
            if (!AppState.loginUser.hasLogin() || baseActivity.mIsShowLoginStateErrorDialog) return;
            String token = intent.getStringExtra(EXTRA_TOKEN);
            // A broadcast whose token is empty, or differs from the current session's token, is
            // ignored, as it is when the user has no token info. For example, after the user has
            // logged in again under a new token, a late broadcast carrying the old token does
            // nothing.
            if (TextUtils.isEmpty(token) ||
                    AppState.loginUser.getTokeninfo() == null ||
                    !token.equals(AppState.loginUser.getTokeninfo().getToken())) return;

            // The flag is set before the dialog is shown, and only the confirm click resets it,
            // since the dialog cannot be canceled.
            baseActivity.mIsShowLoginStateErrorDialog = true;
            CommonDialog.Builder builder = new CommonDialog.Builder(baseActivity);
            builder.setMessage(R.string.need_re_login);
            builder.setMessageGravity(Gravity.CENTER);
            builder.setCancelable(false);
            builder.setCanceledOnTouchOutside(false);
            builder.setConfirmButton(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    baseActivity.mIsShowLoginStateErrorDialog = false;
                    SettingActivity.logoutAndRestart(baseActivity, true);
                }
            });
            builder.build().show();
        } else if (ACTION_JOIN_ROOM.equals(action)) {
            // The blocking check runs first, so the paint or replay notice appears even while a
            // join confirmation is already pending.
            if (showBlockingDialog()) return;
            if (joiningRoom) return;

            final MultiRoomShareData data = intent.getParcelableExtra(EXTRA_ROOM_SHARE_DATA);
            if (data != null) {
                // A null nick becomes empty because format and the length-based span below both
                // use it.
                if (data.getNick() == null) {
                    data.setNick("");
                }

                CommonDialog.Builder builder = new CommonDialog.Builder(baseActivity);

                String message = baseActivity.getString(R.string.sure_join_room);
                // The marker's index is taken from the unformatted template, and the span length
                // is the nick's length. For example, a marker at index 5 and a 3-character nick
                // colour characters 5 to 8. The span is only right when the text before the marker
                // keeps its length after formatting.
                int nickFlagIndex = message.indexOf(StringDecoder.decode(""));
                message = String.format(message, data.getNick());
                SpannableString ss = new SpannableString(message);
                ss.setSpan(new ForegroundColorSpan(ThemeUtils.resolveAttrFromContext(baseActivity, R.attr.colorAccent).data), nickFlagIndex, nickFlagIndex + data.getNick().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // This is set before the dialog is shown and cleared in onDismiss, which covers
                // confirm, cancel and back press alike.
                joiningRoom = true;

                builder.setMessage(ss);
                builder.setMessageGravity(Gravity.CENTER);
                builder.setCancelable(true);
                builder.setCanceledOnTouchOutside(false);
                builder.setConfirmButton(R.string.sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked again at click time because a paint or replay screen may have
                        // opened after the dialog appeared.
                        if (showBlockingDialog()) return;
                        // The join call gets the activity only through a WeakReference, so it
                        // holds no strong reference to it.
                        WeakReference<Activity> activityWeakReference = new WeakReference<Activity>(baseActivity);
                        MPRoomListActivity.joinRoom(data.getPaintVer(), data.getRoomId(), data.getImGroupId(), activityWeakReference, data.getPwd());
                    }
                });
                builder.setCancelButton(R.string.cancel, null);

                CommonDialog dialog = builder.build();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        joiningRoom = false;
                    }
                });

                dialog.show();
            }
        }
    }
}
