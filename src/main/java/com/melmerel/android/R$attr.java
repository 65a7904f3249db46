/*
 * Holds the int IDs of the app's own custom view attributes, one static final constant per
 * attribute name, for lookups against styled attribute arrays. Every value shares the high half
 * 0x7f01, where 0x7f is the app package byte and 0x01 the type byte, and the low halves cover
 * 0x0000 to 0x0070 with no gap or repeat. These are compile-time constants, so their values are
 * copied into each class that reads them, and renumbering means recompiling every user.
 */
package com.melmerel.android;

public final class R$attr {
    /**
     * Fields are sorted by name but IDs are not, so neighbours need not be consecutive: MMC_des is
     * 0x7f01002c, while MMC_title, listed two lines later, is 0x7f01002b, one lower.
     */
    public static final int MMC_des = 0x7f01002c;
    public static final int MMC_image = 0x7f01002d;
    public static final int MMC_title = 0x7f01002b;
    /**
     * The entries from fadeDuration at 0x0f through roundingBorderPadding at 0x27 form one
     * unbroken run of low halves, though name sorting scatters them across this list;
     * actualImageScaleType sits at 0x1a in that run.
     */
    public static final int actualImageScaleType = 0x7f01001a;
    /**
     * This ID and those for textColor, textSize and style carry the app package byte 0x7f, so they
     * are separate from any platform attribute of the same name, which uses a different package
     * byte.
     */
    public static final int background = 0x7f01006b;
    public static final int backgroundImage = 0x7f01001b;
    public static final int bottomlinetabhost_item_layout_id = 0x7f010064;
    public static final int bottomlinetabhost_line_color = 0x7f010063;
    public static final int cell_is_center = 0x7f010059;
    public static final int cell_layout_id = 0x7f010058;
    public static final int columnColor = 0x7f01005d;
    public static final int columnCount = 0x7f010062;
    public static final int columnMaxHeight = 0x7f01005f;
    public static final int columnMinHeight = 0x7f010060;
    public static final int columnSpace = 0x7f010061;
    public static final int columnWidth = 0x7f01005e;
    public static final int corner_radius_all = 0x7f010047;
    public static final int corner_radius_bottomleft = 0x7f01004b;
    public static final int corner_radius_bottomright = 0x7f01004a;
    public static final int corner_radius_topleft = 0x7f010048;
    public static final int corner_radius_topright = 0x7f010049;
    public static final int divide_horizontal = 0x7f010056;
    public static final int divide_vertical = 0x7f010057;
    public static final int drawableBottom = 0x7f01006a;
    public static final int drawableTop = 0x7f010069;
    public static final int editmode_size = 0x7f01005c;
    /**
     * The fourteen etv_ entries take the consecutive low halves 0x01 through 0x0e, directly after
     * fontPath at 0x00.
     */
    public static final int etv_EllipsisHint = 0x7f010002;
    public static final int etv_EnableToggle = 0x7f010007;
    public static final int etv_GapToExpandHint = 0x7f010005;
    public static final int etv_GapToShrinkHint = 0x7f010006;
    public static final int etv_InitState = 0x7f01000e;
    public static final int etv_MaxLinesOnShrink = 0x7f010001;
    public static final int etv_ToExpandHint = 0x7f010003;
    public static final int etv_ToExpandHintColor = 0x7f01000a;
    public static final int etv_ToExpandHintColorBgPressed = 0x7f01000c;
    public static final int etv_ToExpandHintShow = 0x7f010008;
    public static final int etv_ToShrinkHint = 0x7f010004;
    public static final int etv_ToShrinkHintColor = 0x7f01000b;
    public static final int etv_ToShrinkHintColorBgPressed = 0x7f01000d;
    public static final int etv_ToShrinkHintShow = 0x7f010009;
    public static final int fadeDuration = 0x7f01000f;
    public static final int failureImage = 0x7f010015;
    public static final int failureImageScaleType = 0x7f010016;
    /**
     * fontPath holds low half 0x0000, the first entry, so its ID equals the 0x7f010000 base.
     */
    public static final int fontPath = 0x7f010000;
    /**
     * The eight horn_ entries run from 0x4e to 0x55, right after the corner_radius_ and
     * layout_stroke_ group at 0x47 to 0x4d.
     */
    public static final int horn_direction = 0x7f01004e;
    public static final int horn_height = 0x7f010054;
    public static final int horn_position_offsize_bottom = 0x7f010052;
    public static final int horn_position_offsize_left = 0x7f01004f;
    public static final int horn_position_offsize_right = 0x7f010051;
    public static final int horn_position_offsize_top = 0x7f010050;
    public static final int horn_vertex_offsize = 0x7f010055;
    public static final int horn_width = 0x7f010053;
    public static final int imgHeight = 0x7f010068;
    public static final int imgWidth = 0x7f010067;
    /**
     * layoutManager, spanCount, reverseLayout and stackFromEnd take 0x39 to 0x3c in that order,
     * which differs from their order by name.
     */
    public static final int layoutManager = 0x7f010039;
    public static final int layout_stroke_color = 0x7f01004d;
    public static final int layout_stroke_width = 0x7f01004c;
    public static final int light_color = 0x7f010028;
    public static final int light_ratio = 0x7f010029;
    public static final int light_start_progress = 0x7f01002a;
    public static final int max = 0x7f010042;
    public static final int maxlines = 0x7f01005b;
    public static final int overlayImage = 0x7f01001c;
    public static final int placeholderImage = 0x7f010011;
    public static final int placeholderImageScaleType = 0x7f010012;
    public static final int pressedStateOverlayImage = 0x7f01001d;
    public static final int progress = 0x7f010043;
    public static final int progressBarAutoRotateInterval = 0x7f010019;
    public static final int progressBarImage = 0x7f010017;
    public static final int progressBarImageScaleType = 0x7f010018;
    /**
     * The nine ptr_ entries are consecutive from 0x2e, ptr_rotate_ani_time, to 0x36,
     * ptr_keep_header_when_refresh.
     */
    public static final int ptr_content = 0x7f010030;
    public static final int ptr_duration_to_close = 0x7f010033;
    public static final int ptr_duration_to_close_header = 0x7f010034;
    public static final int ptr_header = 0x7f01002f;
    public static final int ptr_keep_header_when_refresh = 0x7f010036;
    public static final int ptr_pull_to_fresh = 0x7f010035;
    public static final int ptr_ratio_of_header_height_to_refresh = 0x7f010032;
    public static final int ptr_resistance = 0x7f010031;
    public static final int ptr_rotate_ani_time = 0x7f01002e;
    public static final int retryImage = 0x7f010013;
    public static final int retryImageScaleType = 0x7f010014;
    public static final int reverseLayout = 0x7f01003b;
    public static final int rl_adjustWidth = 0x7f010038;
    public static final int rl_aspectRatio = 0x7f010037;
    public static final int roundAsCircle = 0x7f01001e;
    public static final int roundBottomLeft = 0x7f010023;
    public static final int roundBottomRight = 0x7f010022;
    public static final int roundColor = 0x7f01003d;
    public static final int roundProgressColor = 0x7f01003e;
    public static final int roundTopLeft = 0x7f010020;
    public static final int roundTopRight = 0x7f010021;
    public static final int roundWidth = 0x7f01003f;
    public static final int roundWithOverlayColor = 0x7f010024;
    public static final int roundedCornerRadius = 0x7f01001f;
    public static final int roundingBorderColor = 0x7f010026;
    public static final int roundingBorderPadding = 0x7f010027;
    public static final int roundingBorderWidth = 0x7f010025;
    public static final int singleline = 0x7f01005a;
    public static final int spanCount = 0x7f01003a;
    public static final int stackFromEnd = 0x7f01003c;
    public static final int startAngle = 0x7f010045;
    public static final int style = 0x7f010046;
    public static final int tabtext = 0x7f010065;
    public static final int textColor = 0x7f010040;
    public static final int textIsDisplayable = 0x7f010044;
    public static final int textSize = 0x7f010041;
    /**
     * The five tiker_ entries close the range at 0x6c to 0x70, so tiker_indicator_w_selected, at
     * 0x7f010070, has the highest ID in the class.
     */
    public static final int tiker_indicator_drawable = 0x7f01006d;
    public static final int tiker_indicator_margin = 0x7f01006e;
    public static final int tiker_indicator_w = 0x7f01006f;
    public static final int tiker_indicator_w_selected = 0x7f010070;
    public static final int tiker_layout_id = 0x7f01006c;
    public static final int txtSize = 0x7f010066;
    /**
     * viewAspectRatio at 0x10 directly follows fadeDuration at 0x0f, although the two names sit
     * far apart in the sorted list.
     */
    public static final int viewAspectRatio = 0x7f010010;
}
