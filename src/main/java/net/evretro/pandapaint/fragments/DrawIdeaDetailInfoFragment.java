/*
 * Shows an idea's full content as HTML in an AreTextView, falling back to a no-data view when the
 * content is empty. newInstance stores the content as a fragment argument, initData reads it back
 * and renders it, and two EventBus handlers redraw the text on the main thread: one re-renders the
 * stored content, the other renders the content of a delivered idea.
 */
package net.evretro.pandapaint.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.event.IdeaHolder;
import net.evretro.pandapaint.event.RefreshFullContentEvent;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.model.result.idea.DrawIdea;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.theme.fragment.BaseFragment;
import net.evretro.pandapaint.utils.are.AreTextView;
import net.evretro.pandapaint.view.emptyview.NO_DATA_TYPE;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DrawIdeaDetailInfoFragment extends BaseFragment {

  private AreTextView contentView;
  private NoDataAndErrorDataView noDataView;
  private View divider;
  private String fullContent;

  /**
   * Null or empty param1 is stored as an empty string, so initData takes its no-data branch in
   * both cases.
   */
  public static DrawIdeaDetailInfoFragment newInstance(String param1) {
    DrawIdeaDetailInfoFragment fragment = new DrawIdeaDetailInfoFragment();
    Bundle args = new Bundle();
    args.putString(StringDecoder.decode(""), TextUtils.isEmpty(param1) ? "" : param1);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected void initViews(View v) {
    divider = v.findViewById(R.id.lineView);
    contentView = (AreTextView) v.findViewById(R.id.areTextView);
    noDataView = v.findViewById(R.id.view_no_data);
  }

  @Override
  protected void initData() {
    if (getArguments() != null) {
      // Read back with the same key expression newInstance used to store it.
      fullContent = getArguments().getString(StringDecoder.decode(""));
      // Empty content hides the divider and text and shows NO_DATA over the theme's bg_color;
      // otherwise both are shown and the HTML is rendered.
      if (TextUtils.isEmpty(fullContent)) {
        divider.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        noDataView.showType(NO_DATA_TYPE.NO_DATA);
        noDataView.setBackgroundColor(ThemeUtils.resolveAttrFromContext(getContext(), R.attr.bg_color).data);
      } else {
        divider.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
        contentView.fromHtml(fullContent);
      }
    }
  }

  @Override
  protected void setListeners() {

  }

  @Override
  protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
    return inflater.inflate(R.layout.fragment_draw_idea_detail_info, container, false);
  }

  @Override
  protected void onThemeChanged(Resources.Theme theme, int mode) {

  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void refreshFullContent(RefreshFullContentEvent e) {
    contentView.fromHtml(fullContent);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void updateIdea(IdeaHolder holder) {
    // Null holders or ideas are ignored; the new content is rendered, but fullContent keeps the
    // argument value, so a later refresh event shows the original content again.
    if (holder != null && holder.idea != null) {
      DrawIdea idea = holder.idea;
      contentView.fromHtml(idea.getFullContent());
    }
  }

}
