package com.zenvora.chat.aliwalletlib.beans;

/**
 * Reply of the grab call: the amount grabbed.
 */
public class GrabAliRpResult extends BaseResult {
    private GrabAliRpInfo data;

    public GrabAliRpInfo getData() {
        return data;
    }

    public static class GrabAliRpInfo {
        /**
         * The amount grabbed is text, exactly as the server sent it.
         */
        private String amount;

        public String getAmount() {
            return amount;
        }
    }
}
