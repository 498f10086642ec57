/*
 * Lists topic notices by title and marks pinned ones with an icon. Each row's notice root carries
 * its TopicNoticeBean as its tag and uses the clickListener inherited from BaseAdapter, so that
 * shared handler can tell which notice was tapped.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.net.bean.TopicNoticeBean;

public class TopicDetailNoticeAdapter extends BaseAdapter<TopicNoticeBean, TopicDetailNoticeAdapter.ViewHolder> {


    public TopicDetailNoticeAdapter(Context context) {
        super(context, R.layout.item_topic_detail_notice);
    }


    @Override
    protected TopicDetailNoticeAdapter.ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        View noticeRoot;
        TextView titleText;
        ImageView topIcon;

        public ViewHolder(View rootView) {
            super(rootView);

            this.rootView = rootView;
            this.noticeRoot = rootView.findViewById(R.id.notice_root);
            this.titleText = (TextView) rootView.findViewById(R.id.tv_title);
            this.topIcon = (ImageView) rootView.findViewById(R.id.iv_top);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        TopicNoticeBean noticeBean = items.get(position);
        holder.noticeRoot.setTag(noticeBean);
        holder.noticeRoot.setOnClickListener(clickListener);
        holder.titleText.setText(noticeBean.getTitle());

        // An isTop value of 1 counts as pinned. The title is then prefixed with six spaces while
        // the top icon is shown, and set plain otherwise. Both branches set the icon's visibility
        // so a recycled row never keeps the other state.
        if (noticeBean.getIsTop() == 1) {
            holder.topIcon.setVisibility(View.VISIBLE);
            holder.titleText.setText("      " + noticeBean.getTitle());
        } else {
            holder.topIcon.setVisibility(View.GONE);
            holder.titleText.setText(noticeBean.getTitle());
        }
    }
}
