// Stands in for ShareSDK's one-key share panel (cn.sharesdk.onekeyshare, not served; the share services can't be
// had here). The members with no counterpart in the library (closing the panel, the share gate, the work id) have
// plain names. The panel is a bottom dialog: the first row holds the share platforms (when shown) and the
// custom items marked for it, the second row the other custom items. A custom item runs its listener; a platform
// gets the share (Platform.share answers "cancelled") and a toast tells the end.
package cn.sharesdk.onekeyshare;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.themes.classic.CustomPlatformPageAdapter;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.tools.utils.ResHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class OnekeyShare {

    private final Platform.ShareParams params = new Platform.ShareParams();
    private final ArrayList<CustomerLogo> firstRowItems = new ArrayList<>();
    private final ArrayList<CustomerLogo> secondRowItems = new ArrayList<>();
    private boolean shareAllowed = true;
    private ShareGate shareGate;
    private Dialog dialog;

    /** Signs in through the web page rather than the platform's app: nothing signs in here. */
    public void disableSSOWhenAuthorize() {
    }

    /** Closes the panel if it is showing. */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /** Whether the user may share to a platform; the gate hears it when one is picked. */
    public void setShareGate(boolean allowed, ShareGate gate) {
        this.shareAllowed = allowed;
        this.shareGate = gate;
    }

    /** A custom item in the second row. */
    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        secondRowItems.add(new CustomerLogo(label, logo, listener, secondRowItems.size()));
    }

    /** A custom item, in the first row if firstRow is set, its logo tinted (0: not tinted). */
    public void setCustomerLogo(Bitmap logo, String label, boolean firstRow, View.OnClickListener listener, int tint) {
        ArrayList<CustomerLogo> row = firstRow ? firstRowItems : secondRowItems;
        CustomerLogo item = new CustomerLogo(label, logo, listener, row.size());
        item.tint = tint;
        row.add(item);
    }

    /** A custom item, in the first row if firstRow is set. */
    public void setCustomerLogo(Bitmap logo, String label, boolean firstRow, View.OnClickListener listener) {
        setCustomerLogo(logo, label, firstRow, listener, 0);
    }

    /** The local image to share. */
    public void setImagePath(String imagePath) {
        params.setImagePath(imagePath);
    }

    /** The web image to share. */
    public void setImageUrl(String imageUrl) {
        params.setImageUrl(imageUrl);
    }

    /** The site name (QZone). */
    public void setSite(String site) {
        params.setSite(site);
    }

    /** The site's address (QZone). */
    public void setSiteUrl(String siteUrl) {
        params.setSiteUrl(siteUrl);
    }

    public void setText(String text) {
        params.setText(text);
    }

    public void setTitle(String title) {
        params.setTitle(title);
    }

    public void setUrl(String url) {
        params.setUrl(url);
    }

    /** The address the title links to (QQ, QZone). */
    public void setTitleUrl(String titleUrl) {
        params.setTitleUrl(titleUrl);
    }

    /** The work being shared: no share is posted here, so it goes nowhere. */
    public void setWorkId(int workId) {
    }

    /**
     * Shows the panel.
     *
     * @param showPlatforms whether the share platforms are offered (an image or link to share)
     * @param forWork       whether the share is of the work given by setWorkId (nothing is posted here)
     */
    public void show(final Context context, boolean showPlatforms, boolean forWork) {
        dismiss();

        ArrayList<Object> firstRow = new ArrayList<Object>(firstRowItems);
        if (showPlatforms) {
            firstRow.add(ShareSDK.getPlatform(QQ.NAME));
            firstRow.add(ShareSDK.getPlatform(QZone.NAME));
            firstRow.add(ShareSDK.getPlatform(Wechat.NAME));
            firstRow.add(ShareSDK.getPlatform(WechatMoments.NAME));
            firstRow.add(ShareSDK.getPlatform(SinaWeibo.NAME));
        }
        ArrayList<Object> secondRow = new ArrayList<Object>(secondRowItems);

        final Dialog panel = new Dialog(context);
        panel.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View.OnClickListener onItemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panel.dismiss();
                Object item = v.getTag();
                if (item instanceof CustomerLogo) {
                    CustomerLogo custom = (CustomerLogo) item;
                    if (custom.listener != null) {
                        custom.listener.onClick(v);
                    }
                } else if (item instanceof Platform) {
                    share(context, (Platform) item);
                }
            }
        };

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        if (!firstRow.isEmpty()) {
            content.addView(row(context, firstRow, onItemClick));
        }
        if (!secondRow.isEmpty()) {
            content.addView(row(context, secondRow, onItemClick));
        }
        TextView cancel = new TextView(context);
        cancel.setText(android.R.string.cancel);
        cancel.setGravity(Gravity.CENTER);
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        cancel.setPadding(pad, pad, pad, pad);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panel.dismiss();
            }
        });
        content.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        panel.setContentView(content);
        Window window = panel.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog = panel;
        panel.show();
    }

    private RecyclerView row(Context context, ArrayList<Object> items, View.OnClickListener onItemClick) {
        RecyclerView row = new RecyclerView(context);
        row.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        CustomPlatformPageAdapter adapter = new CustomPlatformPageAdapter(context, items, onItemClick, 1);
        adapter.setHasStableIds(true);
        row.setAdapter(adapter);
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private void share(final Context context, Platform platform) {
        if (shareGate != null) {
            shareGate.onPlatformPicked(shareAllowed);
        }
        if (!shareAllowed) {
            return;
        }
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(params.getTitle());
        sp.setTitleUrl(params.getTitleUrl());
        sp.setText(params.getText());
        sp.setImagePath(params.getImagePath());
        sp.setImageUrl(params.getImageUrl());
        sp.setUrl(params.getUrl());
        sp.setSite(params.getSite());
        sp.setSiteUrl(params.getSiteUrl());
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform p, int action, HashMap<String, Object> result) {
                toast(context, "ssdk_oks_share_completed");
            }

            @Override
            public void onError(Platform p, int action, Throwable throwable) {
                toast(context, "ssdk_oks_share_failed");
            }

            @Override
            public void onCancel(Platform p, int action) {
                toast(context, "ssdk_oks_share_canceled");
            }
        });
        platform.share(sp);
    }

    private static void toast(Context context, String name) {
        int res = ResHelper.getStringRes(context, name);
        if (res != 0) {
            Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
        }
    }
}
