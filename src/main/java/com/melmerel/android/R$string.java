/*
 * Maps each string resource name to the int ID Android uses to fetch its text, as with getString
 * or a setText overload that takes an ID. All values carry package byte 0x7f and type byte 0x07,
 * and each entry index from 0x0000 through 0x0093 is used exactly once, 148 in all. Unlike the
 * layout IDs, declaration order does not follow ID order: the three brvah_ entries hold indices 0
 * to 2 even though they appear after other names, so an ID cannot be inferred from a name's
 * position. The class has only constants and keeps no state.
 */
package com.melmerel.android;

/**
 * Only the ID is stored here; the words themselves are read from the packaged resource table at
 * run time through Resources, so the text shown is decided there and not in this class.
 */
public final class R$string {
    /**
     * First in declaration order but entry 3: 0x7f070003 has low bits 0x0003 because indices 0 to
     * 2 belong to the brvah_ names further down.
     */
    public static final int about_motion = 0x7f070003;
    public static final int account_password_login = 0x7f070004;
    public static final int all = 0x7f070005;
    public static final int all_games = 0x7f070006;
    public static final int all_tags = 0x7f070007;
    public static final int all_topics = 0x7f070008;
    public static final int app_name = 0x7f070009;
    public static final int article = 0x7f07000a;
    public static final int avatar = 0x7f07000b;
    public static final int bind_phone = 0x7f07000c;
    public static final int birthday = 0x7f07000d;
    /**
     * brvah_app_name sits in the alphabetical run at entry 0x0e, 14, while the three brvah_ names
     * right after it drop back to 0, 1 and 2, so IDs in this class do not rise line by line.
     */
    public static final int brvah_app_name = 0x7f07000e;
    /**
     * Lowest string ID: 0x7f070000, entry 0; together with the next two lines it fills the indices
     * skipped before about_motion.
     */
    public static final int brvah_load_end = 0x7f070000;
    public static final int brvah_load_failed = 0x7f070001;
    public static final int brvah_loading = 0x7f070002;
    /**
     * Numbering resumes at 0x0f, 15, one past brvah_app_name, so the alphabetical run continues as
     * if the three lower entries were not between them.
     */
    public static final int cancel = 0x7f07000f;
    public static final int channel = 0x7f070010;
    public static final int choose_like_tags = 0x7f070011;
    public static final int clean_cache = 0x7f070012;
    public static final int commit = 0x7f070013;
    public static final int confirm = 0x7f070014;
    public static final int content_empty = 0x7f070015;
    public static final int content_loading = 0x7f070016;
    /**
     * The nine cube_ptr_ names form one contiguous block, entries 23 (0x17) to 31 (0x1f).
     */
    public static final int cube_ptr_hours_ago = 0x7f070017;
    public static final int cube_ptr_last_update = 0x7f070018;
    public static final int cube_ptr_minutes_ago = 0x7f070019;
    public static final int cube_ptr_pull_down = 0x7f07001a;
    public static final int cube_ptr_pull_down_to_refresh = 0x7f07001b;
    public static final int cube_ptr_refresh_complete = 0x7f07001c;
    public static final int cube_ptr_refreshing = 0x7f07001d;
    public static final int cube_ptr_release_to_refresh = 0x7f07001e;
    public static final int cube_ptr_seconds_ago = 0x7f07001f;
    public static final int cube_views_load_more_click_to_load_more = 0x7f070020;
    public static final int cube_views_load_more_error = 0x7f070021;
    public static final int cube_views_load_more_loaded_empty = 0x7f070022;
    public static final int cube_views_load_more_loaded_no_more = 0x7f070023;
    public static final int cube_views_load_more_loading = 0x7f070024;
    public static final int def_nickname = 0x7f070025;
    public static final int def_phone_ct = 0x7f070026;
    public static final int def_user_sign = 0x7f070027;
    public static final int delete = 0x7f070028;
    public static final int download = 0x7f070029;
    public static final int download_game = 0x7f07002a;
    public static final int dynamic_code_login = 0x7f07002b;
    public static final int edit_userinfo = 0x7f07002c;
    /**
     * The error_ names hold four neighbouring entries, 45 to 48 (0x2d to 0x30); each is a separate
     * string, so the network-specific messages must be picked explicitly with error_network or
     * error_network_content.
     */
    public static final int error_do_anything = 0x7f07002d;
    public static final int error_load = 0x7f07002e;
    public static final int error_network = 0x7f07002f;
    public static final int error_network_content = 0x7f070030;
    public static final int exchange_history = 0x7f070031;
    public static final int fans = 0x7f070032;
    public static final int fix_password = 0x7f070033;
    public static final int follow = 0x7f070034;
    public static final int follow_other = 0x7f070035;
    public static final int forget_password = 0x7f070036;
    public static final int full_screen = 0x7f070037;
    public static final int game = 0x7f070038;
    public static final int gender = 0x7f070039;
    public static final int gender_female = 0x7f07003a;
    public static final int gender_male = 0x7f07003b;
    public static final int gender_unknow = 0x7f07003c;
    public static final int get_praise = 0x7f07003d;
    public static final int get_smscode_fail = 0x7f07003e;
    public static final int get_vcode = 0x7f07003f;
    public static final int has_register = 0x7f070040;
    public static final int hint_nickname = 0x7f070041;
    public static final int hint_search = 0x7f070042;
    public static final int hint_search_tag = 0x7f070043;
    public static final int hint_search_topic = 0x7f070044;
    public static final int history = 0x7f070045;
    public static final int hot_games = 0x7f070046;
    public static final int hot_search_keyword = 0x7f070047;
    public static final int hot_tag = 0x7f070048;
    public static final int hot_tag_2 = 0x7f070049;
    public static final int img_upload_fail = 0x7f07004a;
    public static final int immediate_bind = 0x7f07004b;
    public static final int income = 0x7f07004c;
    public static final int input_password = 0x7f07004d;
    public static final int input_phone_number = 0x7f07004e;
    public static final int input_set_password = 0x7f07004f;
    public static final int input_text = 0x7f070050;
    public static final int input_vcode = 0x7f070051;
    public static final int login = 0x7f070052;
    public static final int login_auto_register = 0x7f070053;
    public static final int login_fail = 0x7f070054;
    public static final int login_fail_blacklist = 0x7f070055;
    /**
     * login_success and login_successful are separate entries, 86 (0x56) and 87 (0x57), so picking
     * one constant over the other can show different text even though the names are close.
     */
    public static final int login_success = 0x7f070056;
    public static final int login_successful = 0x7f070057;
    public static final int logout = 0x7f070058;
    public static final int mall = 0x7f070059;
    public static final int mine_menu_exchange = 0x7f07005a;
    public static final int mine_menu_help = 0x7f07005b;
    public static final int mine_menu_invitation = 0x7f07005c;
    public static final int mine_menu_motionauth = 0x7f07005d;
    public static final int mine_menu_mtnwallet = 0x7f07005e;
    public static final int mine_menu_mygame = 0x7f07005f;
    public static final int mine_menu_mylike = 0x7f070060;
    public static final int mine_menu_mypublish = 0x7f070061;
    public static final int more = 0x7f070062;
    public static final int motion_auth = 0x7f070063;
    public static final int my_concern = 0x7f070064;
    public static final int my_fans = 0x7f070065;
    public static final int need_login = 0x7f070066;
    public static final int nickname = 0x7f070067;
    public static final int no_real_name_authentication = 0x7f070068;
    public static final int notify_setting = 0x7f070069;
    public static final int others_concern = 0x7f07006a;
    public static final int others_fans = 0x7f07006b;
    public static final int password_login = 0x7f07006c;
    public static final int password_reset_success = 0x7f07006d;
    public static final int pay = 0x7f07006e;
    public static final int phone_quick_login = 0x7f07006f;
    public static final int phonenum_format_error = 0x7f070070;
    public static final int push_msg_setting = 0x7f070071;
    public static final int recommend = 0x7f070072;
    public static final int recommend_topic = 0x7f070073;
    public static final int recommend_user = 0x7f070074;
    public static final int register = 0x7f070075;
    public static final int register_account = 0x7f070076;
    public static final int register_success = 0x7f070077;
    public static final int report = 0x7f070078;
    public static final int reset = 0x7f070079;
    public static final int rotate = 0x7f07007a;
    public static final int save = 0x7f07007b;
    public static final int save_img_fail = 0x7f07007c;
    public static final int save_img_success = 0x7f07007d;
    public static final int setting = 0x7f07007e;
    public static final int share_def_des = 0x7f07007f;
    public static final int share_fail = 0x7f070080;
    public static final int share_success = 0x7f070081;
    public static final int skip = 0x7f070082;
    public static final int smscode_error = 0x7f070083;
    public static final int tag_collection = 0x7f070084;
    public static final int thirdparty_login = 0x7f070085;
    public static final int to_expand_hint = 0x7f070086;
    public static final int to_shrink_hint = 0x7f070087;
    public static final int topic = 0x7f070088;
    public static final int unselected = 0x7f070089;
    public static final int user = 0x7f07008a;
    public static final int user_sign = 0x7f07008b;
    public static final int useragreement = 0x7f07008c;
    public static final int useragreement_tip = 0x7f07008d;
    public static final int video = 0x7f07008e;
    /**
     * The auto-play label and its three option strings take entries 143 to 146 (0x8f to 0x92).
     */
    public static final int video_auto_play = 0x7f07008f;
    public static final int video_auto_play_anynet = 0x7f070090;
    public static final int video_auto_play_no = 0x7f070091;
    public static final int video_auto_play_onlywifi = 0x7f070092;
    /**
     * Highest string ID: 0x93 is 147, the top of the 0 to 147 range used by the 148 constants in
     * this class.
     */
    public static final int video_upload_fail = 0x7f070093;
}
