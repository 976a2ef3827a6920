package com.velnetor.walletlib.entity;

/**
 * The area picked in the province/city wheels.
 */
public class QuickAreaInfo extends AreaSelection {
}
