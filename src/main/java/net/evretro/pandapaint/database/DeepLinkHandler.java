/*
 * Routes a link Uri either to an in-app screen or to the web view, and returns whether the link
 * was acted on. Every public entry point ends in routeUri: the string forms reject empty input and
 * parse first, and the shorter forms pass a null title and allowBackground false. routeUri splits
 * on the scheme. Links outside a first pair of schemes are accepted only when they match a second
 * scheme pair, a fixed host and a fixed path, and then dispatch on a type query parameter. Links
 * in the first pair either open a work's detail page or fall back to the web view.
 */
package net.evretro.pandapaint.database;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activities.DrawIdeaDetailActivity;
import net.evretro.pandapaint.activities.ReadAlbumActivity;
import net.evretro.pandapaint.activities.TopicDetailActivity;
import net.evretro.pandapaint.activities.WebViewActivity;
import net.evretro.pandapaint.activities.WorkDetailActivity;
import net.evretro.pandapaint.album.model.PaintAlbum;
import net.evretro.pandapaint.model.MultiRoomShareData;
import net.evretro.pandapaint.net.bean.TopicBean;
import net.evretro.pandapaint.utils.JsonUtils;

public class DeepLinkHandler {

    /**
     * Passes a null title, so any web view this opens gets no caller-supplied title.
     */
    public static boolean handleUri(Activity activity, Uri uri) {
        return handleUriWithTitle(activity, uri, null);
    }

    public static boolean handleUriWithTitle(Activity activity, Uri uri, String title) {
        return routeUri(activity, uri, title, false);
    }

    /**
     * Returns true when a screen was started or a broadcast was scheduled, and false when the
     * caller must handle the link itself. With allowBackground true, an unmatched link of the
     * first scheme pair returns false instead of opening the web view.
     */
    public static boolean routeUri(Activity activity, Uri uri, String title, boolean allowBackground) {
        if (uri == null)
            return false;
        // scheme
        String scheme = uri.getScheme();
        // Any scheme outside the first pair takes this branch, and it ends in return false unless
        // one of the typed targets below returns first.
        if (!StringDecoder.decode("") .equals(scheme) && !StringDecoder.decode("").equals(scheme)) {

            if ((StringDecoder.decode("").equals(scheme) || StringDecoder.decode("").equals(scheme))
                    && StringDecoder.decode("").equals(uri.getHost())) {

                if (StringDecoder.decode("") .equals(uri.getPath())) {
                    // One parameter selects the target by equality with fixed values and the other
                    // carries its payload. The work and idea targets take the payload as is, while
                    // the others URL-decode it first.
                    String type = uri.getQueryParameter(StringDecoder.decode(""));
                    String data = uri.getQueryParameter(StringDecoder.decode(""));
                    if (StringDecoder.decode("") .equals(type)) {
                        Intent intent = new Intent(activity, WorkDetailActivity.class);
                        intent.putExtra(StringDecoder.decode(""), data);
                        String constTitle = uri.getQueryParameter(StringDecoder.decode(""));

                        String source = uri.getQueryParameter(StringDecoder.decode(""));
                        // The title and source extras are only put when non-empty, so
                        // WorkDetailActivity sees the extra as absent rather than as an empty
                        // string.
                        if (!TextUtils.isEmpty(constTitle)) {
                            intent.putExtra(StringDecoder.decode(""), constTitle);
                        }
                        if (!TextUtils.isEmpty(source)) {
                            intent.putExtra(StringDecoder.decode(""), source);
                        }
                        activity.startActivity(intent);
                        return true;
                    } else if (StringDecoder.decode("") .equals(type)) {
                        // The payload is URL-decoded and parsed as JSON into a topic, and the
                        // trailing 1 is handed straight to TopicDetailActivity.start.
                        TopicBean.DataBean topic = JsonUtils.parseObject(TopicBean.DataBean.class, Uri.decode(data));
                        TopicDetailActivity.start(activity, topic, 1);
                        return true;
                    } else if (StringDecoder.decode("") .equals(type)) {
                        // If launching throws, the exception is swallowed and control falls
                        // through to the return false below.
                        try {
                            WebViewActivity.launch(activity, uri.getQueryParameter(StringDecoder.decode("")),Uri.decode(data));
                            return true;
                        } catch (Exception e) {
                        }
                    } else if (StringDecoder.decode("") .equals(type)) {
                        ReadAlbumActivity.launch(activity, JsonUtils.parseObject(PaintAlbum.class, Uri.decode(data)));
                        return true;
                    } else if (StringDecoder.decode("") .equals(type)) {
                        try {
                            // Returns true once parsing finishes without throwing, even when
                            // shareData is null or the broadcast is never sent.
                            final MultiRoomShareData shareData = JsonUtils.parseObject(MultiRoomShareData.class, Uri.decode(data));
                            if (shareData != null) {
                                // The Handler is built on the calling thread's Looper, so both the
                                // first run and every retry run on that thread.
                                final Handler handler = new Handler();
                                // Retries the broadcast up to 9 more times until an activity is active
                                handler.postDelayed(new Runnable() {
                                    // Lives in the single Runnable that reposts itself through
                                    // this, so the count carries across attempts. First check is
                                    // at 100 ms; each miss adds 1 and reposts while count <= 9,
                                    // giving at most 10 checks spread over about one second, after
                                    // which the data is dropped.
                                    int count = 0;
                                    @Override
                                    public void run() {
                                        if (ActivityStack.hasActiveActivity()) {
                                            Intent intent = new Intent(StringDecoder.decode(""));
                                            intent.putExtra(StringDecoder.decode(""), shareData);
                                            DrawApplication.getInstance().sendBroadcast(intent);
                                        } else {
                                            count ++;
                                            if (count <= 9) {
                                                handler.postDelayed(this, 100);
                                            }
                                        }
                                    }
                                }, 100);

                            }
                            return true;
                        } catch (Exception e) {

                        }
                    } else if (StringDecoder.decode("") .equals(type)) {
                        try {
                            // A non-numeric payload makes parseInt throw NumberFormatException; it
                            // is caught, so the method returns false.
                            DrawIdeaDetailActivity.launch(activity, Integer.parseInt(data), false);
                            return true;
                        } catch (Exception e) {

                        }
                    }
                }
            }
            // Reached for a non-matching scheme, host or path, an unknown type, or a failure
            // caught in one of the try blocks above.
            return false;
        }
        // Only the first scheme pair gets here. Because && binds tighter than ||, the test reads:
        // the host matches neither accepted value, or the path differs from the fixed one; either
        // case treats the link as an ordinary page.
        if (!StringDecoder.decode("").equals(uri.getHost()) && !StringDecoder.decode("") .equals(uri.getHost())
                || !StringDecoder.decode("") .equals(uri.getPath())) {
            if (!allowBackground) {
                WebViewActivity.launch(activity, title, uri.toString());
                return true;
            }
            return false;
        }
        // 如果是作品，也需要特殊处理下
        String param = uri.getQueryParameter(StringDecoder.decode(""));
        if (param != null) {
            Intent intent = new Intent(activity, WorkDetailActivity.class);
            intent.putExtra(StringDecoder.decode(""), param);
            intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""));
            activity.startActivity(intent);
        }
        return true;
    }

    public static boolean handleUriString(Activity activity, String uri, String title) {
        return routeUriString(activity, uri, title, false);
    }

    /**
     * Only looks for a fixed substring in the path of the intent's data Uri; an intent with no
     * data gives false.
     */
    public static boolean hasDeepLinkPath(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return false;
        }
        String path = uri.getPath();
        if (path.contains(StringDecoder.decode(""))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null or empty string returns false before Uri.parse is reached.
     */
    public static boolean routeUriString(Activity activity, String uri, String title, boolean allowBackground) {
        if (TextUtils.isEmpty(uri))
            return false;
        return routeUri(activity, Uri.parse(uri), title, allowBackground);
    }
}
