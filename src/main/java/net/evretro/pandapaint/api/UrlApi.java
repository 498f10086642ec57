/*
 * Sends a GET to any given URL and returns its body streamed rather than buffered in memory.
 */
package net.evretro.pandapaint.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface UrlApi {
    @GET
    @Streaming
    Call<okhttp3.ResponseBody> fetchUrl(@Url String url);
}
