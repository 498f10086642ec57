// Stands in for MobTech's MobApplication (com.mob, not served): the Application that hands itself to MobSDK on
// creation, so the share and SMS stand-ins have a context.
package com.mob;

import android.app.Application;

public class MobApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MobSDK.init(this, getAppkey(), getAppSecret());
    }

    /** The MobTech app key; the manifest's "Mob-AppKey" meta-data unless a subclass gives one. */
    protected String getAppkey() {
        return null;
    }

    protected String getAppSecret() {
        return null;
    }
}
