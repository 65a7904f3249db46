/*
 * Maps each animation resource name to the int ID that Android calls such as
 * AnimationUtils.loadAnimation take; every ID shares the 0x7f05 high half, and the low half counts
 * from 0x0000 to 0x000c in name order.
 */
package com.melmerel.android;

public final class R$anim {
    public static final int alpha_enter = 0x7f050000;
    public static final int alpha_exit = 0x7f050001;
    public static final int anim_null = 0x7f050002;
    public static final int bottom_to_current = 0x7f050003;
    public static final int current_to_bottom = 0x7f050004;
    public static final int push_up_in = 0x7f050005;
    public static final int push_up_out = 0x7f050006;
    public static final int right_push_up_in = 0x7f050007;
    public static final int right_push_up_out = 0x7f050008;
    public static final int zoom_enter = 0x7f050009;
    public static final int zoom_enter_dialog = 0x7f05000a;
    public static final int zoom_exit = 0x7f05000b;
    public static final int zoom_exit_dialog = 0x7f05000c;
}
