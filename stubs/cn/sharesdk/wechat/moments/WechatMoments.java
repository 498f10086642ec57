// Stands in for ShareSDK's WechatMoments platform (cn.sharesdk.wechat.moments, not served): sharing to WeChat's Moments, answered as Platform says.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    @Override
    public String getName() {
        return NAME;
    }
}
