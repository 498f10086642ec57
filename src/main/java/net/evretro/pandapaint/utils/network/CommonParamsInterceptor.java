/*
 * An OkHttp interceptor that adds a fixed set of device, app and login query parameters to every
 * request URL, then looks at the response body without consuming it. If the body looks like text
 * and parses as a ResultBase with status 50, it broadcasts the token that the request was sent
 * with. getInstance hands out one shared instance and loads the app version code for it. buildUrl
 * applies the same parameters to a URL string outside OkHttp.
 */
package net.evretro.pandapaint.utils.network;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.vondear.rxtools.RxDeviceTool;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.LoginUser;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.utils.JsonUtils;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * 用于公共参数的拼接，另外在返回状态为 50 时发送广播
 */

public class CommonParamsInterceptor implements Interceptor {

    /**
     * The platform default charset. It is used when the response names no charset, or names one
     * that is not supported.
     */
    private final Charset defaultCharset = Charset.defaultCharset();

    private final static String keyChannel = StringDecoder.decode("");
    private final static String keySdkVersion = StringDecoder.decode("");
    private final static String keyAppVersion = StringDecoder.decode("");
    private final static String keyBrand = StringDecoder.decode("");
    private final static String keyModel = StringDecoder.decode("");
    private final static String keyToken = StringDecoder.decode("");
    private final static String keyUserId = StringDecoder.decode("");
    private final static String keyDeviceId = StringDecoder.decode("");

    /**
     * Stays 0 until initVersionCode runs. getInstance runs it, but an instance made with new must
     * call it itself.
     */
    private int versionCode;

    public void initVersionCode() {
        versionCode = RxDeviceTool.getAppVersionNo(DrawApplication.getInstance());
    }

    private static CommonParamsInterceptor instance;

    /**
     * Creates the shared instance on first use under a class lock. It checks for null again inside
     * the lock, so a thread that waited for the lock does not build a second instance.
     */
    public static CommonParamsInterceptor getInstance() {
        if (instance == null) {
            synchronized(CommonParamsInterceptor.class) {
                if (instance == null) {
                    instance = new CommonParamsInterceptor();
                    instance.initVersionCode();
                }
            }
        }
        return instance;
    }

    /**
     * HttpUrl.parse returns null for a malformed URL string, and that null is handed back to the
     * caller.
     */
    public static HttpUrl buildUrl(String url, int verCode) {
        return appendCommonParams(HttpUrl.parse(url), verCode);
    }

    private static HttpUrl appendCommonParams (HttpUrl originUrl, int verCode) {
        if (originUrl == null) {
            return null;
        }

        // When nobody is logged in, the user id sent is -1 and the token is an empty string.
        int userId = -1;
        BaseUser tmpUser = AppState.loginUser;
        if (tmpUser != null) {
            userId = tmpUser.getId();
        }

        String token = "";
        if (AppState.loginUser != null && AppState.loginUser.getTokeninfo() != null) {
            token = AppState.loginUser.getTokeninfo().getToken();
        }

        // addQueryParameter appends rather than replaces, so a URL that already carries one of
        // these keys ends up with that key twice. The device-id key takes its value from
        // AppState.searchKeyword.
        return originUrl.newBuilder()
                .addQueryParameter(keyUserId, String.valueOf(userId))
                .addQueryParameter(keyChannel, StringDecoder.decode(""))
                .addQueryParameter(keySdkVersion, String.valueOf(Build.VERSION.SDK_INT))
                .addQueryParameter(keyAppVersion, String.valueOf(verCode))
                .addQueryParameter(keyBrand, Build.BRAND)
                .addQueryParameter(keyModel, Build.MODEL)
                .addQueryParameter(keyToken, token)
                .addQueryParameter(keyDeviceId, AppState.searchKeyword)
                .build();
    }

    /**
     * Judges whether the body is text by decoding at most 16 UTF-8 code points from a copy of at
     * most 64 bytes, which leaves the original buffer unread. Any control character other than
     * whitespace means binary, and any exception while decoding also returns false. An empty
     * buffer counts as text. Example: a body starting with '{' passes, and one starting with a
     * zero byte fails.
     */
    private boolean isPlainText(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Each outgoing request is rewritten with the common parameters before it is passed on.
        HttpUrl newFullUrl = appendCommonParams(request.url(), versionCode);
        Response response = chain.proceed(request.newBuilder()
                .url(newFullUrl)
                .build());

        ResponseBody responseBody = response.body();
        if (null != responseBody) {
            BufferedSource source = responseBody.source();
            // Asks for the whole body, so all of it is held in memory in the source's buffer. Only
            // a clone of that buffer is read later, which leaves the body intact for whoever reads
            // the response.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            Charset charset = defaultCharset;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                // 响应里面有charset直接取，没有则使用默认的
                try {
                    // If the named charset is not supported, the exception is printed and the
                    // default charset stays.
                    charset = contentType.charset(defaultCharset);
                } catch (UnsupportedCharsetException e) {
                    e.printStackTrace();
                }
            }
            if (isPlainText(buffer) && charset != null) {
                Buffer tmpBuffer = buffer.clone();
                String resStr = tmpBuffer.readString(charset);
                // Bodies that are empty or start with the decoded prefix are skipped before any
                // JSON parsing. A null parse result is skipped as well.
                if (!TextUtils.isEmpty(resStr)
                        && !resStr.startsWith(StringDecoder.decode(""))) {
                    ResultBase base = JsonUtils.parseObject(ResultBase.class, resStr);
                    if (base != null) {
                        if(base.getStatus() == 50 ){
                            // The token is read back from the rewritten URL, so the broadcast
                            // carries the token this request used, even if the login state has
                            // changed since.
                            String ori_token = newFullUrl.queryParameter(keyToken);
                            Intent intent = new Intent(StringDecoder.decode(""));
                            intent.putExtra(StringDecoder.decode(""), ori_token);
                            DrawApplication.getInstance().sendBroadcast(intent);
                        }
                    }
                }

            }
        }
        // The response is returned unchanged; the checks above only look at it.
        return response;
    }
}
