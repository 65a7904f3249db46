/*
 * Holds int IDs for two raw resources, type byte 0x06, entries 0 and 1.
 */
package com.melmerel.android;

public final class R$raw {
    public static final int keep = 0x7f060000;
    public static final int sb_750x371_s33_d80 = 0x7f060001;
}
