/*
 * Builds and shows a modal dialog asking whether to grant another user's control request, with the
 * requester's name in the accent color. Agree and refuse go to AgreeClickListener and
 * RefuseClickListener, which read activity and notice from this object and reply with codes 1 and
 * 2. It inflates views and shows a dialog, so it has to run on the UI thread.
 */
package net.evretro.pandapaint.activities;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.paint.model.WebSocketDataEntity;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.ResourceHelper;

class ReqControlDialogRunnable implements Runnable {

    final PaintActivity activity;
    final WebSocketDataEntity.ReqControlNotice notice;

    ReqControlDialogRunnable(PaintActivity activity, WebSocketDataEntity.ReqControlNotice notice) {
        this.activity = activity;
        this.notice = notice;
    }

    @Override
    public void run() {
        // A notice with no user or no nick shows nothing, because the nick is needed both for the
        // text and for the span length.
        if (notice.getUser() == null || notice.getUser().getNick() == null) {
            return;
        }
        View customContent = LayoutInflater.from(activity).inflate(R.layout.req_control_dialog, null);
        TextView reqControlTv = (TextView) customContent.findViewById(R.id.req_control_tv);
        String fullText = ResourceHelper.getString(R.string.req_control1);
        // The requesting user's nick is highlighted with the accent color
        int pos = fullText.indexOf(StringDecoder.decode(""));
        int end = pos + notice.getUser().getNick().length();
        String text = String.format(fullText, notice.getUser().getNick());
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(ThemeUtils.resolveAttrFromContext(
                activity, R.attr.colorAccent).data),
                pos, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        reqControlTv.setText(spannableString);
        CommonDialog.Builder builder = new CommonDialog.Builder(activity);
        builder.setMessageGravity(Gravity.CENTER);
        builder.setCustomView(customContent);
        builder.setConfirmButton(R.string.agree, new AgreeClickListener(this));
        builder.setCancelButton(R.string.refuse, new RefuseClickListener(this));
        // Neither the back key nor a touch outside closes the dialog, so the user has to pick
        // agree or refuse.
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.build().show();
    }
}
