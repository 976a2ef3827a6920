/*
 * Pay-pending envelope info, extended with the transfer order number returned when a transfer is
 * confirmed.
 */
package com.velnetor.rplib.http.model;

public class ConfirmTransferModel extends RedEnvelopeInfo {
    public String transferOrderNo;
}
