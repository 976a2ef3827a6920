/*
 * Entry point that takes one scanned string and dispatches it for handling.
 */
package com.zenvora.chat.contact.QRHandler;

public interface QRParser {
    void parser(String request);
}
