/*
 * Performs HTTP requests with fallback: a host manager may supply alternate URLs for the target,
 * each tried in turn through a pluggable strategy until one returns non-empty text. Each attempt's
 * time and an estimated byte size are reported to the fallback record as success or failure. The
 * GET strategy appends parameters to the query string before fetching.
 */
package com.xiaomi.push;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public abstract class NetworkRequests {

    public static class GetRequestStrategy extends RequestStrategy {
        public GetRequestStrategy() {
            super(1);
        }

        @Override
        public String request(Context context, String url, List<NameValue> params) throws IOException {
            URL requestUrl;
            // Without parameters the URL is used unchanged; otherwise each pair is appended as a
            // query parameter, which the Uri builder encodes.
            if (params == null) {
                requestUrl = new URL(url);
            } else {
                Uri parse = Uri.parse(url);
                Uri.Builder buildUpon = parse.buildUpon();
                for (NameValue nameValue : params) {
                    buildUpon.appendQueryParameter(nameValue.getName(), nameValue.getValue());
                }
                requestUrl = new URL(buildUpon.toString());
            }
            return NetworkUtils.httpGet(context, requestUrl);
        }
    }

    static int estimateSizeWithHeader(int urlLength, int responseLength) {
        // Example: URL length 50, response 2000 bytes: (2243/1448) is 1, so 132 + 1080 + 50 + 2000
        // = 3262.
        return ((responseLength + 243) / 1448) * 132 + 1080 + urlLength + responseLength;
    }

    static int estimateSizeWithParams(int urlLength, int paramsLength, int responseLength) {
        // Example: URL 40, parameters 300, response 500: (500/1448) is 0, so 1011 + 300 + 40 + 500
        // = 1851.
        return ((paramsLength + 200) / 1448) * 132 + 1011 + paramsLength + urlLength + responseLength;
    }

    private static int calculateRequestSize(RequestStrategy requestStrategy, String url, List<NameValue> params, String response) {
        if (requestStrategy.getType() == 1) {
            return estimateSizeWithHeader(url.length(), utf8Length(response));
        } else if (requestStrategy.getType() == 2) {
            return estimateSizeWithParams(url.length(), sumParamLength(params), utf8Length(response));
        } else {
            return -1;
        }
    }

    static int utf8Length(String text) {
        // Null or empty gives 0, and so does a missing encoding; otherwise counts bytes, e.g. 'é'
        // is 2.
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return text.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
    }

    public static String requestWithDefaults(Context context, String url, List<NameValue> params) {
        return executeRequest(context, url, params, new GetRequestStrategy(), true);
    }

    static int sumParamLength(List<NameValue> params) {
        int length = 0;
        for (NameValue nameValue : params) {
            if (!TextUtils.isEmpty(nameValue.getName())) {
                length += nameValue.getName().length();
            }
            if (!TextUtils.isEmpty(nameValue.getValue())) {
                length += nameValue.getValue().length();
            }
        }
        // Counts characters of non-empty names and values and doubles them, e.g. 'id' and '42'
        // give 8.
        return length * 2;
    }

    public static String executeRequest(Context context, String url, List<NameValue> params, RequestStrategy requestStrategy, boolean useFallback) {
        // No network means no attempt and a null result.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return null;
        }
        try {
            FallbackInfo bucketByUrl;
            ArrayList<String> urls = new ArrayList<>();
            if (useFallback) {
                bucketByUrl = GslbHostManager.getInstance().getBucketByUrl(url);
                if (bucketByUrl != null) {
                    urls = bucketByUrl.buildFallbackUrls(url);
                }
            } else {
                bucketByUrl = null;
            }
            // The requested URL is always tried, appended last if the fallback list lacks it.
            if (!urls.contains(url)) {
                urls.add(url);
            }
            String result = null;
            for (String candidateUrl : urls) {
                // Each attempt gets a fresh copy of the parameters, so changes a strategy makes do
                // not carry into the next URL.
                List<NameValue> requestParams = params != null ? new ArrayList<>(params) : null;
                long currentTimeMillis = System.currentTimeMillis();
                try {
                    // A strategy refusal ends the loop, returning whatever earlier attempts
                    // produced, possibly null or empty.
                    if (!requestStrategy.shouldRequest(context, candidateUrl, requestParams)) {
                        return result;
                    }
                    result = requestStrategy.request(context, candidateUrl, requestParams);
                    // An empty reply counts as a failure and moves to the next URL; a non-empty
                    // one is returned at once.
                    if (TextUtils.isEmpty(result)) {
                        if (bucketByUrl != null) {
                            bucketByUrl.recordFailure(candidateUrl, System.currentTimeMillis() - currentTimeMillis, calculateRequestSize(requestStrategy, candidateUrl, requestParams, result), null);
                        }
                    } else if (bucketByUrl != null) {
                        bucketByUrl.recordSuccess(candidateUrl, System.currentTimeMillis() - currentTimeMillis, calculateRequestSize(requestStrategy, candidateUrl, requestParams, result));
                        return result;
                    } else {
                        return result;
                    }
                } catch (IOException e) {
                    // Errors are recorded and the loop continues; if every URL fails, the last
                    // result, null or empty, is returned.
                    if (bucketByUrl != null) {
                        bucketByUrl.recordFailure(candidateUrl, System.currentTimeMillis() - currentTimeMillis, calculateRequestSize(requestStrategy, candidateUrl, requestParams, result), e);
                    }
                    e.printStackTrace();
                }
            }
            return result;
        } catch (MalformedURLException e2) {
            e2.printStackTrace();
            return null;
        }
    }
}
