/*
 * Chat message carrying a risk warning for product purchases, with a BuyProductWarnBean stored as
 * JSON in a custom element. Both constructors end by parsing the element bytes into warning.
 * buildSummary returns the fixed risk string. bindContent hides the normal bubbles and the
 * leave-message view, then shows riskWarnView with the warning text, or hides it when there is
 * none.
 */
package net.evretro.pandapaint.im.model;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import java.io.IOException;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.im.adapter.ChatAdapter;
import net.evretro.pandapaint.model.BuyProductWarnBean;
import net.evretro.pandapaint.utils.ResourceHelper;

public class BuyProductWarnMessage extends ChatMessageItem {
    private BuyProductWarnBean warning;

    public BuyProductWarnMessage(TIMMessage msg) {
        this.message = msg;

        TIMCustomElem customElem = (TIMCustomElem) msg.getElement(0);
        parseWarning(customElem.getData());
    }

    private void parseWarning(byte[] data) {
        try {
            Gson gson = new Gson();
            String base64 = new String(data, StringDecoder.decode(""));
            // Uses a charset name from StringDecoder. An unsupported name throws an IOException
            // subtype that is caught here, leaving warning null.
            warning = gson.fromJson(base64, BuyProductWarnBean.class);
        } catch (final IOException e) {
            Log.e(StringDecoder.decode(""), StringDecoder.decode(""));
        }
    }

    public BuyProductWarnMessage(BuyProductWarnBean warningBean) {
        message = new TIMMessage();

        Gson gson = new Gson();
        String customData = gson.toJson(warningBean);

        TIMCustomElem customElem = new TIMCustomElem();
        customElem.setData(customData.getBytes());
        // The description is the same resource string that buildSummary returns.
        customElem.setDesc(ResourceHelper.getString(R.string.summary_risk));
        customElem.setExt(StringDecoder.decode("").getBytes());
        message.addElement(customElem);

        parseWarning(customElem.getData());
    }

    @Override
    public SpannableStringBuilder buildSummary(float ratio, boolean quote) {
        return new SpannableStringBuilder(ResourceHelper.getString(R.string.summary_risk));
    }

    @Override
    public void bindContent(ChatAdapter.ViewHolder holder, final Context context, View.OnClickListener listener) {
        resetContent(holder);

        if (bindRevokedState(holder)) return;

        // Both bubble panels and the leave-message view are hidden, so only the risk banner can
        // appear in this row.
        holder.leftPanelLayout.setVisibility(View.GONE);
        holder.rightPanelLayout.setVisibility(View.GONE);
        holder.leaveMessageView.setVisibility(View.GONE);

        // A null warning, a failed parse, or empty content hides the banner as well, leaving
        // nothing visible from this method.
        if (warning != null && !TextUtils.isEmpty(warning.getContent())) {
            holder.riskWarnView.setRiskText(warning.getContent());
            holder.riskWarnView.setVisibility(View.VISIBLE);
        } else {
            holder.riskWarnView.setVisibility(View.GONE);
        }

    }
}
