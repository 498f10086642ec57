/*
 * Contract for running the four request styles from IParam objects and for cancelling outstanding
 * requests through destroy.
 */
package net.evretro.pandapaint.net;

import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.IQueryFieldParam;

public interface NetExecutor {

    void getRequest(IParam param);
    void postFormRequest(IParam param);
    void postFormQueryRequest(IQueryFieldParam param);
    void postRequest(IParam param);

    void destroy();
}
