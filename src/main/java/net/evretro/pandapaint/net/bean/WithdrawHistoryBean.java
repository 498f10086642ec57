/*
 * Maps the reply of the withdrawal list: ResultBase supplies the common result fields and data
 * holds one DataBean per withdrawal of the user. Jackson fills the beans through their setters and
 * skips keys they do not declare.
 */
package net.evretro.pandapaint.net.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import net.evretro.pandapaint.model.result.ResultBase;

/**
 * Reply of #111xxx apply list: the user's withdrawals.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WithdrawHistoryBean extends ResultBase {
    private ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    public void setData(ArrayList<DataBean> data) {
        this.data = data;
    }

    /**
     * A withdrawal: toType 1 Alipay, 2 WeChat; status 1 done, 2 refused, else pending.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataBean {
        /**
         * Read as a float from the JSON number; status and toType keep 0 when the reply leaves
         * them out, which falls under the pending case of the class comment for status.
         */
        private float amount;
        private int toType;
        private int status;
        /**
         * Kept as the reply's string, with no parsing here.
         */
        private String createTime;

        public float getAmount() {
            return amount;
        }

        public void setAmount(float amount) {
            this.amount = amount;
        }

        public int getToType() {
            return toType;
        }

        public void setToType(int toType) {
            this.toType = toType;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }
    }
}
