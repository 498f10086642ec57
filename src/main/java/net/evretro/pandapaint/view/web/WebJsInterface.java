/*
 * Exposes native actions to JavaScript in the WebViewActivity's page through @JavascriptInterface
 * methods. Most methods first compare the host of the activity's current URL with a fixed
 * allowlist built in the constructor, and return silently, or return null, when the host is not on
 * it. Calls that pass usually parse their JSON argument with JsonUtils into a JSModel type and
 * then post the real work to the activity on the UI thread. getUserInfo and getVerInfo answer
 * synchronously with JSON strings, and writeWebLog stores a log string in a capped local
 * directory. runScript works the other way, pushing script into a WebView.
 */
package net.evretro.pandapaint.view.web;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import com.vondear.rxtools.RxDeviceTool;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.ChooseBrushActivity;
import net.evretro.pandapaint.activities.DraftActivity;
import net.evretro.pandapaint.activities.WebViewActivity;
import net.evretro.pandapaint.common.StringConstants;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.CardUploader;
import net.evretro.pandapaint.model.FileInfo;
import net.evretro.pandapaint.model.JSModel;
import net.evretro.pandapaint.net.bean.CheckMoneyBean;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WebJsInterface {

    /**
     * Owning activity; the bridge calls read its current URL for the host check and route their
     * work back through it.
     */
    private WebViewActivity activity;

    /**
     * Exact host names accepted by isAllowedHost, filled with five decoded entries in the
     * constructor and not changed anywhere else in this class.
     */
    private ArrayList<String> allowedHosts = new ArrayList<>();

    static {
        StringDecoder.decode("");
    }

    public WebJsInterface(WebViewActivity activity) {
        this.activity = activity;
        allowedHosts.add(StringDecoder.decode(""));
        allowedHosts.add(StringDecoder.decode(""));
        allowedHosts.add(StringDecoder.decode(""));
        allowedHosts.add(StringDecoder.decode(""));
        allowedHosts.add(StringDecoder.decode(""));
    }

    /**
     * Runs script in the given WebView: on KitKat and later through evaluateJavascript with a
     * callback that discards the result, and on older versions by passing the same string to
     * loadUrl, which executes it only if it is a javascript: URL.
     */
    public static void runScript(WebView webView, String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        } else {
            webView.loadUrl(script);
        }
    }

    /**
     * Returns true only when the URL's host equals an allowedHosts entry exactly, so subdomains do
     * not match; a URL without a host gives a null host, which matches no entry.
     */
    public boolean isAllowedHost(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        for (String allowedHost : allowedHosts) {
            if (allowedHost.equals(host)) {
                return true;
            }
        }
        return false;
    }

    public boolean isNotBlocked(String url) {
        return !url.contains(StringConstants.blockedUrlPart);
    }
    /**
     * Work is posted with runOnUiThread here and in most methods below because JavascriptInterface
     * methods are invoked on a WebView background thread, not the main thread.
     */
    @JavascriptInterface
    public void callService() {
        if (!isAllowedHost(activity.getCurrentUrl())) {
            return;
        }

        activity.runOnUiThread(() -> activity.openExternalLinkAndTrack());
    }

    @JavascriptInterface
    public void cashOut(String json) {
        if (!isAllowedHost(activity.getCurrentUrl())) {
            return;
        }

        JSModel.EarnMoney earnMoney = JsonUtils.parseObject(JSModel.EarnMoney.class, json);
        // When parsing yields null, nothing is opened and the page gets no feedback.
        if (earnMoney != null) {
            // Copies the pay password, phone and Wx binding flags, cashable money, real name and
            // both rates from the page's model into the bean that openWithdraw expects.
            CheckMoneyBean.DataBean bean = new CheckMoneyBean.DataBean();
            bean.setIsPayPwdSeted(earnMoney.isIsPayPwdSeted());
            bean.setIsPhoneSeted(earnMoney.isIsPhoneSeted());
            bean.setIsWxBinded(earnMoney.isIsWxBinded());
            bean.setmoney(earnMoney.getCashableMoney());
            bean.setRealName(earnMoney.getRealName());
            bean.setRmbRate(earnMoney.getRmbRate());
            bean.setWorldCoinRate(earnMoney.getWorldCoinRate());
            activity.runOnUiThread(() -> activity.openWithdraw(bean));
        }
    }
    @JavascriptInterface
    public void checkTemplateSize(String templates) {
        if (!isAllowedHost(activity.getCurrentUrl())) {
            return;
        }

        if (templates != null) {
            // templates is a JSON array of CheckTemplateSizeItem; the parsed list goes to
            // checkTemplateSizes directly on the calling thread, without runOnUiThread.
            ArrayList<JSModel.CheckTemplateSizeItem> list = JsonUtils.parseList(templates, JSModel.CheckTemplateSizeItem.class);
            if (list != null) {
                activity.checkTemplateSizes(list);
            }
        }
    }
    @JavascriptInterface
    public void checkWx() {
        activity.runOnUiThread(() -> activity.notifyWechatAvailability());
    }

    @JavascriptInterface
    public void clearWebCache() {
        activity.runOnUiThread(() -> activity.clearWebCache());
    }

    @JavascriptInterface
    public void exchangeSueecss() {
        if (!isAllowedHost(activity.getCurrentUrl())) {
            return;
        }

        activity.runOnUiThread(() -> activity.publishRefreshEvent());
    }
    @JavascriptInterface
    public void exitWeb() {
        if (!isAllowedHost(activity.getCurrentUrl())) {
            return;
        }

        activity.runOnUiThread(() -> activity.backToHome());
    }

    @JavascriptInterface
    public void finishWebPage() {
        if (!isAllowedHost(activity.getCurrentUrl())) {
            return;
        }

        activity.runOnUiThread(() -> activity.finish());
    }

    /**
     * Returns the logged-in user's profile, token and device details as a JSON string, or null for
     * pages outside the allowlist. It reads AppState.loginUser and its token info without null
     * checks, so a call while either is null throws NullPointerException on the bridge thread.
     */
    @JavascriptInterface
    public String getUserInfo() {
        isAllowedHost(activity.getCurrentUrl());
        if (!isAllowedHost(activity.getCurrentUrl())) {
            return null;
        }

        JSModel.JSUserInfo userInfo = new JSModel.JSUserInfo();
        userInfo.setAvatar(AppState.loginUser.getAvatar());
        userInfo.setNick(AppState.loginUser.getNick());
        userInfo.setUserId(AppState.loginUser.getId());
        userInfo.setToken(AppState.loginUser.getTokeninfo().getToken());
        userInfo.setCur_user_id(AppState.loginUser.getId());
        // The device field is the model and the system version joined by a decoded string.
        userInfo.setDevice(RxDeviceTool.getDeviceModel() + StringDecoder.decode("") + RxDeviceTool.getSystemVersion());
        userInfo.setDevice_brand(Build.BRAND);
        userInfo.setDevice_model(Build.MODEL);
        userInfo.setDeviceId(AppState.searchKeyword);
        userInfo.setOs_version(String.valueOf(Build.VERSION.SDK_INT));
        userInfo.setPlatform(StringDecoder.decode(""));
        userInfo.setChannel(AppState.getChannel());
        // The version code is sent as a string here, while getVerInfo passes the same value
        // without converting it.
        userInfo.setVersion_code(String.valueOf(RxDeviceTool.getAppVersionNo(DrawApplication.getInstance())));

        return JsonUtils.toJson(userInfo);
    }

    /**
     * Returns the app's version code and version name as JSON, or null for pages outside the
     * allowlist.
     */
    @JavascriptInterface
    public String getVerInfo() {
        if (!isAllowedHost(activity.getCurrentUrl())) {
            return null;
        }

        JSModel.JSVerInfo verInfo = new JSModel.JSVerInfo();
        verInfo.setVerCode(RxDeviceTool.getAppVersionNo(DrawApplication.getInstance()));
        verInfo.setVerName(RxDeviceTool.getAppVersionName(DrawApplication.getInstance()));
        return JsonUtils.toJson(verInfo);
    }

    @JavascriptInterface
    public void gotoUserCenter(String id) {
        if (!isAllowedHost(activity.getCurrentUrl())) {
            return;
        }

        // The id must be a decimal integer: "123" opens user 123, while null or a non-numeric
        // value such as "abc" is ignored without any message.
        if (id != null) {
            try {
                int userId = Integer.parseInt(id);
                FansHelper.openUserCenter(activity, userId);
            } catch (NumberFormatException ignored) {
            }
        }
    }

    @JavascriptInterface
    public void installBrush(String jsonStr) {
        if (!isAllowedHost(activity.getCurrentUrl())) {
            return;
        }

        // installBrush and installTemplate take the same payload type and differ only in the
        // second argument to installBrushOrTemplate, 0 here and 1 in installTemplate.
        JSModel.InstallBrushOrTemplate installBrushOrTemplate = JsonUtils.parseObject(JSModel.InstallBrushOrTemplate.class, jsonStr);
        if (installBrushOrTemplate != null) {
            activity.runOnUiThread(() -> activity.installBrushOrTemplate(installBrushOrTemplate, 0));
        }
    }

    @JavascriptInterface
    public void installTemplate(String str) {
        if (!isAllowedHost(activity.getCurrentUrl())) {
            return;
        }

        JSModel.InstallBrushOrTemplate installBrushOrTemplate = JsonUtils.parseObject(JSModel.InstallBrushOrTemplate.class, str);
        if (installBrushOrTemplate != null) {
            activity.runOnUiThread(() -> activity.installBrushOrTemplate(installBrushOrTemplate, 1));
        }
    }

    @JavascriptInterface
    public void jsUserCancelCompleted(int result) {
        if (!isAllowedHost(activity.getCurrentUrl())) {
            return;
        }

        // The page's integer result is passed unchanged to handleLoginResult on the UI thread.
        activity.runOnUiThread(() -> activity.handleLoginResult(result));
    }

    @JavascriptInterface
    public void leaveMessage(String json) {
        if (!isAllowedHost(activity.getCurrentUrl())) {
            return;
        }

        // flag records whether a message was dispatched; every path that does not reach the
        // dispatch ends in the error toast below.
        boolean flag = false;
        JSModel.LeaveMessageModel leaveMsgModel = new JSModel.LeaveMessageModel();
        JSONObject jsonObject = null;
        // Malformed JSON only prints a stack trace; jsonObject stays null and the call falls
        // through to the error toast.
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject != null) {
            // Keys are copied into a list so that their presence can be tested with contains
            // before any value is read.
            Iterator<String> keysItr = jsonObject.keys();
            ArrayList<String> keys = new ArrayList<>();
            while (keysItr.hasNext()) {
                String key = keysItr.next();
                keys.add(key);
            }
            if (keys.size() > 0) {
                if (keys.contains(StringDecoder.decode(""))) {
                    // optInt yields 0 for a missing or non-numeric value, so a value such as "abc"
                    // or 0 fails the check below and leads to the toast; only a positive id goes
                    // on.
                    int toUserId = jsonObject.optInt(StringDecoder.decode(""));
                    if (toUserId > 0) {
                        leaveMsgModel.setToUserId(toUserId);
                        // The leave time is stamped here on the bridge thread, before the message
                        // is posted to the UI thread.
                        leaveMsgModel.setLeaveTime(System.currentTimeMillis());

                        if (keys.contains(StringDecoder.decode(""))) {
                            // The product entry is optional: if it is absent or is not a JSON
                            // object, the message is still sent, without a product.
                            JSONObject productObj = jsonObject.optJSONObject(StringDecoder.decode(""));
                            if (productObj != null) {
                                String productStr = productObj.toString();
                                if (productStr != null && !productStr.isEmpty()) {
                                    JSModel.ProductInfoModel product = JsonUtils.parseObject(JSModel.ProductInfoModel.class, productObj.toString());
                                    leaveMsgModel.setProduct(product);
                                }
                            }
                        }
                        activity.runOnUiThread(() -> activity.sendLeaveMessageFromJs(leaveMsgModel));
                        flag = true;
                    }
                }
            }
        }

        // Every rejection path shows the same product-detail error string.
        if (!flag) {
            ToastHelper.show(ResourceHelper.getString(R.string.get_product_detail_error), ToastHelper.ToastType.ERROR);
        }
    }

    @JavascriptInterface
    public void payment(String str) {
        if (!isAllowedHost(activity.getCurrentUrl())) {
            return;
        }

        // A null parse result means no payment is started and the page is not told.
        JSModel.CommodityOrder order = JsonUtils.parseObject(JSModel.CommodityOrder.class, str);
        if (order != null) {
            activity.runOnUiThread(() -> activity.payCommodityOrder(order));
        }
    }

    @JavascriptInterface
    public void queryBrushes(String str) {
        if (!isAllowedHost(activity.getCurrentUrl())) {
            return;
        }

        JSModel.QueryBrushes queryBrushes = JsonUtils.parseObject(JSModel.QueryBrushes.class, str);
        if (queryBrushes != null) {
            activity.runOnUiThread(() -> activity.queryOwnedBrushes(queryBrushes));
        }
    }

    @JavascriptInterface
    public void queryTemplates(String json) {
        if (!isAllowedHost(activity.getCurrentUrl())) {
            return;
        }

        JSModel.QueryTemplates queryTemplates = JsonUtils.parseObject(JSModel.QueryTemplates.class, json);
        if (queryTemplates != null) {
            activity.runOnUiThread(() -> activity.queryOwnedTemplates(queryTemplates));
        }
    }

    @JavascriptInterface
    public void refreshUserInfoV2(int level) {
        if (!isAllowedHost(activity.getCurrentUrl())) {
            return;
        }

        // The level supplied by the page is applied by the activity on the UI thread.
        activity.runOnUiThread(() -> activity.updateUserLevel(level));
    }

    @JavascriptInterface
    public void selectBrush() {
        if (!isAllowedHost(activity.getCurrentUrl())) {
            return;
        }

        activity.runOnUiThread(() -> ChooseBrushActivity.start(activity));
    }

    @JavascriptInterface
    public void selectMember() {
        if (!isAllowedHost(activity.getCurrentUrl())) {
            return;
        }

        activity.runOnUiThread(() -> activity.openAtFriend());
    }

    @JavascriptInterface
    public void selectTemplate() {
        if (!isAllowedHost(activity.getCurrentUrl())) {
            return;
        }

        activity.runOnUiThread(() -> DraftActivity.start(activity, 3));
    }

    @JavascriptInterface
    public void shareProduct(String str) {
        if (!isAllowedHost(activity.getCurrentUrl())) {
            return;
        }

        JSModel.CommodityShare commodityShare = JsonUtils.parseObject(JSModel.CommodityShare.class, str);
        if (commodityShare != null) {
            activity.runOnUiThread(() -> activity.showShareDialog(commodityShare));
        }
    }

    /**
     * Two methods share the name uploadImg: this one takes only the crop ratio and calls
     * pickLocalImage, while the String overload below parses an UploadImgRequest that also carries
     * the max and compress sizes for pickCroppedImage.
     */
    @JavascriptInterface
    public void uploadImg(int rateW, int rateH) {
        if (!isAllowedHost(activity.getCurrentUrl())) {
            return;
        }

        activity.runOnUiThread(() -> activity.pickLocalImage(rateW, rateH));
    }

    /**
     * Saves the page's log text as a new file in the JS log directory, named by the current time
     * formatted with a decoded pattern.
     */
    @JavascriptInterface
    public void writeWebLog(String str) {
        if (!isAllowedHost(activity.getCurrentUrl())) {
            return;
        }

        SimpleDateFormat dataFormat = new SimpleDateFormat(StringDecoder.decode(""), Locale.CHINA);
        long currentTime = System.currentTimeMillis();
        String time = dataFormat.format(new Date(currentTime));
        String jsLogDir = FileHelper.getJsLogDir();
        if (!TextUtils.isEmpty(jsLogDir)) {
            File store = new File(jsLogDir);
            File[] files = null;
            if (store.exists() && store.isDirectory()) {
                files = store.listFiles();
            }
            // With 10 or more files present, one file is removed per call, the one that sorts
            // first under LastModifiedComparator. A full directory therefore keeps its size: with
            // 10 files, one is deleted and the new log makes 10 again, and with 12 files the count
            // stays at 12.
            if (files != null && files.length >= 10) {
                // FileInfo records capture each file's name, path and lastModified so the
                // comparator can sort on the captured times.
                ArrayList<FileInfo> fileInfos = new ArrayList<>();
                for (int i = 0, length = files.length; i < length; i++) {
                    File file = files[i];
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.name = file.getName();
                    fileInfo.path = file.getPath();
                    fileInfo.lastModified = file.lastModified();
                    fileInfos.add(fileInfo);
                }

                Collections.sort(fileInfos, new CardUploader.LastModifiedComparator());
                File theFirstFile = new File(fileInfos.get(0).getPath());
                if (theFirstFile.exists()) {
                    theFirstFile.delete();
                }
            }
        }

        // The new log is written after any deletion, so the count checked above never includes it.
        JsonUtils.writeObject(jsLogDir + File.separator + time, str);
    }

    @JavascriptInterface
    public void uploadImg(String str) {
        if (!isAllowedHost(activity.getCurrentUrl())) {
            return;
        }

        // The rates, max size and compress size all come from the parsed request; a null parse
        // means no picker opens.
        JSModel.UploadImgRequest request = JsonUtils.parseObject(JSModel.UploadImgRequest.class, str);
        if (request != null) {
            activity.runOnUiThread(() -> activity.pickCroppedImage(request.getRateW(), request.getRateH(), request.getMaxSize(), request.getCompressSize()));
        }
    }
}
