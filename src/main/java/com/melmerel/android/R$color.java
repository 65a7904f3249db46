/*
 * Maps each color resource name to its int ID, the value that Android calls such as
 * Resources.getColor take. Every ID has the high half 0x7f0a, and the low halves run from 0x0000
 * to 0x0030 with no gap; because static final ints are inlined, changing a value means recompiling
 * every reader.
 */
package com.melmerel.android;

public final class R$color {
    /**
     * Worked example: bg_ripple is 0x7f0a0000, which gives package byte 0x7f, type byte 0x0a and
     * entry 0, the first color in the numbering.
     */
    public static final int bg_ripple = 0x7f0a0000;
    public static final int black = 0x7f0a0001;
    public static final int black_10 = 0x7f0a0002;
    public static final int black_20 = 0x7f0a0003;
    public static final int black_30 = 0x7f0a0004;
    public static final int black_40 = 0x7f0a0005;
    public static final int black_43 = 0x7f0a0006;
    public static final int black_45 = 0x7f0a0007;
    public static final int black_50 = 0x7f0a0008;
    public static final int black_60 = 0x7f0a0009;
    public static final int black_70 = 0x7f0a000a;
    public static final int black_80 = 0x7f0a000b;
    public static final int blue = 0x7f0a000c;
    /**
     * The names ending in _selector are numbered after every other color: these three take 0x29 to
     * 0x2b and the rest with that suffix take 0x2c to 0x30, while the plain colors stop at yellow,
     * 0x28.
     */
    public static final int btn_text_color_selector = 0x7f0a0029;
    public static final int btn_text_color_selector_1 = 0x7f0a002a;
    public static final int btn_text_color_selector_2 = 0x7f0a002b;
    public static final int full_transparent = 0x7f0a000d;
    public static final int gk_yellow = 0x7f0a000e;
    public static final int gold = 0x7f0a000f;
    public static final int gray = 0x7f0a0010;
    public static final int gray_light = 0x7f0a0011;
    public static final int green = 0x7f0a0012;
    public static final int horbtn_tab_text_color_selector = 0x7f0a002c;
    public static final int line_divider = 0x7f0a0013;
    public static final int main_tab_text_color_selector = 0x7f0a002d;
    public static final int mtn_green = 0x7f0a0014;
    public static final int mtn_red = 0x7f0a0015;
    public static final int mtntask_btn_color_selector = 0x7f0a002e;
    public static final int new_user_choose_tag_text_color_selector = 0x7f0a002f;
    public static final int orige = 0x7f0a0016;
    public static final int progressbar_color = 0x7f0a0017;
    public static final int red = 0x7f0a0018;
    public static final int titlebar = 0x7f0a0019;
    public static final int titlebar_textbtn_color_selector = 0x7f0a0030;
    public static final int video_background = 0x7f0a001a;
    public static final int view_background = 0x7f0a001b;
    public static final int white = 0x7f0a001c;
    public static final int white_10 = 0x7f0a001d;
    public static final int white_20 = 0x7f0a001e;
    public static final int white_30 = 0x7f0a001f;
    public static final int white_40 = 0x7f0a0020;
    public static final int white_50 = 0x7f0a0021;
    public static final int white_60 = 0x7f0a0022;
    public static final int white_70 = 0x7f0a0023;
    public static final int white_80 = 0x7f0a0024;
    /**
     * The white_ shades follow their numeric suffixes from white_10 at 0x1d to white_95 at 0x27,
     * so white_88 at 0x25 falls between white_80 and white_90 both by name and by ID.
     */
    public static final int white_88 = 0x7f0a0025;
    public static final int white_90 = 0x7f0a0026;
    public static final int white_95 = 0x7f0a0027;
    public static final int yellow = 0x7f0a0028;
}
