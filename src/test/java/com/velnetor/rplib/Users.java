package com.velnetor.rplib;

import com.zenvora.chat.StandIn;

/** The stand-in server's red-packet users of the tests. */
final class Users {

    private Users() {
    }

    /** A fresh user with a balance and a pay password "123456". */
    static String user(long fen) throws Exception {
        // nanoTime keeps each uid distinct across calls and across tests that share one server.
        String uid = "u" + System.nanoTime();
        // fen is in hundredths, so 10000 is 100.00.
        StandIn.call("/__standin/rp/balance?uid=" + uid + "&fen=" + fen + "&password=123456");
        return uid;
    }

    static String account(String uid) throws Exception {
        return StandIn.call("/__standin/account?uid=" + uid);
    }
}
