/*
 * Holds the parsed packet detail reply; its inner record implements Serializable, so it can be put
 * in an Intent or Bundle extra.
 */
package com.zenvora.chat.aliwalletlib.beans;

import java.io.Serializable;

/**
 * Reply of the packet detail call.
 */
public class RedPackageData extends BaseResult {
    /**
     * Null when the reply has no data; getRedPackageDetail passes the whole reply to its callback
     * without checking errno, so readers should check errno first.
     */
    private RedPackageInfo data;

    public RedPackageInfo getData() {
        return data;
    }

    public static class RedPackageInfo implements Serializable {
        private String accid;
        private String amount;
        private String out_order_no;
        private String packet_name;
        private String receive_accid;
        /**
         * All fields are strings as the server sent them; none is parsed or checked here.
         */
        private String receive_status;
        private String receive_time;

        public String getAccid() {
            return accid;
        }

        public String getAmount() {
            return amount;
        }

        public String getOut_order_no() {
            return out_order_no;
        }

        public String getPacket_name() {
            return packet_name;
        }

        public String getReceive_accid() {
            return receive_accid;
        }

        public String getReceive_status() {
            return receive_status;
        }

        public String getReceive_time() {
            return receive_time;
        }
    }
}
