/*
 * Renders a risk warning that is carried as JSON in a custom element. The constructor parses the
 * first element's data with Gson into RiskInfo. The summary is a fixed string. Binding hides both
 * chat bubbles and the leave-message view and shows the warning view in their place.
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
import net.evretro.pandapaint.utils.ResourceHelper;

public class RiskMessage extends ChatMessageItem {

    public static class RiskInfo{

        private String riskText;
    }
    private RiskMessage.RiskInfo riskInfo;

    public RiskMessage(TIMMessage message) {
        this.message = message;
        TIMCustomElem elem = (TIMCustomElem) message.getElement(0);
        parseRiskInfo(elem.getData());
    }

    private void parseRiskInfo(byte[] data) {
        try {
            Gson gson = new Gson();
            // The bytes are decoded with a named charset before Gson reads them; on IOException
            // riskInfo stays null and only a log line is written.
            riskInfo = gson.fromJson(new String(data, StringDecoder.decode("")), RiskMessage.RiskInfo.class);
        } catch (IOException e) {
            Log.e(StringDecoder.decode(""), StringDecoder.decode(""));
        }
    }


    @Override
    public SpannableStringBuilder buildSummary(float paintRate, boolean emoji) {

        return new SpannableStringBuilder(ResourceHelper.getString(R.string.summary_risk));
    }

    @Override
    public void bindContent(ChatAdapter.ViewHolder holder, Context context, View.OnClickListener listener) {

        resetContent(holder);
        if (bindRevokedState(holder)) return;

        holder.leftPanelLayout.setVisibility(View.GONE);
        holder.rightPanelLayout.setVisibility(View.GONE);
        holder.leaveMessageView.setVisibility(View.GONE);

        // The warning view is shown for every non-revoked message, but its text is replaced only
        // when the payload had non-empty risk text.
        if (this.riskInfo != null && !TextUtils.isEmpty(riskInfo.riskText)){
           holder.riskWarnView.setRiskText(riskInfo.riskText);
        }
        holder.riskWarnView.setVisibility(View.VISIBLE);
    }
}
