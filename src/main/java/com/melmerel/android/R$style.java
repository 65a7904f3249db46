/*
 * Maps theme and style resource names to int IDs with package byte 0x7f, type byte 0x08 and entry
 * indices 0 to 20 in declaration order; these are the values passed where a theme or style ID is
 * expected, such as setTheme or a Dialog constructor.
 */
package com.melmerel.android;

public final class R$style {
    public static final int AppBaseTheme = 0x7f080000;
    public static final int AppTheme = 0x7f080001;
    public static final int ActionSheet = 0x7f080002;
    public static final int ActionSheetAnimation = 0x7f080003;
    public static final int ActionSheetFull = 0x7f080004;
    public static final int BaseDialog = 0x7f080005;
    public static final int MyDialogStyle = 0x7f080006;
    public static final int RightPushAnimation = 0x7f080007;
    public static final int RightPushhDialog = 0x7f080008;
    public static final int SplashTheme = 0x7f080009;
    public static final int TipTextStyle = 0x7f08000a;
    public static final int WindowAnimation = 0x7f08000b;
    public static final int dialog_alpha_200 = 0x7f08000c;
    public static final int dialog_fullscreen_alpha = 0x7f08000d;
    public static final int dialog_fullscreen_pushup = 0x7f08000e;
    public static final int dialog_fullscreen_zoom = 0x7f08000f;
    public static final int dialog_push_anim = 0x7f080010;
    public static final int dialog_zoom = 0x7f080011;
    public static final int listview = 0x7f080012;
    public static final int video_player_seekbar = 0x7f080013;
    /**
     * Entry 0x14, 20: the last of the 21 styles, each on its own index.
     */
    public static final int video_player_seekbar_2 = 0x7f080014;
}
