// Stands in for UpdatePlugin (org.lzh.framework.updatepluginlib, with its base, model and util packages; not served):
// asks a URL for the newest version, offers it, downloads and installs it.
// UpdateConfig: the defaults every UpdateBuilder starts from (strategy, parser).
package org.lzh.framework.updatepluginlib;

import org.lzh.framework.updatepluginlib.base.UpdateParser;
import org.lzh.framework.updatepluginlib.base.UpdateStrategy;
import org.lzh.framework.updatepluginlib.model.Update;
import org.lzh.framework.updatepluginlib.util.ActivityManager;

public class UpdateConfig {
    private static final UpdateConfig config = new UpdateConfig();

    UpdateStrategy strategy = new UpdateStrategy() {
        @Override
        public boolean isAutoInstall() {
            return true;
        }

        @Override
        public boolean isShowUpdateDialog(Update update) {
            return true;
        }

        @Override
        public boolean isShowDownloadDialog() {
            return true;
        }
    };
    UpdateParser parser;

    /** The global config; from here on the library follows the app's activities. */
    public static UpdateConfig getConfig() {
        ActivityManager.get();
        return config;
    }

    public UpdateConfig setUpdateStrategy(UpdateStrategy strategy) {
        this.strategy = strategy;
        return this;
    }

    public UpdateConfig setUpdateParser(UpdateParser parser) {
        this.parser = parser;
        return this;
    }
}
