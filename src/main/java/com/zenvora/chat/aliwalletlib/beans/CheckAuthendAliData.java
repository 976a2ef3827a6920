package com.zenvora.chat.aliwalletlib.beans;

import java.io.Serializable;

/**
 * Reply of bind/exist when data is an object: the bind state and what Alipay auth needs.
 */
public class CheckAuthendAliData extends BaseResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Serializable, so it can be carried in an Intent or Bundle extra.
     */
    public static class DataBean implements Serializable {
        /**
         * isAuthend is 0 when the field is missing from the reply.
         */
        private int isAuthend;
        private String target_id;
        private String sign;

        public int getIsAuthend() {
            return isAuthend;
        }

        public void setIsAuthend(int isAuthend) {
            this.isAuthend = isAuthend;
        }

        public String getTarget_id() {
            return target_id;
        }

        public String getSign() {
            return sign;
        }
    }
}
