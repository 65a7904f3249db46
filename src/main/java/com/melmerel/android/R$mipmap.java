/*
 * Holds the int resource ID of the launcher icon mipmap, type byte 0x03.
 */
package com.melmerel.android;

public final class R$mipmap {
    public static final int ic_launcher = 0x7f030000;
}
