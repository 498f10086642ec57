/*
 * Maps the JSON reply of a membership payment into a ResultBase subclass whose data member holds
 * one MemberPayUserInfo record. Jackson fills both the outer object and the record through their
 * setters, and skips any key that neither class declares instead of failing.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.evretro.pandapaint.model.result.user.HHUser;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MemberPayResult extends ResultBase {

    /**
     * Stays null when the reply has no data key, so callers must check it before reading any
     * membership field.
     */
    private MemberPayUserInfo data;

    public MemberPayUserInfo getData() {
        return data;
    }

    public void setData(MemberPayUserInfo data) {
        this.data = data;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MemberPayUserInfo {

        /**
         * Absent int keys such as userId or vipId leave 0, because Jackson only calls setters for
         * keys it finds.
         */
        private int userId;
        /**
         * The start and expire times are kept as the raw strings from the reply; nothing here
         * parses, orders or compares them.
         */
        private String vipExpireTime;
        private int vipId;
        /**
         * Reuses the package type nested in HHUser, so its shape follows that class.
         */
        private HHUser.VipPackage vipPackage;
        private String vipStartTime;

        public int getUserId() {
            return userId;
        }

        public String getVipExpireTime() {
            return vipExpireTime;
        }

        public int getVipId() {
            return vipId;
        }

        public HHUser.VipPackage getVipPackage() {
            return vipPackage;
        }

        public String getVipStartTime() {
            return vipStartTime;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setVipExpireTime(String vipExpireTime) {
            this.vipExpireTime = vipExpireTime;
        }

        public void setVipId(int vipId) {
            this.vipId = vipId;
        }

        public void setVipPackage(HHUser.VipPackage vipPackage) {
            this.vipPackage = vipPackage;
        }

        public void setVipStartTime(String vipStartTime) {
            this.vipStartTime = vipStartTime;
        }
    }
}
