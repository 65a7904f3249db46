/*
 * Maps each dimension resource name to its int ID, as taken by Android calls such as
 * Resources.getDimensionPixelSize. The IDs share the high half 0x7f09, and the low halves fill
 * 0x0000 to 0x001f without gaps.
 */
package com.melmerel.android;

public final class R$dimen {
    public static final int def_height = 0x7f090001;
    public static final int dp_10 = 0x7f090002;
    /**
     * Names are sorted as text, so dp_4 falls between dp_10 and dp_40, even though its ID,
     * 0x7f090003, is simply the next entry after dp_10.
     */
    public static final int dp_4 = 0x7f090003;
    public static final int dp_40 = 0x7f090004;
    public static final int dp_72 = 0x7f090005;
    public static final int item_feed_padding_h = 0x7f090006;
    public static final int item_feed_padding_top = 0x7f090007;
    public static final int item_feed_padding_v = 0x7f090008;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f090009;
    /**
     * line_height holds entry 0x0000 even though name sorting places it tenth; def_height, listed
     * first, is entry 0x0001.
     */
    public static final int line_height = 0x7f090000;
    public static final int line_spacing_extra_a = 0x7f09000a;
    public static final int line_spacing_extra_b = 0x7f09000b;
    public static final int line_spacing_extra_c = 0x7f09000c;
    public static final int main_tabhost_height = 0x7f09000d;
    public static final int pop_top_distance = 0x7f09000e;
    public static final int popmenu_item_drawable_pading = 0x7f09000f;
    public static final int popmenu_item_height = 0x7f090010;
    public static final int popmenu_item_width = 0x7f090011;
    public static final int popmenu_left_marign = 0x7f090012;
    public static final int popmenu_pading = 0x7f090013;
    public static final int popmenu_right_marign = 0x7f090014;
    public static final int popmenu_top_marign = 0x7f090015;
    public static final int sp_12 = 0x7f090016;
    public static final int sp_14 = 0x7f090017;
    public static final int sp_16 = 0x7f090018;
    public static final int textsize_des = 0x7f090019;
    public static final int textsize_small = 0x7f09001a;
    public static final int textsize_stat = 0x7f09001b;
    public static final int textsize_super_title = 0x7f09001c;
    public static final int textsize_title = 0x7f09001d;
    public static final int titlebar_height = 0x7f09001e;
    /**
     * titlebar_shadow_height, at 0x7f09001f, is the last entry in this class.
     */
    public static final int titlebar_shadow_height = 0x7f09001f;
}
