/*
 * Holds report settings for encryption, the AES key, the maximum file length, two upload switches
 * and two upload frequencies; they are set once in the private constructor and read through
 * getters. Callers fill a Builder, whose fields start at -1 or null to mean unset, and build turns
 * each unset field into a default: encryption on, the context's AES key, 1048576 for file length,
 * 86400 for both frequencies and both switches off. defaultConfig sets these same values
 * explicitly.
 */
package app.stats.model;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.push.ClientReportUtils;

public class StatsConfig {

    private long maxFileLength;

    private String aesKey;

    private boolean eventEncrypted;

    private long eventUploadFrequency;
    private long perfUploadFrequency;
    private boolean eventUploadSwitchOpen;
    private boolean perfUploadSwitchOpen;

    public static class Builder {

        /**
         * Tri-state flags: -1 is unset, 0 is false and 1 is true, so the constructor can tell an
         * omitted setting from an explicit false.
         */
        private int eventEncryptedFlag;

        private int eventUploadSwitchFlag;

        private int perfUploadSwitchFlag;

        private String aesKey;

        private long maxFileLength;
        private long eventUploadFrequency;
        private long perfUploadFrequency;

        public Builder() {
            this.eventEncryptedFlag = -1;
            this.eventUploadSwitchFlag = -1;
            this.perfUploadSwitchFlag = -1;
            this.aesKey = null;
            this.maxFileLength = -1;
            this.eventUploadFrequency = -1;
            this.perfUploadFrequency = -1;
        }

        public Builder setAesKey(String key) {
            this.aesKey = key;
            return this;
        }

        /**
         * Each call builds a new config from the current values, so one builder can be reused
         * after further setters.
         */
        public StatsConfig build(Context context) {
            return new StatsConfig(context, this);
        }

        public Builder setEventUploadFrequency(long frequency) {
            this.eventUploadFrequency = frequency;
            return this;
        }

        public Builder setEventEncrypted(boolean enabled) {
            this.eventEncryptedFlag = enabled ? 1 : 0;
            return this;
        }

        public Builder setPerfUploadSwitch(boolean open) {
            this.perfUploadSwitchFlag = open ? 1 : 0;
            return this;
        }

        public Builder setEventUploadSwitch(boolean open) {
            this.eventUploadSwitchFlag = open ? 1 : 0;
            return this;
        }

        public Builder setMaxFileLength(long length) {
            this.maxFileLength = length;
            return this;
        }

        public Builder setPerfUploadFrequency(long frequency) {
            this.perfUploadFrequency = frequency;
            return this;
        }
    }

    // Builder values left at -1 fall back to the defaults.
    private StatsConfig(Context context, Builder builder) {
        long defaultMaxFileLength = 1048576;
        this.maxFileLength = 1048576;
        this.eventUploadFrequency = 86400;
        this.perfUploadFrequency = 86400;
        // An unset flag reaches the last branch, so encryption stays on unless
        // setEventEncrypted(false) was called.
        if (builder.eventEncryptedFlag == 0) {
            this.eventEncrypted = false;
        } else if (builder.eventEncryptedFlag == 1) {
            this.eventEncrypted = true;
        } else {
            this.eventEncrypted = true;
        }
        // A null or empty key, including an explicit setAesKey(""), falls back to the key
        // ClientReportUtils gives for this context.
        this.aesKey = (TextUtils.isEmpty(builder.aesKey) ? ClientReportUtils.getAesKey(context) : builder.aesKey);
        // Any value of 0 or more is kept, so setMaxFileLength(0) gives 0, while -5 is treated as
        // unset and gives 1048576.
        if (builder.maxFileLength > -1) {
            defaultMaxFileLength = builder.maxFileLength;
        }
        this.maxFileLength = defaultMaxFileLength;
        // Both frequencies follow the same rule: 0 is kept and negative values fall back to 86400.
        if (builder.eventUploadFrequency > -1) {
            this.eventUploadFrequency = builder.eventUploadFrequency;
        } else {
            this.eventUploadFrequency = 86400;
        }
        if (builder.perfUploadFrequency > -1) {
            this.perfUploadFrequency = builder.perfUploadFrequency;
        } else {
            this.perfUploadFrequency = 86400;
        }
        // Unlike encryption, an unset switch leaves the field false; only an explicit true opens
        // it.
        if (builder.eventUploadSwitchFlag != 0 && builder.eventUploadSwitchFlag == 1) {
            this.eventUploadSwitchOpen = true;
        }
        if (builder.perfUploadSwitchFlag != 0 && builder.perfUploadSwitchFlag == 1) {
            this.perfUploadSwitchOpen = true;
        }
    }

    /**
     * Each value set here is the default that build would apply to an unset field.
     */
    public static StatsConfig defaultConfig(Context context) {
        Builder builder = newBuilder();
        builder.setEventEncrypted(true);
        builder.setAesKey(ClientReportUtils.getAesKey(context));
        builder.setMaxFileLength(1048576);
        builder.setEventUploadSwitch(false);
        builder.setEventUploadFrequency(86400);
        builder.setPerfUploadSwitch(false);
        builder.setPerfUploadFrequency(86400);
        return builder.build(context);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public long getMaxFileLength() {
        return this.maxFileLength;
    }

    public boolean isPerfUploadEnabled() {
        return this.perfUploadSwitchOpen;
    }

    public boolean isEventUploadEnabled() {
        return this.eventUploadSwitchOpen;
    }

    public boolean isEventEncrypted() {
        return this.eventEncrypted;
    }

    public long getEventUploadFrequency() {
        return this.eventUploadFrequency;
    }

    public long getPerfUploadFrequency() {
        return this.perfUploadFrequency;
    }

    @Override
    public String toString() {
        return "Config{mEventEncrypted=" + this.eventEncrypted + ", mAESKey='" + this.aesKey + '\'' + ", mMaxFileLength=" + this.maxFileLength + ", mEventUploadSwitchOpen=" + this.eventUploadSwitchOpen + ", mPerfUploadSwitchOpen=" + this.perfUploadSwitchOpen + ", mEventUploadFrequency=" + this.eventUploadFrequency + ", mPerfUploadFrequency=" + this.perfUploadFrequency + '}';
    }
}
