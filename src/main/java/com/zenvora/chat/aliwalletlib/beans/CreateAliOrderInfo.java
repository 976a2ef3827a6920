package com.zenvora.chat.aliwalletlib.beans;

/**
 * Reply of the order call: the order number and the server's sign of the Alipay order string.
 */
public class CreateAliOrderInfo extends BaseResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The sign only matches an order string built from these same values, so they are passed
         * on unchanged.
         */
        private String out_order_no;
        private String sign;
        private String timestamp;
        private String order_title;

        public String getOut_order_no() {
            return out_order_no;
        }

        public String getSign() {
            return sign;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getOrder_title() {
            return order_title;
        }
    }
}
