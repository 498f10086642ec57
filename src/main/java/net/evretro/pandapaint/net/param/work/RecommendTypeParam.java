/*
 * Describes a request with no parameters whose response is read as RecommendTypesResult. It has no
 * fields, so every instance is alike and only the result class, endpoint and code below set it
 * apart.
 */
package net.evretro.pandapaint.net.param.work;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.model.result.RecommendTypesResult;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;

public class RecommendTypeParam implements IParam {
    @Override
    public Class<? extends ResultBase> clazz() {
        return RecommendTypesResult.class;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    @Override
    public int code() {
        return 0;
    }
}
