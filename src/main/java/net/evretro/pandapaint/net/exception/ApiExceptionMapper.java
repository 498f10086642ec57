/*
 * Converts any throwable raised during a request into an ApiException, so callers only handle one
 * exception type. The numeric code is chosen from the throwable's runtime type.
 */
package net.evretro.pandapaint.net.exception;

import android.net.ParseException;

import com.fasterxml.jackson.core.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

/**
 * Mapper Exception
 */
public class ApiExceptionMapper {

	/**
	 * Mapper Exception
	 *
	 * @param ex Throwable
	 * @return ApiException
	 */
	public static ApiException toApiException(Throwable ex) {
		// The checks run in this order and use instanceof, so subclasses match as well. JSON parse
		// failures and Android's ParseException give -1001.
		if (ex instanceof JsonParseException
				|| ex instanceof JSONException
				|| ex instanceof ParseException) {
			return new ApiException(-1001, "");
		} else if (ex instanceof ConnectException) {
			return new ApiException(-1002, "");
		} else if (ex instanceof UnknownHostException
				|| ex instanceof SocketTimeoutException) {
			// Unknown-host and timeout failures get the same -1002 as refused connections, which
			// is the only code that ApiException.isConnectionFailed reports as true.
			return new ApiException(-1002, "");
		}
		// Any other throwable falls through to -1000, including null, because instanceof is false
		// for null.
		return new ApiException(-1000, "");
	}

}
