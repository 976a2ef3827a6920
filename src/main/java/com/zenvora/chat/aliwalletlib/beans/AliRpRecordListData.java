/*
 * Holds the parsed record reply as a list of entries, each giving an order number, an amount, a
 * receive status and two times, all kept as plain strings.
 */
package com.zenvora.chat.aliwalletlib.beans;

import java.util.List;

/**
 * Reply of the record call: the packets sent or received.
 */
public class AliRpRecordListData extends BaseResult {
    /**
     * Null when the reply has no data field; RedPackageManager passes this list to its record
     * callback only when errno is "0".
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String receive_time;
        private String log_time;
        private String receive_status;
        private String amount;
        private String out_order_no;

        public String getReceive_time() {
            return receive_time;
        }

        public String getLog_time() {
            return log_time;
        }

        public String getReceive_status() {
            return receive_status;
        }

        public String getAmount() {
            return amount;
        }

        public String getOut_order_no() {
            return out_order_no;
        }
    }
}
