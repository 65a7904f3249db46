/*
 * Gives each identifier name a fixed int value, in the Android R.id pattern that layouts and code
 * use to find views, for example through findViewById. The class holds only public static final
 * int fields set from int literals, with no methods and no mutable state, so there is no call
 * order to keep. Every field is a compile-time constant, so javac copies its value into each class
 * that reads it; editing a number here does not reach those classes until they are recompiled.
 * Fields are laid out by name, with upper-case names first, not by value, so lines next to each
 * other often hold values far apart.
 */
package com.melmerel.android;

/**
 * Being final, the class cannot be subclassed; code reads the constants through the class name,
 * such as R$id.tv_title, and never needs an instance.
 */
public final class R$id {
	/**
	 * The four BaseQuickAdapter_ constants take 2131427328 through 2131427331, one apart and the
	 * lowest values in the list; any new constant placed below 2131427328 would fall outside this
	 * run.
	 */
	public final static int BaseQuickAdapter_databinding_support = 2131427328;

	public final static int BaseQuickAdapter_dragging_support = 2131427329;

	public final static int BaseQuickAdapter_swiping_support = 2131427330;

	public final static int BaseQuickAdapter_viewholder_support = 2131427331;

	/**
	 * CENTER, CENTER_CROP and CENTER_INSIDE take 2131427350 to 2131427352, and the FIT_ constants
	 * carry on at 2131427353 to 2131427356, so these six form one unbroken run of values even
	 * though FILL sits between them in name order.
	 */
	public final static int CENTER = 2131427350;

	public final static int CENTER_CROP = 2131427351;

	public final static int CENTER_INSIDE = 2131427352;

	/**
	 * FILL is 2131427359 yet comes before FIT_CENTER at 2131427353, a worked case of name order
	 * not matching value order; to find which name holds a given number, search the whole class.
	 */
	public final static int FILL = 2131427359;

	public final static int FIT_CENTER = 2131427353;

	public final static int FIT_END = 2131427354;

	public final static int FIT_START = 2131427355;

	public final static int FIT_XY = 2131427356;

	/**
	 * FOCUS_CROP at 2131427357 and NONE at 2131427358 close the run that begins at CENTER; FILL at
	 * 2131427359 and STROKE at 2131427360 follow right after it.
	 */
	public final static int FOCUS_CROP = 2131427357;

	/**
	 * HT_HOME is 2131427645, HT_DISCOVER 2131427646, HT_MSG 2131427647 and HT_MINE 2131427648; by
	 * value the order is HOME, DISCOVER, MSG, MINE, while the lines show DISCOVER, HOME, MINE,
	 * MSG.
	 */
	public final static int HT_DISCOVER = 2131427646;

	public final static int HT_HOME = 2131427645;

	public final static int HT_MINE = 2131427648;

	public final static int HT_MSG = 2131427647;

	public final static int NONE = 2131427358;

	public final static int STROKE = 2131427360;

	/**
	 * a_line is 2131427577, a_title 2131427578 and a_des 2131427579, so by value the order runs
	 * line, title, des, the reverse of how the three names sort.
	 */
	public final static int a_des = 2131427579;

	public final static int a_line = 2131427577;

	public final static int a_title = 2131427578;

	public final static int aaa = 2131427607;

	public final static int actionbarLayoutId = 2131427598;

	public final static int bill_flag = 2131427448;

	public final static int bottom_line = 2131427592;

	public final static int bottom_view = 2131427513;

	public final static int btn_ad = 2131427703;

	public final static int btn_add_img = 2131427465;

	public final static int btn_anynet = 2131427728;

	public final static int btn_auth = 2131427554;

	/**
	 * btn_back, at 2131427332, sits among the lowest values, while btn_back_1 is a separate
	 * constant at 2131427769; a view that carries one of them will not be found by looking up the
	 * other.
	 */
	public final static int btn_back = 2131427332;

	public final static int btn_back_1 = 2131427769;

	public final static int btn_bind = 2131427386;

	public final static int btn_bold = 2131427492;

	public final static int btn_cancel = 2131427470;

	/**
	 * btn_cancel (2131427470) and btn_cancle (2131427529) are two different constants with
	 * different values, so a lookup must use the exact name that the view carries.
	 */
	public final static int btn_cancle = 2131427529;

	public final static int btn_channel = 2131427590;

	public final static int btn_check_password = 2131427546;

	public final static int btn_clean = 2131427468;

	public final static int btn_close = 2131427782;

	public final static int btn_comment = 2131427696;

	public final static int btn_commit = 2131427548;

	public final static int btn_concern = 2131427556;

	public final static int btn_del = 2131427422;

	public final static int btn_fans = 2131427558;

	public final static int btn_feedback = 2131427587;

	public final static int btn_follow = 2131427762;

	public final static int btn_font = 2131427488;

	public final static int btn_forget_password = 2131427635;

	/**
	 * btn_h1, btn_h2 and btn_h3 take 2131427494 to 2131427496, directly after btn_bold at
	 * 2131427492 and btn_italic at 2131427493, which makes five values in a row.
	 */
	public final static int btn_h1 = 2131427494;

	public final static int btn_h2 = 2131427495;

	public final static int btn_h3 = 2131427496;

	public final static int btn_img = 2131427487;

	public final static int btn_italic = 2131427493;

	public final static int btn_link = 2131427364;

	public final static int btn_login = 2131427636;

	public final static int btn_main_publish = 2131427649;

	/**
	 * btn_mtn_get, btn_mtn_mall and btn_mtn_ruse take 2131427653 to 2131427655, but btn_mtn_wallet
	 * is 2131427668; sharing the btn_mtn_ prefix says nothing about how close the values are.
	 */
	public final static int btn_mtn_get = 2131427653;

	public final static int btn_mtn_mall = 2131427654;

	public final static int btn_mtn_ruse = 2131427655;

	public final static int btn_mtn_wallet = 2131427668;

	public final static int btn_noplay = 2131427732;

	public final static int btn_notify_switch = 2131427740;

	public final static int btn_ok = 2131427514;

	public final static int btn_onlywifi = 2131427730;

	public final static int btn_other = 2131427637;

	public final static int btn_post = 2131427544;

	public final static int btn_praise = 2131427559;

	public final static int btn_product_arrow = 2131427537;

	public final static int btn_product_del = 2131427538;

	public final static int btn_publish_1 = 2131427758;

	public final static int btn_publish_feed = 2131427527;

	public final static int btn_publish_video = 2131427526;

	public final static int btn_qq = 2131427638;

	public final static int btn_recommend = 2131427589;

	public final static int btn_register = 2131427724;

	public final static int btn_reset = 2131427518;

	public final static int btn_right = 2131427431;

	public final static int btn_right_tv = 2131427432;

	public final static int btn_select = 2131427407;

	public final static int btn_send = 2131427519;

	public final static int btn_setting = 2131427656;

	public final static int btn_share = 2131427697;

	public final static int btn_tag = 2131427490;

	public final static int btn_topic = 2131427489;

	public final static int btn_tryagain = 2131427606;

	public final static int btn_useragreement = 2131427385;

	public final static int btn_useragreement_select = 2131427384;

	/**
	 * btn_vcode (2131427381) lies between et_input_phonenum (2131427380) and et_input_vcode
	 * (2131427382), so by value these three run one after another.
	 */
	public final static int btn_vcode = 2131427381;

	public final static int btn_weixin = 2131427639;

	/**
	 * calligraphy_tag_id is an int constant like every other field here, and code reads it by name
	 * just as it reads the view ids.
	 */
	public final static int calligraphy_tag_id = 2131427333;

	public final static int cancel = 2131427370;

	public final static int cell = 2131427334;

	public final static int circle_pageindicator = 2131427608;

	public final static int container = 2131427453;

	public final static int controller_a = 2131427586;

	public final static int controller_bgmask = 2131427629;

	public final static int controller_menu_fullscreen = 2131427631;

	public final static int controller_play = 2131427630;

	/**
	 * The controller_ values go bgmask 2131427629, play 2131427630, menu_fullscreen 2131427631,
	 * time_a 2131427632, time_b 2131427633 and progresss 2131427634, a run of six that name order
	 * scatters.
	 */
	public final static int controller_progresss = 2131427634;

	public final static int controller_time_a = 2131427632;

	public final static int controller_time_b = 2131427633;

	public final static int count = 2131427754;

	/**
	 * The declaration wraps onto a second line, yet its value, 2131427512, is still one int
	 * literal and a compile-time constant like the rest.
	 */
	public final static int cube_views_load_more_default_footer_text_view =
			2131427512;

	public final static int deflist = 2131427725;

	public final static int empty_view = 2131427335;

	public final static int et_add_tag = 2131427540;

	public final static int et_input = 2131427469;

	public final static int et_input_password = 2131427547;

	public final static int et_input_phonenum = 2131427380;

	public final static int et_input_vcode = 2131427382;

	public final static int et_nickname = 2131427773;

	public final static int et_sign = 2131427779;

	public final static int etv_des = 2131427763;

	public final static int expand = 2131427348;

	public final static int ext_fiv_feed = 2131427444;

	public final static int ext_fiv_user = 2131427445;

	public final static int ext_tv = 2131427443;

	/**
	 * fiv and the fiv_ constants that follow share a prefix but hold values spread from 2131427396
	 * up to 2131427770, so nothing about their values can be read from the prefix.
	 */
	public final static int fiv = 2131427421;

	public final static int fiv_ad = 2131427746;

	public final static int fiv_avatar = 2131427396;

	public final static int fiv_cover = 2131427403;

	public final static int fiv_game_cover = 2131427707;

	public final static int fiv_get_coin = 2131427669;

	public final static int fiv_icon = 2131427759;

	public final static int fiv_image = 2131427423;

	public final static int fiv_img = 2131427406;

	public final static int fiv_user_avatar = 2131427626;

	public final static int fiv_user_avatar_small = 2131427770;

	public final static int footer_layout = 2131427510;

	public final static int fullWebView = 2131427604;

	public final static int gallery = 2131427336;

	public final static int game_state_flag = 2131427760;

	public final static int gridview = 2131427376;

	public final static int header_mine = 2131427552;

	public final static int header_video = 2131427581;

	public final static int icon_comment = 2131427567;

	public final static int icon_follow = 2131427564;

	public final static int icon_tip = 2131427755;

	public final static int icon_upvote = 2131427561;

	public final static int image = 2131427498;

	public final static int imgRichpushBtnBack = 2131427600;

	public final static int imgView = 2131427601;

	/**
	 * item_touch_helper_previous_elevation at 2131427337 follows gallery at 2131427336 and comes
	 * before layout_customview at 2131427338, all within the low block of values.
	 */
	public final static int item_touch_helper_previous_elevation = 2131427337;

	public final static int iv_animation_up = 2131427721;

	public final static int iv_arrow = 2131427439;

	public final static int iv_comment = 2131427712;

	public final static int iv_favorite_icon_n = 2131427417;

	public final static int iv_favorite_icon_p = 2131427418;

	public final static int iv_icon = 2131427438;

	public final static int iv_logo = 2131427365;

	public final static int iv_play = 2131427426;

	public final static int iv_position = 2131427452;

	public final static int iv_praise = 2131427711;

	public final static int iv_praise_n = 2131427710;

	public final static int iv_rotate = 2131427717;

	public final static int iv_share = 2131427714;

	public final static int iv_tab_item_icon = 2131427749;

	public final static int iv_tag = 2131427436;

	public final static int iv_video_flag = 2131427404;

	public final static int iv_vuser_tag = 2131427397;

	/**
	 * layout is a separate constant from every layout_ name; the shared prefix does not tie their
	 * values together, for example 2131427434 here against 2131427576 for layout_a.
	 */
	public final static int layout = 2131427434;

	public final static int layout_a = 2131427576;

	public final static int layout_about = 2131427362;

	public final static int layout_ad = 2131427745;

	public final static int layout_admin = 2131427623;

	public final static int layout_anynet = 2131427727;

	public final static int layout_avatar = 2131427701;

	public final static int layout_bar = 2131427415;

	public final static int layout_bbb = 2131427691;

	public final static int layout_birthday = 2131427776;

	public final static int layout_blue = 2131427657;

	public final static int layout_bottom = 2131427363;

	public final static int layout_btn = 2131427704;

	public final static int layout_btns = 2131427695;

	public final static int layout_card = 2131427458;

	public final static int layout_ccc = 2131427624;

	public final static int layout_clean_cache = 2131427742;

	public final static int layout_comment = 2131427566;

	public final static int layout_container = 2131427472;

	public final static int layout_content = 2131427446;

	public final static int layout_controller = 2131427628;

	public final static int layout_countdown = 2131427658;

	public final static int layout_cover = 2131427785;

	public final static int layout_customview = 2131427338;

	public final static int layout_customview_container = 2131427339;

	/**
	 * layout_debug, layout_debug_btn, layout_debugimage and layout_debugimage_btn take 2131427610
	 * to 2131427613, and here name order and value order agree.
	 */
	public final static int layout_debug = 2131427610;

	public final static int layout_debug_btn = 2131427611;

	public final static int layout_debugimage = 2131427612;

	public final static int layout_debugimage_btn = 2131427613;

	public final static int layout_developer = 2131427361;

	public final static int layout_ext = 2131427457;

	public final static int layout_extend = 2131427451;

	public final static int layout_fix_password = 2131427733;

	public final static int layout_follow = 2131427563;

	public final static int layout_font = 2131427491;

	public final static int layout_footer = 2131427693;

	public final static int layout_footer_container = 2131427698;

	public final static int layout_front = 2131427699;

	public final static int layout_game = 2131427706;

	public final static int layout_gender = 2131427774;

	public final static int layout_header = 2131427625;

	public final static int layout_header_container = 2131427694;

	public final static int layout_help = 2131427741;

	public final static int layout_images = 2131427543;

	public final static int layout_img = 2131427402;

	public final static int layout_info = 2131427700;

	public final static int layout_level_a = 2131427670;

	public final static int layout_level_b = 2131427672;

	public final static int layout_logout = 2131427744;

	public final static int layout_mtn = 2131427705;

	public final static int layout_mtntask = 2131427622;

	public final static int layout_nickname = 2131427772;

	public final static int layout_noplay = 2131427731;

	public final static int layout_notify = 2131427737;

	public final static int layout_onlywifi = 2131427729;

	public final static int layout_praise = 2131427709;

	public final static int layout_product = 2131427533;

	public final static int layout_progress = 2131427462;

	public final static int layout_progress_bg = 2131427463;

	public final static int layout_progress_text = 2131427464;

	public final static int layout_publish = 2131427619;

	public final static int layout_publish_btn = 2131427620;

	public final static int layout_qiniu_resview = 2131427621;

	public final static int layout_red_envelope = 2131427591;

	public final static int layout_reply = 2131427412;

	public final static int layout_reset = 2131427617;

	public final static int layout_reset_btn = 2131427618;

	public final static int layout_result = 2131427726;

	public final static int layout_right_ext = 2131427442;

	public final static int layout_rotate = 2131427716;

	public final static int layout_scroll = 2131427685;

	public final static int layout_scroll_sub1 = 2131427686;

	public final static int layout_scroll_sub2 = 2131427764;

	public final static int layout_search = 2131427371;

	public final static int layout_share = 2131427713;

	public final static int layout_sign = 2131427778;

	public final static int layout_stat = 2131427555;

	public final static int layout_tab = 2131427667;

	public final static int layout_tag = 2131427473;

	public final static int layout_tagclass = 2131427531;

	public final static int layout_task = 2131427677;

	public final static int layout_th_1 = 2131427765;

	public final static int layout_threeimage = 2131427429;

	public final static int layout_thumbnails = 2131427784;

	public final static int layout_tools = 2131427486;

	public final static int layout_top = 2131427781;

	public final static int layout_topic = 2131427482;

	/**
	 * layout_umeng is 2131427614, layout_umeng_des 2131427615 and layout_umeng_btn 2131427616, so
	 * value order puts des before btn, the reverse of name order.
	 */
	public final static int layout_umeng = 2131427614;

	public final static int layout_umeng_btn = 2131427616;

	public final static int layout_umeng_des = 2131427615;

	public final static int layout_upvote = 2131427416;

	public final static int layout_user = 2131427395;

	public final static int layout_useragreement = 2131427383;

	public final static int layout_v = 2131427679;

	public final static int layout_video = 2131427582;

	public final static int layout_video_autoplay = 2131427734;

	public final static int left = 2131427501;

	public final static int line = 2131427394;

	public final static int line_1 = 2131427377;

	public final static int line_2 = 2131427378;

	public final static int line_3 = 2131427545;

	public final static int line_center = 2131427688;

	public final static int line_divide = 2131427441;

	public final static int listview = 2131427369;

	public final static int listview_channel = 2131427757;

	public final static int listview_topic = 2131427723;

	/**
	 * The load_more_ values go loading_view 2131427387, loading_progress 2131427388, loading_text
	 * 2131427389, load_fail_view 2131427390 and, after tv_prompt at 2131427391, load_end_view
	 * 2131427392.
	 */
	public final static int load_more_load_end_view = 2131427392;

	public final static int load_more_load_fail_view = 2131427390;

	public final static int load_more_loading_view = 2131427387;

	public final static int loadingView = 2131427584;

	public final static int loading_progress = 2131427388;

	public final static int loading_text = 2131427389;

	/**
	 * lt_sub1, lt_sub2 and lt_sub3 take 2131427476, 2131427478 and 2131427480, and the tags_lt_sub
	 * constants fill the odd values between them, so the two sets interleave one step apart.
	 */
	public final static int lt_sub1 = 2131427476;

	public final static int lt_sub2 = 2131427478;

	public final static int lt_sub3 = 2131427480;

	/**
	 * main_botton_bar and its three _shadow constants take 2131427640 to 2131427643; tab_host at
	 * 2131427644 and the HT_ run at 2131427645 follow straight on.
	 */
	public final static int main_botton_bar = 2131427640;

	public final static int main_botton_bar_shadow = 2131427641;

	public final static int main_botton_bar_shadow_1 = 2131427642;

	public final static int main_botton_bar_shadow_2 = 2131427643;

	public final static int mtn_chartview = 2131427525;

	public final static int point_1 = 2131427753;

	public final static int popLayoutId = 2131427596;

	public final static int progress = 2131427673;

	/**
	 * progressBar (2131427340) and progressbar (2131427511) differ only in the case of one letter;
	 * Java names are case-sensitive, so these are two distinct ids.
	 */
	public final static int progressBar = 2131427340;

	public final static int progressbar = 2131427511;

	/**
	 * The ptr_classic_header_rotate_ constants span 2131427503 to 2131427509 and come right after
	 * zoomin, zoomout, left and right, which take 2131427499 to 2131427502.
	 */
	public final static int ptr_classic_header_rotate_appname = 2131427503;

	public final static int ptr_classic_header_rotate_move = 2131427509;

	public final static int ptr_classic_header_rotate_view = 2131427507;

	/**
	 * This declaration and the three below it wrap their literal onto a second line; their values
	 * run header_text 2131427504, header_title 2131427505, header_last_update 2131427506 and,
	 * after rotate_view at 2131427507, progressbar 2131427508.
	 */
	public final static int ptr_classic_header_rotate_view_header_last_update =
			2131427506;

	public final static int ptr_classic_header_rotate_view_header_text =
			2131427504;

	public final static int ptr_classic_header_rotate_view_header_title =
			2131427505;

	public final static int ptr_classic_header_rotate_view_progressbar =
			2131427508;

	public final static int ptr_loadmore_container = 2131427341;

	public final static int ptrframelayout = 2131427372;

	public final static int ptrlistlayout = 2131427375;

	public final static int pushPrograssBar = 2131427603;

	public final static int recyclerview = 2131427373;

	public final static int recyclerview_menu = 2131427528;

	public final static int recyclerview_rc = 2131427666;

	public final static int recyclerview_share = 2131427522;

	public final static int right = 2131427502;

	public final static int rlRichpushTitleBar = 2131427599;

	public final static int rl_tab_icon = 2131427748;

	public final static int save = 2131427497;

	public final static int scrollview = 2131427471;

	public final static int seekbar_progress = 2131427720;

	public final static int shadow = 2131427627;

	public final static int shrink = 2131427349;

	public final static int statelayout = 2131427605;

	/**
	 * statemask (2131427342), statemask_1 (2131427650) and statemask_a (2131427684) are three
	 * separate ids whose values are far apart despite the shared name.
	 */
	public final static int statemask = 2131427342;

	public final static int statemask_1 = 2131427650;

	public final static int statemask_a = 2131427684;

	public final static int subview_container = 2131427588;

	public final static int suckeffect = 2131427368;

	public final static int tab_host = 2131427644;

	public final static int tab_hot = 2131427766;

	public final static int tab_new = 2131427767;

	public final static int tab_tip = 2131427751;

	public final static int tag_cover = 2131427786;

	public final static int tagcells = 2131427433;

	/**
	 * tags_lt_sub1 to tags_lt_sub3 hold 2131427477, 2131427479 and 2131427481, the odd values that
	 * sit between the lt_sub constants.
	 */
	public final static int tags_lt_sub1 = 2131427477;

	public final static int tags_lt_sub2 = 2131427479;

	public final static int tags_lt_sub3 = 2131427481;

	public final static int tags_selecteds = 2131427539;

	public final static int tags_subtag = 2131427541;

	public final static int tags_tagclass = 2131427532;

	public final static int tags_topic = 2131427485;

	public final static int tip = 2131427752;

	public final static int tips_message = 2131427530;

	public final static int tips_title = 2131427524;

	public final static int title = 2131427593;

	/**
	 * titlebar through titlebar_title_tv take 2131427343 to 2131427346, while titlebar_shadow is
	 * 2131427374, away from that run.
	 */
	public final static int titlebar = 2131427343;

	public final static int titlebar_right_iv = 2131427344;

	public final static int titlebar_right_tv = 2131427345;

	public final static int titlebar_shadow = 2131427374;

	public final static int titlebar_title_tv = 2131427346;

	public final static int toast = 2131427756;

	public final static int top = 2131427609;

	public final static int tv = 2131427595;

	/**
	 * tv1 (2131427393) and tv_1 (2131427661) differ only by an underscore but are separate
	 * constants with different values.
	 */
	public final static int tv1 = 2131427393;

	public final static int tvRichpushTitle = 2131427602;

	public final static int tv_1 = 2131427661;

	public final static int tv_a = 2131427570;

	public final static int tv_ad_time = 2131427747;

	public final static int tv_ap = 2131427455;

	public final static int tv_appname = 2131427366;

	public final static int tv_auth = 2131427702;

	public final static int tv_b = 2131427571;

	public final static int tv_birthday = 2131427777;

	public final static int tv_c = 2131427572;

	public final static int tv_cache_count = 2131427743;

	public final static int tv_chartview = 2131427652;

	public final static int tv_comment_count = 2131427420;

	public final static int tv_concern_count = 2131427557;

	public final static int tv_content = 2131427411;

	public final static int tv_count = 2131427454;

	public final static int tv_countdown = 2131427659;

	public final static int tv_ctcode = 2131427379;

	public final static int tv_des = 2131427428;

	public final static int tv_exp = 2131427456;

	public final static int tv_exp_count = 2131427671;

	public final static int tv_fans_count = 2131427459;

	public final static int tv_feed = 2131427761;

	public final static int tv_follow = 2131427768;

	public final static int tv_game_name = 2131427708;

	public final static int tv_gender = 2131427775;

	public final static int tv_hot = 2131427427;

	public final static int tv_id = 2131427553;

	public final static int tv_imgs_count = 2131427542;

	public final static int tv_input_count = 2131427722;

	public final static int tv_item = 2131427405;

	public final static int tv_length = 2131427780;

	public final static int tv_level = 2131427409;

	public final static int tv_level_left = 2131427674;

	public final static int tv_level_right = 2131427675;

	public final static int tv_look_count = 2131427400;

	public final static int tv_message = 2131427523;

	public final static int tv_mimeType = 2131427424;

	public final static int tv_more = 2131427551;

	public final static int tv_mtn = 2131427410;

	public final static int tv_mtn_cost = 2131427569;

	public final static int tv_mtn_cost_title = 2131427665;

	public final static int tv_mtn_count = 2131427687;

	public final static int tv_mtn_lock = 2131427689;

	public final static int tv_mtn_unlock = 2131427690;

	public final static int tv_my_rank = 2131427580;

	public final static int tv_my_vitality = 2131427663;

	public final static int tv_name = 2131427398;

	public final static int tv_name_small = 2131427771;

	public final static int tv_notify_set = 2131427739;

	public final static int tv_notify_title = 2131427738;

	public final static int tv_num = 2131427437;

	public final static int tv_play_count = 2131427467;

	public final static int tv_position = 2131427435;

	public final static int tv_praise_count = 2131427560;

	public final static int tv_product = 2131427536;

	public final static int tv_product_title_1 = 2131427534;

	public final static int tv_product_title_2 = 2131427535;

	public final static int tv_progress = 2131427676;

	public final static int tv_prompt = 2131427391;

	public final static int tv_replay = 2131427430;

	public final static int tv_replay_all = 2131427414;

	public final static int tv_replay_first = 2131427413;

	public final static int tv_rotate = 2131427718;

	public final static int tv_selected = 2131427408;

	public final static int tv_send_comment = 2131427783;

	public final static int tv_share_count = 2131427715;

	public final static int tv_sign = 2131427466;

	public final static int tv_size = 2131427425;

	public final static int tv_statInfo = 2131427585;

	public final static int tv_sum_mtn = 2131427575;

	public final static int tv_tab_item_icon = 2131427750;

	/**
	 * tv_tag_title_1 and tv_tag_title_2 take 2131427474 and 2131427475, directly after layout_tag
	 * at 2131427473.
	 */
	public final static int tv_tag_title_1 = 2131427474;

	public final static int tv_tag_title_2 = 2131427475;

	public final static int tv_task_title = 2131427678;

	public final static int tv_time = 2131427399;

	public final static int tv_time_release = 2131427449;

	public final static int tv_time_validity = 2131427450;

	public final static int tv_tip = 2131427550;

	/**
	 * tv_title, tv_title_1, tv_title_2, tv_title_a and tv_title_b are five separate ids; tv_title
	 * is 2131427401, and the others sit at 2131427520, 2131427521, 2131427680 and 2131427681.
	 */
	public final static int tv_title = 2131427401;

	public final static int tv_title_1 = 2131427520;

	public final static int tv_title_2 = 2131427521;

	public final static int tv_title_a = 2131427680;

	public final static int tv_title_b = 2131427681;

	public final static int tv_today_give_total = 2131427660;

	public final static int tv_topic = 2131427460;

	public final static int tv_topic_title_1 = 2131427483;

	public final static int tv_topic_title_2 = 2131427484;

	public final static int tv_unread = 2131427440;

	public final static int tv_upvote_count = 2131427419;

	public final static int tv_user_mtn = 2131427651;

	public final static int tv_v_a = 2131427682;

	public final static int tv_v_b = 2131427683;

	public final static int tv_version = 2131427367;

	public final static int tv_video_autoplay_set = 2131427736;

	public final static int tv_video_autoplay_title = 2131427735;

	public final static int tv_vitality_total = 2131427664;

	public final static int tv_yesterday_give_total = 2131427662;

	public final static int tv_yesterday_mtn = 2131427574;

	public final static int tv_yesterday_rank = 2131427573;

	/**
	 * The unread_ constants sit in two places: upvote 2131427562, follow 2131427565 and comment
	 * 2131427568 run three apart, while unread_tips is 2131427447 and unread_count is 2131427594.
	 */
	public final static int unread_comment = 2131427568;

	public final static int unread_count = 2131427594;

	public final static int unread_follow = 2131427565;

	public final static int unread_tips = 2131427447;

	public final static int unread_upvote = 2131427562;

	public final static int v_loading = 2131427719;

	public final static int v_shadow = 2131427461;

	public final static int videoView = 2131427583;

	public final static int viewpager = 2131427347;

	/**
	 * webView (2131427549) and webview (2131427692) differ only in case and hold different values;
	 * a lookup with the wrong one aims at a different id.
	 */
	public final static int webView = 2131427549;

	public final static int webview = 2131427692;

	public final static int wvPopwin = 2131427597;

	/**
	 * The wv_ values run year 2131427515, month 2131427516, day 2131427517, so value order is the
	 * reverse of the name order shown here.
	 */
	public final static int wv_day = 2131427517;

	public final static int wv_month = 2131427516;

	public final static int wv_year = 2131427515;

	public final static int zoomin = 2131427499;

	/**
	 * zoomout, at 2131427500, is the last field; the largest value in the class is layout_cover at
	 * 2131427785 and tag_cover at 2131427786, which is 16055861 below Integer.MAX_VALUE, so every
	 * literal fits in an int without a long suffix.
	 */
	public final static int zoomout = 2131427500;
}
