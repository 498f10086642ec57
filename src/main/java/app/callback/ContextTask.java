/*
 * Wraps an Android context and a parameter map so that RequestParamBuilder.buildRequest can be run
 * as a Callable, returning whatever it builds.
 */
package app.callback;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.Callable;

final class ContextTask implements Callable<Object> {
	final Context context;
	final HashMap params;



    ContextTask(RequestParamBuilder builder, Context context, HashMap params) {
    	this.context     = context;
    	this.params      = params;
    }


	@Override
	public Object call() {
		return RequestParamBuilder.buildRequest(this.context, this.params);
	}
}
