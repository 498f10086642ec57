package com.xiaomi.push.service;

import app.log.api.Logger;

import com.xiaomi.push.TaskScheduler;

/**
 * Fetches the newer cloud config that the server announced. The push server can't be had here,
 * so the held config stays.
 */
class ReloadTask extends TaskScheduler.TaskBase {
    private final ServiceConfig serviceConfig;

    ReloadTask(ServiceConfig serviceConfig) {
        this.serviceConfig = serviceConfig;
    }

    @Override
    public void execute() {
        Logger.logInfo("no push server to load the config from, keeping version " + serviceConfig.getConfigVersion());
    }
}
