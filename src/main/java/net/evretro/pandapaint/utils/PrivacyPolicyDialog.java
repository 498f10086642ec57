/*
 * Builds privacy-consent text with tappable links to three policy pages, and shows it in a dialog
 * where the user must accept or exit. The constructor pairs each link's label from resources with
 * its URL. buildLinkSpan turns a pair into a span, and the append methods join labels, the app
 * name and links into one Spannable. showPolicyDialog inflates the layout, sizes the window, fills
 * the text and wires both buttons. Acceptance is stored through PrefsHelper, and isPolicyAccepted
 * reads it.
 */
package net.evretro.pandapaint.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activities.WebViewActivity;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.StringConstants;

public class PrivacyPolicyDialog {

    /**
     * Read by isPolicyAccepted with a default of false, so a key that was never written counts as
     * not accepted.
     */
    public static final String POLICY_KEY = StringDecoder.decode("");

    private Context context;

    private PolicyLink privacyLink,
                        hsjLink,
                        thirdPartyLink;

    public PrivacyPolicyDialog(Context context) {
        this.context = context;

        // The first two URLs are a base from StringConstants plus a decoded suffix. The
        // third-party URL is a decoded string on its own.
        privacyLink = new PolicyLink(this.context.getString(R.string.policy_privacy),
                StringConstants.secondValue+StringDecoder.decode(""));
        hsjLink = new PolicyLink(this.context.getString(R.string.policy_hsj),
                StringConstants.secondValue+StringDecoder.decode(""));
        thirdPartyLink = new PolicyLink(this.context.getString(R.string.policy_3rd),
                StringDecoder.decode(""));
    }

    public static boolean isPolicyAccepted() {
        return PrefsHelper.getBoolean(POLICY_KEY, false);
    }

    class PolicyLink {
        String text;
        String url;

        public PolicyLink(String text, String url) {
            this.text = text;
            this.url = url;
        }
    }

    /**
     * The span covers the whole label and has an exclusive end, so text appended after it, such as
     * the app name, is not linked.
     */
    private SpannableStringBuilder buildLinkSpan(PolicyLink link) {
        SpannableStringBuilder policyBuilder = new SpannableStringBuilder(link.text);
        policyBuilder.setSpan(new LinkSpan(link.url),
                0,
                link.text.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return policyBuilder;
    }

    /**
     * Yields the hsj label, appName, then the privacy label. With labels "A" and "B" and name "N",
     * the result is "ANB", with links on "A" and "B".
     */
    public Spannable appendPolicyLinks(String appName) {
        return buildLinkSpan(hsjLink)
                .append(appName)
                .append(buildLinkSpan(privacyLink));
    }

    /**
     * Gives the tip text, "A", "N", "B", "N" again, then the third-party label "C", with links on
     * A, B and C. withPrefixText has the same layout after its prefix string.
     */
    public Spannable withTipText(String appName) {
        return new SpannableStringBuilder(context.getString(R.string.policy_tip))
                .append(appendPolicyLinks(appName))
                .append(appName)
                .append(buildLinkSpan(thirdPartyLink));
    }

    public Spannable withPrefixText(String appName) {
        String prefix = this.context.getString(R.string.policy_prefix);
        return new SpannableStringBuilder(prefix)
                .append(appendPolicyLinks(appName))
                .append(appName)
                .append(buildLinkSpan(thirdPartyLink));
    }

    public void showPolicyDialog() {
        View rootView = LayoutInflater.from(this.context).inflate(R.layout.dialog_policy, null, false);

        // setCancelable(false) stops back presses and outside taps from closing the dialog, so
        // only the two buttons can close it.
        AlertDialog policyDialog = new AlertDialog.Builder(this.context, R.style.DialogThemeRoundCorner)
                .setCancelable(false)
                .setView(rootView)
                .create();
        policyDialog.show();
        if (policyDialog.getWindow() != null) {
            // Width is the smaller of canvasWidth minus a 37dp margin on each side, or 300dp. If
            // those convert to 111 and 900 px and canvasWidth is 1080, the width is min(1080 -
            // 222, 900) = 858.
            int halfSpac = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(37.0F);
            int canvasWidth = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(300.0F);
            policyDialog.getWindow().setLayout (
                    Math.min(AppState.canvasWidth - (2 * halfSpac), canvasWidth),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        final TextView mTvPrivacy = rootView.findViewById(R.id.tv_privacy);

        PrivacyPolicyDialog policyDialogTextBuilder = new PrivacyPolicyDialog(context);
        // LinkMovementMethod lets taps reach the ClickableSpans. Without it, the links are drawn
        // but do nothing.
        mTvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        mTvPrivacy.setText(policyDialogTextBuilder.withPrefixText(StringDecoder.decode("")));

        TextView mTvCancel = rootView.findViewById(R.id.tv_cancel);
        TextView mTvOk = rootView.findViewById(R.id.tv_ok);

        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining ends the whole process with System.exit(0) and stores nothing.
                System.exit(0);
            }
        });

        mTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores true under a decoded key through PrefsHelper's synchronous commit, then
                // dismisses the dialog.
                PrefsHelper.setBoolean(StringDecoder.decode(""), true);
                policyDialog.dismiss();
            }
        });
    }

    /**
     * A tap opens url in WebViewActivity from the outer context, passing null and true as the
     * other options.
     */
    private class LinkSpan extends ClickableSpan {
        private String url;

        public LinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(@NonNull View widget) {
            WebViewActivity.launchWithOptions(context, null, url, true);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // super applies the paint's link colour and underline, and the underline is then
            // turned off, leaving coloured text only.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
