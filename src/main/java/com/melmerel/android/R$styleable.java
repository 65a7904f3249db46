/*
 * Maps each custom view's styleable attribute set to an int array of attribute resource IDs, and
 * adds index constants that give each attribute's position inside its array. View code passes an
 * array to obtainStyledAttributes and then reads the returned TypedArray at the matching index
 * constant, so an array and its constants must change together. The constants are listed by name,
 * not by position: ExpandableTextView_etv_MaxLinesOnShrink is 0, and
 * ExpandableTextView_etv_InitState is 13, the last of that array's 14 entries.
 */
package com.melmerel.android;

/**
 * Holds only static members. Every array lists its IDs in ascending order, which
 * obtainStyledAttributes relies on when it matches attributes to the array.
 */
public final class R$styleable {
	/**
	 * Fourteen entries, addressed by the ExpandableTextView_etv_* constants 0 through 13.
	 */
	public static final int[] ExpandableTextView = { 2130771969, 2130771970,
			2130771971, 2130771972, 2130771973, 2130771974, 2130771975,
			2130771976, 2130771977, 2130771978, 2130771979, 2130771980,
			2130771981, 2130771982 };
	/**
	 * Twenty-five entries; the GenericDraweeView_* constants run from 0 to 24, and
	 * roundingBorderPadding = 24 is the highest.
	 */
	public static final int[] GenericDraweeView = { 2130771983, 2130771984,
			2130771985, 2130771986, 2130771987, 2130771988, 2130771989,
			2130771990, 2130771991, 2130771992, 2130771993, 2130771994,
			2130771995, 2130771996, 2130771997, 2130771998, 2130771999,
			2130772000, 2130772001, 2130772002, 2130772003, 2130772004,
			2130772005, 2130772006, 2130772007 };
	/**
	 * Three entries, read through LightLineLoadingProgress_light_color (0), _light_ratio (1) and
	 * _light_start_progress (2).
	 */
	public static final int[] LightLineLoadingProgress = { 2130772008,
			2130772009, 2130772010 };
	/**
	 * Three entries: MMC_title is 0, MMC_des is 1 and MMC_image is 2, so the index order differs
	 * from the alphabetical order of the constants.
	 */
	public static final int[] MineMenuCell = { 2130772011, 2130772012,
			2130772013 };
	/**
	 * Single-entry array; PtrClassicHeader_ptr_rotate_ani_time is its only index, 0.
	 */
	public static final int[] PtrClassicHeader = { 2130772014 };
	/**
	 * Eight entries at indices 0 to 7, with ptr_header first and ptr_keep_header_when_refresh
	 * last.
	 */
	public static final int[] PtrFrameLayout = { 2130772015, 2130772016,
			2130772017, 2130772018, 2130772019, 2130772020, 2130772021,
			2130772022 };
	/**
	 * Two entries: rl_aspectRatio at 0 and rl_adjustWidth at 1.
	 */
	public static final int[] RatioLayout = { 2130772023, 2130772024 };
	/**
	 * Five entries; RecyclerView_android_orientation reads index 0, and layoutManager, spanCount,
	 * reverseLayout and stackFromEnd follow at 1 to 4.
	 */
	public static final int[] RecyclerView = { 16842948, 2130772025,
			2130772026, 2130772027, 2130772028 };
	/**
	 * Ten entries; RoundProgressBar_style uses the last index, 9.
	 */
	public static final int[] RoundProgressBar = { 2130772029, 2130772030,
			2130772031, 2130772032, 2130772033, 2130772034, 2130772035,
			2130772036, 2130772037, 2130772038 };
	/**
	 * Fifteen entries: five corner radii at 0 to 4, stroke width and colour at 5 and 6, then the
	 * horn_* group at 7 to 14.
	 */
	public static final int[] RoundedLayout = { 2130772039, 2130772040,
			2130772041, 2130772042, 2130772043, 2130772044, 2130772045,
			2130772046, 2130772047, 2130772048, 2130772049, 2130772050,
			2130772051, 2130772052, 2130772053 };
	/**
	 * Seven entries at TagCells_* indices 0 to 6, with editmode_size last.
	 */
	public static final int[] TagCells = { 2130772054, 2130772055, 2130772056,
			2130772057, 2130772058, 2130772059, 2130772060 };
	/**
	 * Six entries; columnColor is 0 and columnCount is 5.
	 */
	public static final int[] audio_spectrum = { 2130772061, 2130772062,
			2130772063, 2130772064, 2130772065, 2130772066 };
	/**
	 * Two entries: the line colour at 0 and the item layout id at 1.
	 */
	public static final int[] bottomlinetabhost = { 2130772067, 2130772068 };
	/**
	 * Seven entries; tab_button_tabtext is 0 and tab_button_background is 6.
	 */
	public static final int[] tab_button = { 2130772069, 2130772070,
			2130772071, 2130772072, 2130772073, 2130772074, 2130772075 };
	/**
	 * Single entry, read at tiker_tiker_layout_id = 0.
	 */
	public static final int[] tiker = { 2130772076 };
	/**
	 * Four entries for the tiker_indicator_* drawable, margin, w and w_selected, at 0 to 3.
	 */
	public static final int[] tiker_indicator = { 2130772077, 2130772078,
			2130772079, 2130772080 };
	/**
	 * The index constants start here. Each prefix names the array it indexes, and each value must
	 * stay below that array's length; for example, etv_EllipsisHint = 1 selects the second
	 * ExpandableTextView entry.
	 */
	public static final int ExpandableTextView_etv_EllipsisHint = 1;
	public static final int ExpandableTextView_etv_EnableToggle = 6;
	public static final int ExpandableTextView_etv_GapToExpandHint = 4;
	public static final int ExpandableTextView_etv_GapToShrinkHint = 5;
	public static final int ExpandableTextView_etv_InitState = 13;
	public static final int ExpandableTextView_etv_MaxLinesOnShrink = 0;
	public static final int ExpandableTextView_etv_ToExpandHint = 2;
	public static final int ExpandableTextView_etv_ToExpandHintColor = 9;
	public static final int ExpandableTextView_etv_ToExpandHintColorBgPressed = 11;
	public static final int ExpandableTextView_etv_ToExpandHintShow = 7;
	public static final int ExpandableTextView_etv_ToShrinkHint = 3;
	public static final int ExpandableTextView_etv_ToShrinkHintColor = 10;
	public static final int ExpandableTextView_etv_ToShrinkHintColorBgPressed = 12;
	public static final int ExpandableTextView_etv_ToShrinkHintShow = 8;
	/**
	 * In GenericDraweeView, the image and scale-type pairs sit at 2 to 14, and the rounding
	 * options follow together at 15 to 24.
	 */
	public static final int GenericDraweeView_actualImageScaleType = 11;
	public static final int GenericDraweeView_backgroundImage = 12;
	public static final int GenericDraweeView_fadeDuration = 0;
	public static final int GenericDraweeView_failureImage = 6;
	public static final int GenericDraweeView_failureImageScaleType = 7;
	public static final int GenericDraweeView_overlayImage = 13;
	public static final int GenericDraweeView_placeholderImage = 2;
	public static final int GenericDraweeView_placeholderImageScaleType = 3;
	public static final int GenericDraweeView_pressedStateOverlayImage = 14;
	public static final int GenericDraweeView_progressBarAutoRotateInterval = 10;
	public static final int GenericDraweeView_progressBarImage = 8;
	public static final int GenericDraweeView_progressBarImageScaleType = 9;
	public static final int GenericDraweeView_retryImage = 4;
	public static final int GenericDraweeView_retryImageScaleType = 5;
	public static final int GenericDraweeView_roundAsCircle = 15;
	public static final int GenericDraweeView_roundBottomLeft = 20;
	public static final int GenericDraweeView_roundBottomRight = 19;
	public static final int GenericDraweeView_roundTopLeft = 17;
	public static final int GenericDraweeView_roundTopRight = 18;
	public static final int GenericDraweeView_roundWithOverlayColor = 21;
	public static final int GenericDraweeView_roundedCornerRadius = 16;
	public static final int GenericDraweeView_roundingBorderColor = 23;
	public static final int GenericDraweeView_roundingBorderPadding = 24;
	public static final int GenericDraweeView_roundingBorderWidth = 22;
	public static final int GenericDraweeView_viewAspectRatio = 1;
	public static final int LightLineLoadingProgress_light_color = 0;
	public static final int LightLineLoadingProgress_light_ratio = 1;
	public static final int LightLineLoadingProgress_light_start_progress = 2;
	public static final int MineMenuCell_MMC_des = 1;
	public static final int MineMenuCell_MMC_image = 2;
	public static final int MineMenuCell_MMC_title = 0;
	public static final int PtrClassicHeader_ptr_rotate_ani_time = 0;
	public static final int PtrFrameLayout_ptr_content = 1;
	public static final int PtrFrameLayout_ptr_duration_to_close = 4;
	public static final int PtrFrameLayout_ptr_duration_to_close_header = 5;
	public static final int PtrFrameLayout_ptr_header = 0;
	public static final int PtrFrameLayout_ptr_keep_header_when_refresh = 7;
	public static final int PtrFrameLayout_ptr_pull_to_fresh = 6;
	public static final int PtrFrameLayout_ptr_ratio_of_header_height_to_refresh = 3;
	public static final int PtrFrameLayout_ptr_resistance = 2;
	public static final int RatioLayout_rl_adjustWidth = 1;
	public static final int RatioLayout_rl_aspectRatio = 0;
	/**
	 * Index 0 here reads the first RecyclerView entry; the remaining constants cover 1 to 4.
	 */
	public static final int RecyclerView_android_orientation = 0;
	public static final int RecyclerView_layoutManager = 1;
	public static final int RecyclerView_reverseLayout = 3;
	public static final int RecyclerView_spanCount = 2;
	public static final int RecyclerView_stackFromEnd = 4;
	public static final int RoundProgressBar_max = 5;
	public static final int RoundProgressBar_progress = 6;
	public static final int RoundProgressBar_roundColor = 0;
	public static final int RoundProgressBar_roundProgressColor = 1;
	public static final int RoundProgressBar_roundWidth = 2;
	public static final int RoundProgressBar_startAngle = 8;
	public static final int RoundProgressBar_style = 9;
	public static final int RoundProgressBar_textColor = 3;
	public static final int RoundProgressBar_textIsDisplayable = 7;
	public static final int RoundProgressBar_textSize = 4;
	public static final int RoundedLayout_corner_radius_all = 0;
	public static final int RoundedLayout_corner_radius_bottomleft = 4;
	public static final int RoundedLayout_corner_radius_bottomright = 3;
	public static final int RoundedLayout_corner_radius_topleft = 1;
	public static final int RoundedLayout_corner_radius_topright = 2;
	/**
	 * The horn_* indices 7 to 14 come after the corner and stroke attributes in RoundedLayout's
	 * array.
	 */
	public static final int RoundedLayout_horn_direction = 7;
	public static final int RoundedLayout_horn_height = 13;
	public static final int RoundedLayout_horn_position_offsize_bottom = 11;
	public static final int RoundedLayout_horn_position_offsize_left = 8;
	public static final int RoundedLayout_horn_position_offsize_right = 10;
	public static final int RoundedLayout_horn_position_offsize_top = 9;
	public static final int RoundedLayout_horn_vertex_offsize = 14;
	public static final int RoundedLayout_horn_width = 12;
	public static final int RoundedLayout_layout_stroke_color = 6;
	public static final int RoundedLayout_layout_stroke_width = 5;
	public static final int TagCells_cell_is_center = 3;
	public static final int TagCells_cell_layout_id = 2;
	public static final int TagCells_divide_horizontal = 0;
	public static final int TagCells_divide_vertical = 1;
	public static final int TagCells_editmode_size = 6;
	public static final int TagCells_maxlines = 5;
	public static final int TagCells_singleline = 4;
	public static final int audio_spectrum_columnColor = 0;
	public static final int audio_spectrum_columnCount = 5;
	public static final int audio_spectrum_columnMaxHeight = 2;
	public static final int audio_spectrum_columnMinHeight = 3;
	public static final int audio_spectrum_columnSpace = 4;
	public static final int audio_spectrum_columnWidth = 1;
	public static final int bottomlinetabhost_bottomlinetabhost_item_layout_id = 1;
	public static final int bottomlinetabhost_bottomlinetabhost_line_color = 0;
	public static final int tab_button_background = 6;
	public static final int tab_button_drawableBottom = 5;
	public static final int tab_button_drawableTop = 4;
	public static final int tab_button_imgHeight = 3;
	public static final int tab_button_imgWidth = 2;
	public static final int tab_button_tabtext = 0;
	public static final int tab_button_txtSize = 1;
	public static final int tiker_indicator_tiker_indicator_drawable = 0;
	public static final int tiker_indicator_tiker_indicator_margin = 1;
	public static final int tiker_indicator_tiker_indicator_w = 2;
	public static final int tiker_indicator_tiker_indicator_w_selected = 3;
	public static final int tiker_tiker_layout_id = 0;
}
