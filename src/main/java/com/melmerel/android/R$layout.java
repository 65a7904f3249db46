/*
 * Maps each layout resource name to the int ID Android uses to find that layout in the packaged
 * resource table, so code can pass a name such as main_view wherever an inflater or setContentView
 * expects a layout ID. Every value shares the top byte 0x7f, which marks the app's own package,
 * and the second byte 0x04, which marks the layout type; the low 16 bits are the entry index. Here
 * the entries run without a gap from 0x0000 to 0x0093, 148 in all, in the same order as they are
 * declared. The class holds only constants, keeps no state and needs no calls in any order.
 */
package com.melmerel.android;

/**
 * Each field is static final with a constant initializer, so Java copies the number into every
 * class that reads it when that class is compiled, and a changed value reaches callers only after
 * they are recompiled too. The numbers must also match the resource table packaged in the same
 * build, or a lookup returns a different layout or throws Resources.NotFoundException.
 */
public final class R$layout {
    /**
     * Lowest layout ID here: 0x7f040000 splits into package 0x7f, type 0x04 and entry 0x0000, so
     * about_view is entry 0.
     */
    public static final int about_view = 0x7f040000;
    public static final int actionsheet = 0x7f040001;
    public static final int all_game_view = 0x7f040002;
    public static final int all_topic_in_tag_view = 0x7f040003;
    public static final int all_topic_view = 0x7f040004;
    public static final int base_grid_view = 0x7f040005;
    public static final int base_list_view = 0x7f040006;
    public static final int base_recycler_view = 0x7f040007;
    public static final int bind_phone_view = 0x7f040008;
    /**
     * Names with a brvah_ or cube_ prefix take IDs from the same 0x7f04 range as every other
     * layout, so each still needs its own unique index; this one is 0x0009, entry 9.
     */
    public static final int brvah_quick_view_load_more = 0x7f040009;
    /**
     * Worked example: 0x7f04000a has low 16 bits 0x000a, so cell_actionsheet is layout entry 10,
     * one past the line above, which is the step between neighbours throughout this class.
     */
    public static final int cell_actionsheet = 0x7f04000a;
    public static final int cell_article_linear = 0x7f04000b;
    public static final int cell_choose_date = 0x7f04000c;
    public static final int cell_choose_localimage = 0x7f04000d;
    public static final int cell_comment = 0x7f04000e;
    public static final int cell_create_feed_add_img = 0x7f04000f;
    public static final int cell_dev_qiniu_cloud_res = 0x7f040010;
    public static final int cell_feed_in_search = 0x7f040011;
    public static final int cell_feedback = 0x7f040012;
    public static final int cell_game = 0x7f040013;
    public static final int cell_game_hot_grid_2 = 0x7f040014;
    public static final int cell_game_inall = 0x7f040015;
    public static final int cell_game_media = 0x7f040016;
    public static final int cell_game_tag = 0x7f040017;
    public static final int cell_hot_search = 0x7f040018;
    public static final int cell_local_imagegroup = 0x7f040019;
    public static final int cell_mine_menu = 0x7f04001a;
    public static final int cell_msg_assistant = 0x7f04001b;
    public static final int cell_msg_main_system = 0x7f04001c;
    public static final int cell_mtn_bill = 0x7f04001d;
    public static final int cell_mtn_exchange = 0x7f04001e;
    public static final int cell_mtn_rank = 0x7f04001f;
    public static final int cell_mtn_task = 0x7f040020;
    public static final int cell_mtn_task_title = 0x7f040021;
    public static final int cell_multi_share_dialog_item = 0x7f040022;
    public static final int cell_new_fans = 0x7f040023;
    public static final int cell_recommend_commodity = 0x7f040024;
    public static final int cell_recommend_user = 0x7f040025;
    public static final int cell_reply = 0x7f040026;
    public static final int cell_tag_grid = 0x7f040027;
    public static final int cell_tag_in_choose = 0x7f040028;
    public static final int cell_tag_in_new_user_choose = 0x7f040029;
    /**
     * The three numbered variants each get a separate ID (0x2a, 0x2b and 0x2c, entries 42 to 44);
     * a numeric suffix in a name does not share or offset an ID, so each variant must be
     * referenced by its own constant.
     */
    public static final int cell_tag_in_publish_1 = 0x7f04002a;
    public static final int cell_tag_in_publish_2 = 0x7f04002b;
    public static final int cell_tag_in_publish_3 = 0x7f04002c;
    public static final int cell_tag_in_search_history = 0x7f04002d;
    public static final int cell_tc_channel = 0x7f04002e;
    public static final int cell_tc_topic = 0x7f04002f;
    public static final int cell_topic = 0x7f040030;
    public static final int cell_topic_grid = 0x7f040031;
    public static final int cell_topic_grid_insearchrecommend = 0x7f040032;
    public static final int cell_topic_in_publish = 0x7f040033;
    public static final int cell_update_img = 0x7f040034;
    public static final int cell_user = 0x7f040035;
    public static final int cell_video_grid = 0x7f040036;
    public static final int choose_tag_and_localsearch_view = 0x7f040037;
    public static final int choose_topic_android_create_view = 0x7f040038;
    public static final int choose_topicproduct_and_create_view = 0x7f040039;
    public static final int create_feed_view = 0x7f04003a;
    public static final int crop_view = 0x7f04003b;
    /**
     * The three cube_ptr_classic_ headers and the two cube_views_ footers below take consecutive
     * entries 60 to 64 (0x3c to 0x40).
     */
    public static final int cube_ptr_classic_appname_header = 0x7f04003c;
    public static final int cube_ptr_classic_default_header = 0x7f04003d;
    public static final int cube_ptr_classic_rotate_move_header = 0x7f04003e;
    public static final int cube_views_load_more_default_footer = 0x7f04003f;
    public static final int cube_views_load_more_pointviscous_footer = 0x7f040040;
    public static final int dialog_choose_date = 0x7f040041;
    public static final int dialog_choose_tag = 0x7f040042;
    public static final int dialog_comment_input = 0x7f040043;
    public static final int dialog_content_report = 0x7f040044;
    public static final int dialog_feed_published_tip = 0x7f040045;
    public static final int dialog_loading = 0x7f040046;
    public static final int dialog_mtn_curve_chart = 0x7f040047;
    public static final int dialog_publish_feed = 0x7f040048;
    public static final int dialog_share_multi = 0x7f040049;
    public static final int dialog_tip_a = 0x7f04004a;
    public static final int edit_tag_in_publish = 0x7f04004b;
    public static final int feedback_view = 0x7f04004c;
    public static final int forget_password_view = 0x7f04004d;
    public static final int game_view = 0x7f04004e;
    public static final int generic_webview = 0x7f04004f;
    public static final int header_create_topic = 0x7f040050;
    public static final int header_create_topic_product = 0x7f040051;
    public static final int header_hot_games = 0x7f040052;
    public static final int header_hot_tags = 0x7f040053;
    public static final int header_mine = 0x7f040054;
    public static final int header_msg_main = 0x7f040055;
    public static final int header_mtn_rank = 0x7f040056;
    public static final int header_recommend_feed = 0x7f040057;
    public static final int header_recommend_topics = 0x7f040058;
    public static final int header_recommend_topics_insearch = 0x7f040059;
    public static final int header_recommend_users = 0x7f04005a;
    public static final int header_search_history = 0x7f04005b;
    public static final int header_tag_choose = 0x7f04005c;
    public static final int header_topic_game_media = 0x7f04005d;
    public static final int header_video_player = 0x7f04005e;
    public static final int help_and_feedback_view = 0x7f04005f;
    public static final int home_view = 0x7f040060;
    public static final int horbtn_tab_btn_item = 0x7f040061;
    public static final int item_popmenu = 0x7f040062;
    /**
     * The two jpush_ layouts are entries 99 and 100 (0x63 and 0x64); like every constant here they
     * are plain ints, so passing one where a string or drawable ID is expected compiles but shows
     * the wrong resource or fails at run time.
     */
    public static final int jpush_popwin_layout = 0x7f040063;
    public static final int jpush_webview_layout = 0x7f040064;
    public static final int layout_content_state = 0x7f040065;
    public static final int layout_def_ticker = 0x7f040066;
    public static final int layout_developer = 0x7f040067;
    public static final int layout_motion_ticker = 0x7f040068;
    public static final int layout_ppskip_feed_lastfeed = 0x7f040069;
    public static final int layout_ppskip_feed_nextfeed = 0x7f04006a;
    public static final int layout_ppskip_text_tip = 0x7f04006b;
    public static final int layout_video_controller_a = 0x7f04006c;
    public static final int local_image_grid_view = 0x7f04006d;
    public static final int login_choose_tag_view = 0x7f04006e;
    public static final int login_phone_password_view = 0x7f04006f;
    public static final int login_phone_quick_view = 0x7f040070;
    /**
     * 0x71 is entry 113; an index is unique only within its type, so the same low bits under
     * another type byte, such as the string ID 0x7f070071, name a different resource.
     */
    public static final int main_view = 0x7f040071;
    public static final int mine_view = 0x7f040072;
    public static final int msg_view = 0x7f040073;
    public static final int mtn_rankinglist = 0x7f040074;
    public static final int mtn_view = 0x7f040075;
    public static final int mtn_wallet_view = 0x7f040076;
    public static final int my_feedback_listview = 0x7f040077;
    public static final int my_game_view = 0x7f040078;
    public static final int my_like_feed_view = 0x7f040079;
    public static final int my_publish_feed_view = 0x7f04007a;
    public static final int popmenu = 0x7f04007b;
    public static final int ppskip_bucket_view = 0x7f04007c;
    public static final int ppskip_feed_view = 0x7f04007d;
    public static final int ppskip_video_view = 0x7f04007e;
    public static final int publish_video_view = 0x7f04007f;
    public static final int register_view = 0x7f040080;
    public static final int search_result_page_view = 0x7f040081;
    public static final int search_view = 0x7f040082;
    public static final int setting_autoplay_view = 0x7f040083;
    public static final int setting_view = 0x7f040084;
    public static final int splash_ad_view = 0x7f040085;
    public static final int splash_view = 0x7f040086;
    public static final int tabhost_main_tab_btn_item = 0x7f040087;
    public static final int tabhost_scrollbottomline_tab_btn_item = 0x7f040088;
    public static final int titlebar = 0x7f040089;
    public static final int titlebar_shadow = 0x7f04008a;
    public static final int toast_layout = 0x7f04008b;
    public static final int topic_channel_view = 0x7f04008c;
    public static final int topic_details_view = 0x7f04008d;
    public static final int user_concern_view = 0x7f04008e;
    public static final int user_feed_inner_view = 0x7f04008f;
    public static final int user_info_view = 0x7f040090;
    public static final int userinfo_edit_view = 0x7f040091;
    public static final int video_comment_listview = 0x7f040092;
    /**
     * Highest layout ID: 0x93 is 147, so indices 0 through 147 cover the 148 constants declared in
     * this class.
     */
    public static final int video_cover_edit_view = 0x7f040093;
}
