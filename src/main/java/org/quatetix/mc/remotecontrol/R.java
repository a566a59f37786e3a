package org.quatetix.mc.remotecontrol;

import androidx.annotation.ArrayRes;
import androidx.annotation.AttrRes;
import androidx.annotation.BoolRes;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.FractionRes;
import androidx.annotation.IdRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.RawRes;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.annotation.StyleableRes;
import androidx.annotation.XmlRes;

public final class R {
    private R() {}

    public static final class array {
        @ArrayRes
        public static int scanBarEdgeColorArray = 0x7f030000;

        @ArrayRes
        public static int scanBarMainColorArray = 0x7f030001;

        private array() {}
    }

    public static final class attr {
        @AttrRes
        public static int BarBottomPadding = 0x7f040000;

        @AttrRes
        public static int BarDrawable = 0x7f040001;

        @AttrRes
        public static int KBColumns = 0x7f040002;

        @AttrRes
        public static int KBKeyItemLayoutResId = 0x7f040003;

        @AttrRes
        public static int KBKeySize = 0x7f040004;

        @AttrRes
        public static int KBVerticalSpacing = 0x7f040005;

        @AttrRes
        public static int RC_corner4Size = 0x7f040006;

        @AttrRes
        public static int RC_corner4StrokeColor = 0x7f040007;

        @AttrRes
        public static int RC_corner4StrokeWidth = 0x7f040008;

        @AttrRes
        public static int RC_scanBarAnimationDuration = 0x7f040009;

        @AttrRes
        public static int RC_scanBarBackground = 0x7f04000a;

        @AttrRes
        public static int RC_scanBarEdgeColorArray = 0x7f04000b;

        @AttrRes
        public static int RC_scanBarEdgeLineHeight = 0x7f04000c;

        @AttrRes
        public static int RC_scanBarHeight = 0x7f04000d;

        @AttrRes
        public static int RC_scanBarMainColorArray = 0x7f04000e;

        @AttrRes
        public static int RMCoreMenuDrawable = 0x7f04000f;

        @AttrRes
        public static int RMCoreMenuNormalBackgroundColor = 0x7f040010;

        @AttrRes
        public static int RMCoreMenuRoundRadius = 0x7f040011;

        @AttrRes
        public static int RMCoreMenuRoundRadiusPercent = 0x7f040012;

        @AttrRes
        public static int RMCoreMenuSelectedBackgroundColor = 0x7f040013;

        @AttrRes
        public static int RMCoreMenuStrokeColor = 0x7f040014;

        @AttrRes
        public static int RMCoreMenuStrokeSize = 0x7f040015;

        @AttrRes
        public static int RMHasCoreMenu = 0x7f040016;

        @AttrRes
        public static int RMIsDrawLineToCenter = 0x7f040017;

        @AttrRes
        public static int RMRoundMenuDeviationDegree = 0x7f040018;

        @AttrRes
        public static int RMRoundMenuDistance = 0x7f040019;

        @AttrRes
        public static int RMRoundMenuDrawable = 0x7f04001a;

        @AttrRes
        public static int RMRoundMenuItemTextColor = 0x7f04001b;

        @AttrRes
        public static int RMRoundMenuItemTextSize = 0x7f04001c;

        @AttrRes
        public static int RMRoundMenuItemTextTypefaceAssetFileName = 0x7f04001d;

        @AttrRes
        public static int RMRoundMenuItemTexts = 0x7f04001e;

        @AttrRes
        public static int RMRoundMenuNormalBackgroundColor = 0x7f04001f;

        @AttrRes
        public static int RMRoundMenuNumber = 0x7f040020;

        @AttrRes
        public static int RMRoundMenuSelectedBackgroundColor = 0x7f040021;

        @AttrRes
        public static int RMRoundMenuStrokeColor = 0x7f040022;

        @AttrRes
        public static int RMRoundMenuStrokeSize = 0x7f040023;

        @AttrRes
        public static int cornerRadius = 0x7f040178;

        @AttrRes
        public static int expandIndicatorVerticalSpacing = 0x7f0401ef;

        @AttrRes
        public static int mc_ReservedSpaceRatio = 0x7f040348;

        @AttrRes
        public static int mc_RippleRadiusRatio_0 = 0x7f040349;

        @AttrRes
        public static int mc_RippleRadiusRatio_1 = 0x7f04034a;

        @AttrRes
        public static int mc_RippleStrokeColor = 0x7f04034b;

        @AttrRes
        public static int mc_RippleStrokeWidth = 0x7f04034c;

        @AttrRes
        public static int mc_SweepColor_0 = 0x7f04034d;

        @AttrRes
        public static int mc_SweepColor_1 = 0x7f04034e;

        @AttrRes
        public static int mc_SweepColor_2 = 0x7f04034f;

        @AttrRes
        public static int mc_SweepRadiusRatio = 0x7f040350;

        private attr() {}
    }

    public static final class bool {
        @BoolRes
        public static int default_has_core_menu = 0x7f050002;

        @BoolRes
        public static int default_is_draw_line_to_center = 0x7f050003;

        private bool() {}
    }

    public static final class color {
        @ColorRes
        public static int DIALOG_BG_COLOR = 0x7f060000;

        @ColorRes
        public static int DIALOG_CONTAINER_BG_COLOR = 0x7f060001;

        @ColorRes
        public static int DPAD_CENTER_BG_COLOR0 = 0x7f060002;

        @ColorRes
        public static int DPAD_CENTER_BG_COLOR1 = 0x7f060003;

        @ColorRes
        public static int DPAD_CENTER_BORDER_COLOR = 0x7f060004;

        @ColorRes
        public static int DPAD_NAV_BG_COLOR0 = 0x7f060005;

        @ColorRes
        public static int DPAD_NAV_BG_COLOR1 = 0x7f060006;

        @ColorRes
        public static int DPAD_NAV_BORDER_COLOR = 0x7f060007;

        @ColorRes
        public static int POPUP_LAYER_BG = 0x7f060008;

        @ColorRes
        public static int WINDOW_BG_COLOR = 0x7f060009;

        @ColorRes
        public static int app_icon_bg_color = 0x7f060027;

        @ColorRes
        public static int bg_success = 0x7f06002c;

        @ColorRes
        public static int black = 0x7f06002d;

        @ColorRes
        public static int btn2_bg_color = 0x7f060034;

        @ColorRes
        public static int btn2_bg_correct = 0x7f060035;

        @ColorRes
        public static int btn2_bg_selected = 0x7f060036;

        @ColorRes
        public static int btn2_bg_wrong = 0x7f060037;

        @ColorRes
        public static int btn_bg_color = 0x7f060038;

        @ColorRes
        public static int btn_bg_color_selected = 0x7f060039;

        @ColorRes
        public static int btn_border_color = 0x7f06003a;

        @ColorRes
        public static int btn_main_textColor = 0x7f06003b;

        @ColorRes
        public static int btn_text_color = 0x7f06003c;

        @ColorRes
        public static int conn_failure_box_bg = 0x7f060050;

        @ColorRes
        public static int conn_success_box_bg = 0x7f060051;

        @ColorRes
        public static int def_selected_color = 0x7f060052;

        @ColorRes
        public static int def_stroke_color = 0x7f060053;

        @ColorRes
        public static int default_core_menu_normal_background_color = 0x7f060054;

        @ColorRes
        public static int default_core_menu_selected_background_color = 0x7f060055;

        @ColorRes
        public static int default_core_menu_stroke_color = 0x7f060056;

        @ColorRes
        public static int default_round_menu_normal_background_color = 0x7f060057;

        @ColorRes
        public static int default_round_menu_selected_background_color = 0x7f060058;

        @ColorRes
        public static int default_round_menu_stroke_color = 0x7f060059;

        @ColorRes
        public static int hint_textColor = 0x7f06008a;

        @ColorRes
        public static int kb_btn_bg_color = 0x7f06008b;

        @ColorRes
        public static int kb_btn_border_color = 0x7f06008c;

        @ColorRes
        public static int kb_btn_selected_bg_color = 0x7f06008d;

        @ColorRes
        public static int kb_btn_shadow_color = 0x7f06008e;

        @ColorRes
        public static int kb_btn_text_color = 0x7f06008f;

        @ColorRes
        public static int purple_200 = 0x7f060328;

        @ColorRes
        public static int purple_500 = 0x7f060329;

        @ColorRes
        public static int purple_700 = 0x7f06032a;

        @ColorRes
        public static int red = 0x7f06032b;

        @ColorRes
        public static int splash_icon_background = 0x7f060332;

        @ColorRes
        public static int splash_window_background = 0x7f060333;

        @ColorRes
        public static int switch_thumb_color = 0x7f060334;

        @ColorRes
        public static int switch_thumb_color_checked = 0x7f060335;

        @ColorRes
        public static int switch_track_color = 0x7f06033c;

        @ColorRes
        public static int switch_track_color_checked = 0x7f06033d;

        @ColorRes
        public static int teal_200 = 0x7f06033e;

        @ColorRes
        public static int teal_700 = 0x7f06033f;

        @ColorRes
        public static int tpad_tip_textColor = 0x7f060342;

        @ColorRes
        public static int txt_doing_endColor = 0x7f060343;

        @ColorRes
        public static int txt_doing_startColor = 0x7f060344;

        @ColorRes
        public static int txt_error = 0x7f060345;

        @ColorRes
        public static int txt_success = 0x7f060346;

        @ColorRes
        public static int txt_tips = 0x7f060347;

        @ColorRes
        public static int white = 0x7f060348;

        private color() {}
    }

    public static final class dimen {
        @DimenRes
        public static int app_icon_cornerRadius = 0x7f070051;

        @DimenRes
        public static int app_icon_cornerRadius_big = 0x7f070052;

        @DimenRes
        public static int app_icon_size = 0x7f070053;

        @DimenRes
        public static int app_icon_size_big = 0x7f070054;

        @DimenRes
        public static int big_textSize = 0x7f070056;

        @DimenRes
        public static int big_textSize_18 = 0x7f070057;

        @DimenRes
        public static int btn_corner_radius = 0x7f070058;

        @DimenRes
        public static int btn_r22_size = 0x7f070059;

        @DimenRes
        public static int btn_scan_size = 0x7f07005a;

        @DimenRes
        public static int btn_stroke_width = 0x7f07005b;

        @DimenRes
        public static int btn_text_size = 0x7f07005c;

        @DimenRes
        public static int def_stroke_width = 0x7f070069;

        @DimenRes
        public static int default_core_menu_round_radius = 0x7f07006b;

        @DimenRes
        public static int default_core_menu_stroke_size = 0x7f07006c;

        @DimenRes
        public static int default_round_menu_stroke_size = 0x7f07006d;

        @DimenRes
        public static int dialog_container_radius = 0x7f07009f;

        @DimenRes
        public static int dot_textSize = 0x7f0700a2;

        @DimenRes
        public static int dp_1 = 0x7f0700a3;

        @DimenRes
        public static int dp_10 = 0x7f0700a4;

        @DimenRes
        public static int dp_11 = 0x7f0700a5;

        @DimenRes
        public static int dp_12 = 0x7f0700a6;

        @DimenRes
        public static int dp_13 = 0x7f0700a7;

        @DimenRes
        public static int dp_14 = 0x7f0700a8;

        @DimenRes
        public static int dp_15 = 0x7f0700a9;

        @DimenRes
        public static int dp_16 = 0x7f0700aa;

        @DimenRes
        public static int dp_1_5 = 0x7f0700ab;

        @DimenRes
        public static int dp_2 = 0x7f0700ac;

        @DimenRes
        public static int dp_20 = 0x7f0700ad;

        @DimenRes
        public static int dp_22 = 0x7f0700ae;

        @DimenRes
        public static int dp_23 = 0x7f0700af;

        @DimenRes
        public static int dp_24 = 0x7f0700b0;

        @DimenRes
        public static int dp_25 = 0x7f0700b1;

        @DimenRes
        public static int dp_27 = 0x7f0700b2;

        @DimenRes
        public static int dp_28 = 0x7f0700b3;

        @DimenRes
        public static int dp_2_5 = 0x7f0700b4;

        @DimenRes
        public static int dp_3 = 0x7f0700b5;

        @DimenRes
        public static int dp_32 = 0x7f0700b6;

        @DimenRes
        public static int dp_4 = 0x7f0700b7;

        @DimenRes
        public static int dp_40 = 0x7f0700b8;

        @DimenRes
        public static int dp_5 = 0x7f0700b9;

        @DimenRes
        public static int dp_6 = 0x7f0700ba;

        @DimenRes
        public static int dp_7 = 0x7f0700bb;

        @DimenRes
        public static int dp_8 = 0x7f0700bc;

        @DimenRes
        public static int dp_9 = 0x7f0700bd;

        @DimenRes
        public static int home_h_padding = 0x7f0700c8;

        @DimenRes
        public static int home_v_padding = 0x7f0700c9;

        @DimenRes
        public static int kb_btn_big_cornerRadius = 0x7f0700cd;

        @DimenRes
        public static int kb_btn_big_size = 0x7f0700ce;

        @DimenRes
        public static int kb_btn_big_strokeWith = 0x7f0700cf;

        @DimenRes
        public static int kb_btn_big_textSize = 0x7f0700d0;

        @DimenRes
        public static int kb_btn_mdl_cornerRadius = 0x7f0700d1;

        @DimenRes
        public static int kb_btn_mdl_size = 0x7f0700d2;

        @DimenRes
        public static int kb_btn_mdl_strokeWith = 0x7f0700d3;

        @DimenRes
        public static int kb_btn_mdl_textSize = 0x7f0700d4;

        @DimenRes
        public static int kb_btn_sml_cornerRadius = 0x7f0700d5;

        @DimenRes
        public static int kb_btn_sml_size = 0x7f0700d6;

        @DimenRes
        public static int kb_btn_sml_strokeWith = 0x7f0700d7;

        @DimenRes
        public static int kb_btn_sml_textSize = 0x7f0700d8;

        @DimenRes
        public static int mdl_textSize = 0x7f070282;

        @DimenRes
        public static int page_h_padding = 0x7f070358;

        @DimenRes
        public static int page_v_padding = 0x7f070359;

        @DimenRes
        public static int px_1 = 0x7f07035a;

        @DimenRes
        public static int px_2 = 0x7f07035b;

        @DimenRes
        public static int quick_icon_cornersRadius = 0x7f07035c;

        @DimenRes
        public static int quick_icon_size = 0x7f07035d;

        @DimenRes
        public static int sml_textSize = 0x7f07035e;

        @DimenRes
        public static int sml_textSize_10 = 0x7f07035f;

        @DimenRes
        public static int sml_textSize_11 = 0x7f070360;

        @DimenRes
        public static int sml_textSize_9 = 0x7f070361;

        @DimenRes
        public static int splash_screen_icon_size = 0x7f070362;

        @DimenRes
        public static int switch_thumb_size = 0x7f07036a;

        @DimenRes
        public static int switch_track_cornerRadius = 0x7f07036b;

        @DimenRes
        public static int switch_track_height = 0x7f07036c;

        @DimenRes
        public static int switch_track_width = 0x7f07036d;

        @DimenRes
        public static int tny_textSize = 0x7f07036e;

        @DimenRes
        public static int tny_textSize_7 = 0x7f07036f;

        private dimen() {}
    }

    public static final class drawable {
        @DrawableRes
        public static int btn_default_bg = 0x7f080092;

        @DrawableRes
        public static int btn_r22_bg = 0x7f080093;

        @DrawableRes
        public static int btn_skip_bg = 0x7f080098;

        @DrawableRes
        public static int btn_upload_bg = 0x7f080099;

        @DrawableRes
        public static int btn_upload_text_color = 0x7f08009a;

        @DrawableRes
        public static int default_core_menu_drawable = 0x7f0800b0;

        @DrawableRes
        public static int default_round_menu_drawable = 0x7f0800b1;

        @DrawableRes
        public static int dialog_addr_service_box_bg = 0x7f0800b7;

        @DrawableRes
        public static int dialog_addr_service_btn_bg = 0x7f0800b8;

        @DrawableRes
        public static int dialog_addr_service_layer_bg = 0x7f0800b9;

        @DrawableRes
        public static int dialog_addr_service_txt = 0x7f0800ba;

        @DrawableRes
        public static int dialog_app_ctrl_box_bg = 0x7f0800bb;

        @DrawableRes
        public static int dialog_app_ctrl_item_bg = 0x7f0800bc;

        @DrawableRes
        public static int dialog_app_item_bg = 0x7f0800bd;

        @DrawableRes
        public static int dialog_app_item_icon_bg = 0x7f0800be;

        @DrawableRes
        public static int dialog_app_item_love_bg = 0x7f0800bf;

        @DrawableRes
        public static int dialog_auth_ma_item_bg = 0x7f0800c0;

        @DrawableRes
        public static int dialog_auth_ma_layout_bg = 0x7f0800c1;

        @DrawableRes
        public static int dialog_auth_ma_status_bg = 0x7f0800c2;

        @DrawableRes
        public static int dialog_auth_ma_status_txt = 0x7f0800c3;

        @DrawableRes
        public static int dialog_confirm_body_bg = 0x7f0800c4;

        @DrawableRes
        public static int dialog_confirm_btn_bg = 0x7f0800c5;

        @DrawableRes
        public static int dialog_container_bg = 0x7f0800c6;

        @DrawableRes
        public static int dialog_input_edit_bg = 0x7f0800c7;

        @DrawableRes
        public static int dialog_input_tips_bg = 0x7f0800c8;

        @DrawableRes
        public static int dialog_input_tips_txt = 0x7f0800c9;

        @DrawableRes
        public static int dialog_send_btn_bg = 0x7f0800ca;

        @DrawableRes
        public static int dialog_status_conn_item_bg = 0x7f0800cb;

        @DrawableRes
        public static int dialog_status_conn_item_rec_bg = 0x7f0800cc;

        @DrawableRes
        public static int dialog_status_conn_item_status_bg = 0x7f0800cd;

        @DrawableRes
        public static int dialog_status_conn_item_txt = 0x7f0800ce;

        @DrawableRes
        public static int dialog_status_container_bg = 0x7f0800cf;

        @DrawableRes
        public static int dialog_status_dev_icon_bg = 0x7f0800d0;

        @DrawableRes
        public static int dialog_status_dev_icon_txt = 0x7f0800d1;

        @DrawableRes
        public static int dialog_status_input_item_bg = 0x7f0800d2;

        @DrawableRes
        public static int dialog_upload_progress_bar = 0x7f0800d3;

        @DrawableRes
        public static int dpad_center = 0x7f0800d4;

        @DrawableRes
        public static int dpad_right = 0x7f0800d5;

        @DrawableRes
        public static int home_btn_bg_r16 = 0x7f0800d8;

        @DrawableRes
        public static int home_btn_bg_r20 = 0x7f0800d9;

        @DrawableRes
        public static int home_btn_bg_r32 = 0x7f0800da;

        @DrawableRes
        public static int home_connect_layout_bg = 0x7f0800db;

        @DrawableRes
        public static int home_connect_layout_type_txt = 0x7f0800dc;

        @DrawableRes
        public static int home_expand_indicator_bg = 0x7f0800dd;

        @DrawableRes
        public static int home_menu_switch_thumb_selector = 0x7f0800de;

        @DrawableRes
        public static int home_menu_switch_track_bg = 0x7f0800df;

        @DrawableRes
        public static int home_quick_icon_bg = 0x7f0800e0;

        @DrawableRes
        public static int home_quick_item_bg = 0x7f0800e1;

        @DrawableRes
        public static int home_tpad_bg = 0x7f0800e2;

        @DrawableRes
        public static int home_tpad_mode_bg = 0x7f0800e3;

        @DrawableRes
        public static int home_tpad_mode_txt = 0x7f0800e4;

        @DrawableRes
        public static int keyboard_btn_item_bg = 0x7f0800f9;

        @DrawableRes
        public static int keyboard_btn_main_bg = 0x7f0800fa;

        @DrawableRes
        public static int linear_divider_h_10w = 0x7f0800fb;

        @DrawableRes
        public static int linear_divider_h_12w = 0x7f0800fc;

        @DrawableRes
        public static int linear_divider_h_4w = 0x7f0800fd;

        @DrawableRes
        public static int linear_divider_h_8w = 0x7f0800fe;

        @DrawableRes
        public static int linear_divider_v_12h = 0x7f0800ff;

        @DrawableRes
        public static int linear_divider_v_7h = 0x7f080100;

        @DrawableRes
        public static int radar_device_count_bg = 0x7f080149;

        @DrawableRes
        public static int radar_device_item_bg = 0x7f08014a;

        @DrawableRes
        public static int radar_device_item_conn_btn_bg = 0x7f08014b;

        @DrawableRes
        public static int radar_enable_button_bg = 0x7f08014c;

        @DrawableRes
        public static int radar_enable_layout_bg = 0x7f08014d;

        @DrawableRes
        public static int radar_sweep_refresh_bg = 0x7f08014e;

        @DrawableRes
        public static int scan_bar_bg = 0x7f08014f;

        @DrawableRes
        public static int scan_btn_bg = 0x7f080150;

        @DrawableRes
        public static int scan_tips_bg = 0x7f080151;

        @DrawableRes
        public static int splash_branding = 0x7f080152;

        @DrawableRes
        public static int splash_branding2 = 0x7f080153;

        @DrawableRes
        public static int splash_logo = 0x7f080154;

        @DrawableRes
        public static int splash_screen_legacy = 0x7f080155;

        @DrawableRes
        public static int splash_window_bg_color = 0x7f080156;

        private drawable() {}
    }

    public static final class fraction {
        @FractionRes
        public static int default_round_menu_distance = 0x7f090000;

        private fraction() {}
    }

    public static final class id {
        @IdRes
        public static int adb_service = 0x7f0a0046;

        @IdRes
        public static int adb_service_name = 0x7f0a0047;

        @IdRes
        public static int addr_input = 0x7f0a0049;

        @IdRes
        public static int app_icon = 0x7f0a0055;

        @IdRes
        public static int app_list = 0x7f0a0056;

        @IdRes
        public static int app_logo = 0x7f0a0057;

        @IdRes
        public static int app_love = 0x7f0a0058;

        @IdRes
        public static int app_name = 0x7f0a0059;

        @IdRes
        public static int app_version = 0x7f0a005a;

        @IdRes
        public static int bar_close = 0x7f0a0062;

        @IdRes
        public static int bar_title = 0x7f0a0063;

        @IdRes
        public static int barcode_scanner = 0x7f0a0064;

        @IdRes
        public static int bluetooth_layout = 0x7f0a006b;

        @IdRes
        public static int body = 0x7f0a006c;

        @IdRes
        public static int body_layout = 0x7f0a006d;

        @IdRes
        public static int bottom_line = 0x7f0a006f;

        @IdRes
        public static int btn_close = 0x7f0a0075;

        @IdRes
        public static int btn_input = 0x7f0a0076;

        @IdRes
        public static int btn_more = 0x7f0a0077;

        @IdRes
        public static int btn_send = 0x7f0a0078;

        @IdRes
        public static int btn_skip = 0x7f0a0079;

        @IdRes
        public static int btn_switch = 0x7f0a007a;

        @IdRes
        public static int btn_upload = 0x7f0a007b;

        @IdRes
        public static int btn_use = 0x7f0a007c;

        @IdRes
        public static int camera_preview = 0x7f0a0080;

        @IdRes
        public static int conn_layout = 0x7f0a0098;

        @IdRes
        public static int conn_name = 0x7f0a0099;

        @IdRes
        public static int conn_type = 0x7f0a009a;

        @IdRes
        public static int conn_type_title = 0x7f0a009b;

        @IdRes
        public static int conn_types = 0x7f0a009c;

        @IdRes
        public static int constraint_helper = 0x7f0a009e;

        @IdRes
        public static int container = 0x7f0a009f;

        @IdRes
        public static int cover = 0x7f0a00a7;

        @IdRes
        public static int ctrl_box = 0x7f0a00a9;

        @IdRes
        public static int desc = 0x7f0a00b6;

        @IdRes
        public static int dev_addr = 0x7f0a00bc;

        @IdRes
        public static int dev_conn = 0x7f0a00bd;

        @IdRes
        public static int dev_count = 0x7f0a00be;

        @IdRes
        public static int dev_icon = 0x7f0a00bf;

        @IdRes
        public static int dev_name = 0x7f0a00c0;

        @IdRes
        public static int dev_name_addr = 0x7f0a00c1;

        @IdRes
        public static int enable_btn = 0x7f0a00dc;

        @IdRes
        public static int enable_desc = 0x7f0a00dd;

        @IdRes
        public static int enable_icon = 0x7f0a00de;

        @IdRes
        public static int expand_indicator = 0x7f0a00e6;

        @IdRes
        public static int file_name = 0x7f0a00e9;

        @IdRes
        public static int found_tips = 0x7f0a00fa;

        @IdRes
        public static int guide = 0x7f0a0107;

        @IdRes
        public static int guideline = 0x7f0a0108;

        @IdRes
        public static int head_bar = 0x7f0a0109;

        @IdRes
        public static int hint_layout = 0x7f0a010d;

        @IdRes
        public static int icon = 0x7f0a0112;

        @IdRes
        public static int indicator_layout = 0x7f0a011c;

        @IdRes
        public static int info_layout = 0x7f0a011e;

        @IdRes
        public static int input_methods = 0x7f0a011f;

        @IdRes
        public static int ipt_edit = 0x7f0a0122;

        @IdRes
        public static int k_0 = 0x7f0a0127;

        @IdRes
        public static int k_1 = 0x7f0a0128;

        @IdRes
        public static int k_2 = 0x7f0a0129;

        @IdRes
        public static int k_3 = 0x7f0a012a;

        @IdRes
        public static int k_4 = 0x7f0a012b;

        @IdRes
        public static int k_5 = 0x7f0a012c;

        @IdRes
        public static int k_6 = 0x7f0a012d;

        @IdRes
        public static int k_7 = 0x7f0a012e;

        @IdRes
        public static int k_8 = 0x7f0a012f;

        @IdRes
        public static int k_9 = 0x7f0a0130;

        @IdRes
        public static int k_colon = 0x7f0a0131;

        @IdRes
        public static int k_del = 0x7f0a0132;

        @IdRes
        public static int k_dot = 0x7f0a0133;

        @IdRes
        public static int k_empty = 0x7f0a0134;

        @IdRes
        public static int k_enter = 0x7f0a0135;

        @IdRes
        public static int k_space = 0x7f0a0136;

        @IdRes
        public static int kb_clear = 0x7f0a0137;

        @IdRes
        public static int kb_dpad = 0x7f0a0138;

        @IdRes
        public static int kb_header = 0x7f0a0139;

        @IdRes
        public static int kb_keyboard = 0x7f0a013a;

        @IdRes
        public static int kb_layout = 0x7f0a013b;

        @IdRes
        public static int kb_power = 0x7f0a013c;

        @IdRes
        public static int kb_quick = 0x7f0a013d;

        @IdRes
        public static int kb_scan = 0x7f0a013e;

        @IdRes
        public static int kb_settings = 0x7f0a013f;

        @IdRes
        public static int kb_tpad = 0x7f0a0140;

        @IdRes
        public static int kb_tpad_mode = 0x7f0a0141;

        @IdRes
        public static int launcher_icon = 0x7f0a0143;

        @IdRes
        public static int launcher_name = 0x7f0a0144;

        @IdRes
        public static int launcher_tips = 0x7f0a0145;

        @IdRes
        public static int left_guideline = 0x7f0a0149;

        @IdRes
        public static int logo = 0x7f0a0152;

        @IdRes
        public static int logo_bar = 0x7f0a0153;

        @IdRes
        public static int ma_1 = 0x7f0a0155;

        @IdRes
        public static int ma_2 = 0x7f0a0156;

        @IdRes
        public static int ma_3 = 0x7f0a0157;

        @IdRes
        public static int ma_4 = 0x7f0a0158;

        @IdRes
        public static int ma_guide = 0x7f0a0159;

        @IdRes
        public static int ma_status = 0x7f0a015a;

        @IdRes
        public static int ma_title = 0x7f0a015b;

        @IdRes
        public static int menu_exit = 0x7f0a0175;

        @IdRes
        public static int menu_layout = 0x7f0a0176;

        @IdRes
        public static int menus = 0x7f0a0177;

        @IdRes
        public static int middle_beam = 0x7f0a017a;

        @IdRes
        public static int myip = 0x7f0a019b;

        @IdRes
        public static int name = 0x7f0a019c;

        @IdRes
        public static int nav = 0x7f0a019d;

        @IdRes
        public static int ok_btn = 0x7f0a01b1;

        @IdRes
        public static int progress_bar = 0x7f0a01d5;

        @IdRes
        public static int radar_view = 0x7f0a01d8;

        @IdRes
        public static int recommend = 0x7f0a01db;

        @IdRes
        public static int right_guideline = 0x7f0a01e1;

        @IdRes
        public static int row1_col1 = 0x7f0a01e6;

        @IdRes
        public static int row1_col2 = 0x7f0a01e7;

        @IdRes
        public static int row1_col3 = 0x7f0a01e8;

        @IdRes
        public static int row1_col4 = 0x7f0a01e9;

        @IdRes
        public static int row2_col1 = 0x7f0a01ea;

        @IdRes
        public static int row2_col2 = 0x7f0a01eb;

        @IdRes
        public static int row2_col3 = 0x7f0a01ec;

        @IdRes
        public static int row2_col4 = 0x7f0a01ed;

        @IdRes
        public static int scan_close = 0x7f0a01f3;

        @IdRes
        public static int scan_frame = 0x7f0a01f4;

        @IdRes
        public static int scan_guide = 0x7f0a01f5;

        @IdRes
        public static int scan_overlay = 0x7f0a01f6;

        @IdRes
        public static int scan_result = 0x7f0a01f7;

        @IdRes
        public static int scan_tips = 0x7f0a01f8;

        @IdRes
        public static int service_layout = 0x7f0a020c;

        @IdRes
        public static int status = 0x7f0a022f;

        @IdRes
        public static int sweep_devices = 0x7f0a0230;

        @IdRes
        public static int sweep_hint = 0x7f0a0231;

        @IdRes
        public static int sweep_refresh = 0x7f0a0232;

        @IdRes
        public static int sweep_title = 0x7f0a0233;

        @IdRes
        public static int tips = 0x7f0a025a;

        @IdRes
        public static int title = 0x7f0a025b;

        @IdRes
        public static int toggle = 0x7f0a0260;

        @IdRes
        public static int top_gradient = 0x7f0a0263;

        @IdRes
        public static int top_guideline = 0x7f0a0264;

        @IdRes
        public static int top_layout = 0x7f0a0265;

        @IdRes
        public static int upload_percent = 0x7f0a0277;

        @IdRes
        public static int upload_size = 0x7f0a0278;

        @IdRes
        public static int upload_speed = 0x7f0a0279;

        @IdRes
        public static int value = 0x7f0a027f;

        @IdRes
        public static int wifi_service = 0x7f0a028b;

        @IdRes
        public static int wifi_service_name = 0x7f0a028c;

        private id() {}
    }

    public static final class integer {
        @IntegerRes
        public static int default_round_menu_deviation_degree = 0x7f0b0007;

        @IntegerRes
        public static int default_round_menu_number = 0x7f0b0008;

        private integer() {}
    }

    public static final class layout {
        @LayoutRes
        public static int comm_head_bar = 0x7f0d001c;

        @LayoutRes
        public static int dialog_about = 0x7f0d002d;

        @LayoutRes
        public static int dialog_addr = 0x7f0d002e;

        @LayoutRes
        public static int dialog_addr_service_layout = 0x7f0d002f;

        @LayoutRes
        public static int dialog_app_item = 0x7f0d0030;

        @LayoutRes
        public static int dialog_auth = 0x7f0d0031;

        @LayoutRes
        public static int dialog_confirm = 0x7f0d0032;

        @LayoutRes
        public static int dialog_input = 0x7f0d0033;

        @LayoutRes
        public static int dialog_mgr = 0x7f0d0034;

        @LayoutRes
        public static int dialog_progress = 0x7f0d0035;

        @LayoutRes
        public static int dialog_scan = 0x7f0d0036;

        @LayoutRes
        public static int dialog_status = 0x7f0d0037;

        @LayoutRes
        public static int dialog_status_conn_item = 0x7f0d0038;

        @LayoutRes
        public static int dialog_status_input_item = 0x7f0d0039;

        @LayoutRes
        public static int home_activity = 0x7f0d003a;

        @LayoutRes
        public static int home_body_layout = 0x7f0d003b;

        @LayoutRes
        public static int home_button_item = 0x7f0d003c;

        @LayoutRes
        public static int home_header_layout = 0x7f0d003d;

        @LayoutRes
        public static int home_key_layout = 0x7f0d003e;

        @LayoutRes
        public static int home_menu_item = 0x7f0d003f;

        @LayoutRes
        public static int home_menu_layout = 0x7f0d0040;

        @LayoutRes
        public static int home_quick_item = 0x7f0d0041;

        @LayoutRes
        public static int keyboard_btn_item = 0x7f0d0044;

        @LayoutRes
        public static int keyboard_ip_layout = 0x7f0d0045;

        @LayoutRes
        public static int keyboard_num_layout = 0x7f0d0046;

        @LayoutRes
        public static int radar_activity = 0x7f0d0080;

        @LayoutRes
        public static int radar_device_item = 0x7f0d0081;

        @LayoutRes
        public static int scan_activity = 0x7f0d0082;

        @LayoutRes
        public static int splash_activity = 0x7f0d0086;

        private layout() {}
    }

    public static final class mipmap {
        @DrawableRes
        public static int cover = 0x7f0f0000;

        @DrawableRes
        public static int logo = 0x7f0f0001;

        @DrawableRes
        public static int logo_bar = 0x7f0f0002;

        @DrawableRes
        public static int rc_icon = 0x7f0f0003;

        @DrawableRes
        public static int rc_icon_r = 0x7f0f0004;

        @DrawableRes
        public static int tpad_bar = 0x7f0f0005;

        private mipmap() {}
    }

    public static final class raw {
        @RawRes
        public static int call = 0x7f110000;

        @RawRes
        public static int qrcode_completed = 0x7f110001;

        @RawRes
        public static int scan_success = 0x7f110002;

        private raw() {}
    }

    public static final class string {
        @StringRes
        public static int app_name = 0x7f12001c;

        @StringRes
        public static int bt_btn_cancel = 0x7f120024;

        @StringRes
        public static int bt_btn_enable = 0x7f120025;

        @StringRes
        public static int bt_btn_grant = 0x7f120026;

        @StringRes
        public static int bt_enable_desc = 0x7f120027;

        @StringRes
        public static int bt_enable_title = 0x7f120028;

        @StringRes
        public static int bt_not_support = 0x7f120029;

        @StringRes
        public static int bt_perm_desc = 0x7f12002a;

        @StringRes
        public static int bt_perm_title = 0x7f12002b;

        @StringRes
        public static int btn_add = 0x7f12002c;

        @StringRes
        public static int btn_app_add = 0x7f12002d;

        @StringRes
        public static int btn_app_mgr = 0x7f12002e;

        @StringRes
        public static int btn_confirm = 0x7f12002f;

        @StringRes
        public static int btn_conn = 0x7f120030;

        @StringRes
        public static int btn_enable = 0x7f120031;

        @StringRes
        public static int btn_send = 0x7f120032;

        @StringRes
        public static int btn_skip = 0x7f120033;

        @StringRes
        public static int btn_upload_cancel = 0x7f120034;

        @StringRes
        public static int btn_upload_start = 0x7f120035;

        @StringRes
        public static int conn_disconnect = 0x7f120053;

        @StringRes
        public static int conn_success = 0x7f120054;

        @StringRes
        public static int conn_type_adb = 0x7f120055;

        @StringRes
        public static int conn_type_adb_name = 0x7f120056;

        @StringRes
        public static int conn_type_blu = 0x7f120057;

        @StringRes
        public static int conn_type_ir = 0x7f120058;

        @StringRes
        public static int conn_type_none = 0x7f120059;

        @StringRes
        public static int conn_type_wifi = 0x7f12005a;

        @StringRes
        public static int desc_app = 0x7f12005b;

        @StringRes
        public static int desc_cover = 0x7f12005c;

        @StringRes
        public static int desc_logo = 0x7f12005d;

        @StringRes
        public static int dev_addr = 0x7f12005e;

        @StringRes
        public static int dev_name = 0x7f12005f;

        @StringRes
        public static int font_about = 0x7f120065;

        @StringRes
        public static int font_adb = 0x7f120066;

        @StringRes
        public static int font_app_add = 0x7f120067;

        @StringRes
        public static int font_app_ctrl_keys = 0x7f120068;

        @StringRes
        public static int font_app_mrg = 0x7f120069;

        @StringRes
        public static int font_back = 0x7f12006a;

        @StringRes
        public static int font_blu = 0x7f12006b;

        @StringRes
        public static int font_blu_disable = 0x7f12006c;

        @StringRes
        public static int font_clear = 0x7f12006d;

        @StringRes
        public static int font_close = 0x7f12006e;

        @StringRes
        public static int font_correct = 0x7f12006f;

        @StringRes
        public static int font_del = 0x7f120070;

        @StringRes
        public static int font_del2 = 0x7f120071;

        @StringRes
        public static int font_dev_tv = 0x7f120072;

        @StringRes
        public static int font_doing = 0x7f120073;

        @StringRes
        public static int font_dot = 0x7f120074;

        @StringRes
        public static int font_dpad_d = 0x7f120075;

        @StringRes
        public static int font_dpad_l = 0x7f120076;

        @StringRes
        public static int font_dpad_menu_keys = 0x7f120077;

        @StringRes
        public static int font_dpad_r = 0x7f120078;

        @StringRes
        public static int font_dpad_u = 0x7f120079;

        @StringRes
        public static int font_enter = 0x7f12007a;

        @StringRes
        public static int font_exit = 0x7f12007b;

        @StringRes
        public static int font_fly_mouse = 0x7f12007c;

        @StringRes
        public static int font_gesture = 0x7f12007d;

        @StringRes
        public static int font_guide = 0x7f12007e;

        @StringRes
        public static int font_home = 0x7f12007f;

        @StringRes
        public static int font_info = 0x7f120080;

        @StringRes
        public static int font_input = 0x7f120081;

        @StringRes
        public static int font_ir = 0x7f120082;

        @StringRes
        public static int font_kb_input = 0x7f120083;

        @StringRes
        public static int font_love = 0x7f120084;

        @StringRes
        public static int font_more = 0x7f120085;

        @StringRes
        public static int font_move = 0x7f120086;

        @StringRes
        public static int font_move_down = 0x7f120087;

        @StringRes
        public static int font_move_top = 0x7f120088;

        @StringRes
        public static int font_move_up = 0x7f120089;

        @StringRes
        public static int font_none = 0x7f12008a;

        @StringRes
        public static int font_ok = 0x7f12008b;

        @StringRes
        public static int font_power = 0x7f12008c;

        @StringRes
        public static int font_qr_scan = 0x7f12008d;

        @StringRes
        public static int font_refresh = 0x7f12008e;

        @StringRes
        public static int font_settings = 0x7f12008f;

        @StringRes
        public static int font_sound = 0x7f120090;

        @StringRes
        public static int font_space = 0x7f120091;

        @StringRes
        public static int font_switch = 0x7f120092;

        @StringRes
        public static int font_touch = 0x7f120093;

        @StringRes
        public static int font_upload = 0x7f120094;

        @StringRes
        public static int font_version = 0x7f120095;

        @StringRes
        public static int font_vibrate = 0x7f120096;

        @StringRes
        public static int font_vol_dn = 0x7f120097;

        @StringRes
        public static int font_vol_mute = 0x7f120098;

        @StringRes
        public static int font_vol_up = 0x7f120099;

        @StringRes
        public static int font_wifi = 0x7f12009a;

        @StringRes
        public static int font_wrong = 0x7f12009b;

        @StringRes
        public static int hint_addr_conn_doing = 0x7f12009d;

        @StringRes
        public static int hint_addr_conn_failed = 0x7f12009e;

        @StringRes
        public static int hint_addr_conn_success = 0x7f12009f;

        @StringRes
        public static int hint_addr_conn_unk_service = 0x7f1200a0;

        @StringRes
        public static int hint_addr_founds = 0x7f1200a1;

        @StringRes
        public static int hint_addr_input_default = 0x7f1200a2;

        @StringRes
        public static int hint_addr_input_guide = 0x7f1200a3;

        @StringRes
        public static int hint_addr_input_myip = 0x7f1200a4;

        @StringRes
        public static int hint_app_mgr = 0x7f1200a5;

        @StringRes
        public static int hint_auth = 0x7f1200a6;

        @StringRes
        public static int hint_conn_dev_failed = 0x7f1200a7;

        @StringRes
        public static int hint_enable_blu = 0x7f1200a8;

        @StringRes
        public static int hint_enable_permission_accessibility = 0x7f1200a9;

        @StringRes
        public static int hint_enable_permission_overlay = 0x7f1200aa;

        @StringRes
        public static int hint_input = 0x7f1200ab;

        @StringRes
        public static int hint_input_ip = 0x7f1200ac;

        @StringRes
        public static int hint_recommend = 0x7f1200ad;

        @StringRes
        public static int hint_scan = 0x7f1200ae;

        @StringRes
        public static int hint_sweep_doing = 0x7f1200af;

        @StringRes
        public static int hint_sweep_done = 0x7f1200b0;

        @StringRes
        public static int hint_sweep_pending = 0x7f1200b1;

        @StringRes
        public static int hint_switch_to_wifi = 0x7f1200b2;

        @StringRes
        public static int hint_touch = 0x7f1200b3;

        @StringRes
        public static int key_0 = 0x7f1200b6;

        @StringRes
        public static int key_1 = 0x7f1200b7;

        @StringRes
        public static int key_2 = 0x7f1200b8;

        @StringRes
        public static int key_3 = 0x7f1200b9;

        @StringRes
        public static int key_4 = 0x7f1200ba;

        @StringRes
        public static int key_5 = 0x7f1200bb;

        @StringRes
        public static int key_6 = 0x7f1200bc;

        @StringRes
        public static int key_7 = 0x7f1200bd;

        @StringRes
        public static int key_8 = 0x7f1200be;

        @StringRes
        public static int key_9 = 0x7f1200bf;

        @StringRes
        public static int key_colon = 0x7f1200c0;

        @StringRes
        public static int key_del = 0x7f1200c1;

        @StringRes
        public static int key_dot = 0x7f1200c2;

        @StringRes
        public static int key_empty = 0x7f1200c3;

        @StringRes
        public static int key_enter = 0x7f1200c4;

        @StringRes
        public static int key_space = 0x7f1200c5;

        @StringRes
        public static int menu_about = 0x7f1200ec;

        @StringRes
        public static int menu_exit = 0x7f1200ed;

        @StringRes
        public static int menu_guide = 0x7f1200ee;

        @StringRes
        public static int menu_sound_effect = 0x7f1200ef;

        @StringRes
        public static int menu_version = 0x7f1200f0;

        @StringRes
        public static int menu_vibrate_effect = 0x7f1200f1;

        @StringRes
        public static int pair_status_failure = 0x7f120130;

        @StringRes
        public static int pair_status_pairing = 0x7f120131;

        @StringRes
        public static int pair_status_pending = 0x7f120132;

        @StringRes
        public static int pair_status_success = 0x7f120133;

        @StringRes
        public static int perm_a11y_desc = 0x7f120139;

        @StringRes
        public static int perm_a11y_title = 0x7f12013a;

        @StringRes
        public static int perm_over_desc = 0x7f12013b;

        @StringRes
        public static int perm_over_title = 0x7f12013c;

        @StringRes
        public static int perm_root_desc = 0x7f12013d;

        @StringRes
        public static int perm_root_title = 0x7f12013e;

        @StringRes
        public static int switch_OFF = 0x7f120146;

        @StringRes
        public static int switch_ON = 0x7f120147;

        @StringRes
        public static int title_about = 0x7f120148;

        @StringRes
        public static int title_addr = 0x7f120149;

        @StringRes
        public static int title_auth = 0x7f12014a;

        @StringRes
        public static int title_granted = 0x7f12014b;

        @StringRes
        public static int title_input = 0x7f12014c;

        @StringRes
        public static int title_mgr = 0x7f12014d;

        @StringRes
        public static int title_radar = 0x7f12014e;

        @StringRes
        public static int title_sweep = 0x7f12014f;

        @StringRes
        public static int title_switch_method = 0x7f120150;

        @StringRes
        public static int title_upload = 0x7f120151;

        @StringRes
        public static int upgrade_desc = 0x7f120152;

        @StringRes
        public static int upgrade_title = 0x7f120153;

        @StringRes
        public static int upload_name = 0x7f120154;

        @StringRes
        public static int upload_percent = 0x7f120155;

        @StringRes
        public static int upload_size = 0x7f120156;

        @StringRes
        public static int upload_speed = 0x7f120157;

        private string() {}
    }

    public static final class style {
        @StyleRes
        public static int Base_Theme_MCRemoteControl = 0x7f13005a;

        @StyleRes
        public static int CustomSwitch = 0x7f13012b;

        @StyleRes
        public static int Theme_MCRemoteControl = 0x7f130231;

        @StyleRes
        public static int Theme_MCRemoteControl_CustomSplashScreen = 0x7f130232;

        @StyleRes
        public static int app_ctrl_box_item = 0x7f130475;

        @StyleRes
        public static int auth_ma_input = 0x7f130476;

        @StyleRes
        public static int default_dialog_body = 0x7f130477;

        @StyleRes
        public static int default_dialog_container = 0x7f130478;

        @StyleRes
        public static int default_dialog_style = 0x7f130479;

        @StyleRes
        public static int default_page_lr_padding = 0x7f13047a;

        @StyleRes
        public static int default_page_style = 0x7f13047b;

        @StyleRes
        public static int dialog_addr_service_box = 0x7f13047c;

        @StyleRes
        public static int dialog_addr_service_txt = 0x7f13047d;

        @StyleRes
        public static int home_conn_layout = 0x7f13047e;

        @StyleRes
        public static int home_page_style = 0x7f13047f;

        @StyleRes
        public static int kb_btn_big = 0x7f130480;

        @StyleRes
        public static int kb_btn_mdl = 0x7f130481;

        @StyleRes
        public static int kb_btn_sml = 0x7f130482;

        @StyleRes
        public static int menu_item = 0x7f130483;

        @StyleRes
        public static int num_key_text = 0x7f130484;

        @StyleRes
        public static int num_key_w20 = 0x7f130485;

        @StyleRes
        public static int num_key_w28 = 0x7f130486;

        @StyleRes
        public static int scan_btn = 0x7f130487;

        @StyleRes
        public static int single_line_text = 0x7f130488;

        @StyleRes
        public static int switch_text = 0x7f130489;

        @StyleRes
        public static int switch_theme = 0x7f13048a;

        private style() {}
    }

    public static final class styleable {
        @StyleableRes
        public static int[] DLRoundMenuView;

        @StyleableRes
        public static int DLRoundMenuView_RMCoreMenuDrawable = 0;

        @StyleableRes
        public static int DLRoundMenuView_RMCoreMenuNormalBackgroundColor = 1;

        @StyleableRes
        public static int DLRoundMenuView_RMCoreMenuRoundRadius = 2;

        @StyleableRes
        public static int DLRoundMenuView_RMCoreMenuRoundRadiusPercent = 3;

        @StyleableRes
        public static int DLRoundMenuView_RMCoreMenuSelectedBackgroundColor = 4;

        @StyleableRes
        public static int DLRoundMenuView_RMCoreMenuStrokeColor = 5;

        @StyleableRes
        public static int DLRoundMenuView_RMCoreMenuStrokeSize = 6;

        @StyleableRes
        public static int DLRoundMenuView_RMHasCoreMenu = 7;

        @StyleableRes
        public static int DLRoundMenuView_RMIsDrawLineToCenter = 8;

        @StyleableRes
        public static int DLRoundMenuView_RMRoundMenuDeviationDegree = 9;

        @StyleableRes
        public static int DLRoundMenuView_RMRoundMenuDistance = 10;

        @StyleableRes
        public static int DLRoundMenuView_RMRoundMenuDrawable = 11;

        @StyleableRes
        public static int DLRoundMenuView_RMRoundMenuItemTextColor = 12;

        @StyleableRes
        public static int DLRoundMenuView_RMRoundMenuItemTextSize = 13;

        @StyleableRes
        public static int DLRoundMenuView_RMRoundMenuItemTextTypefaceAssetFileName = 14;

        @StyleableRes
        public static int DLRoundMenuView_RMRoundMenuItemTexts = 15;

        @StyleableRes
        public static int DLRoundMenuView_RMRoundMenuNormalBackgroundColor = 16;

        @StyleableRes
        public static int DLRoundMenuView_RMRoundMenuNumber = 17;

        @StyleableRes
        public static int DLRoundMenuView_RMRoundMenuSelectedBackgroundColor = 18;

        @StyleableRes
        public static int DLRoundMenuView_RMRoundMenuStrokeColor = 19;

        @StyleableRes
        public static int DLRoundMenuView_RMRoundMenuStrokeSize = 20;

        @StyleableRes
        public static int[] HomeConstraintHelper;

        @StyleableRes
        public static int HomeConstraintHelper_KBColumns = 0;

        @StyleableRes
        public static int HomeConstraintHelper_KBKeyItemLayoutResId = 1;

        @StyleableRes
        public static int HomeConstraintHelper_KBKeySize = 2;

        @StyleableRes
        public static int HomeConstraintHelper_KBVerticalSpacing = 3;

        @StyleableRes
        public static int HomeConstraintHelper_expandIndicatorVerticalSpacing = 4;

        @StyleableRes
        public static int[] RadarView;

        @StyleableRes
        public static int RadarView_mc_ReservedSpaceRatio = 0;

        @StyleableRes
        public static int RadarView_mc_RippleRadiusRatio_0 = 1;

        @StyleableRes
        public static int RadarView_mc_RippleRadiusRatio_1 = 2;

        @StyleableRes
        public static int RadarView_mc_RippleStrokeColor = 3;

        @StyleableRes
        public static int RadarView_mc_RippleStrokeWidth = 4;

        @StyleableRes
        public static int RadarView_mc_SweepColor_0 = 5;

        @StyleableRes
        public static int RadarView_mc_SweepColor_1 = 6;

        @StyleableRes
        public static int RadarView_mc_SweepColor_2 = 7;

        @StyleableRes
        public static int RadarView_mc_SweepRadiusRatio = 8;

        @StyleableRes
        public static int[] RoundedImageView;

        @StyleableRes
        public static int RoundedImageView_cornerRadius = 0;

        @StyleableRes
        public static int[] ScanViewport;

        @StyleableRes
        public static int ScanViewport_RC_corner4Size = 0;

        @StyleableRes
        public static int ScanViewport_RC_corner4StrokeColor = 1;

        @StyleableRes
        public static int ScanViewport_RC_corner4StrokeWidth = 2;

        @StyleableRes
        public static int ScanViewport_RC_scanBarAnimationDuration = 3;

        @StyleableRes
        public static int ScanViewport_RC_scanBarBackground = 4;

        @StyleableRes
        public static int ScanViewport_RC_scanBarEdgeColorArray = 5;

        @StyleableRes
        public static int ScanViewport_RC_scanBarEdgeLineHeight = 6;

        @StyleableRes
        public static int ScanViewport_RC_scanBarHeight = 7;

        @StyleableRes
        public static int ScanViewport_RC_scanBarMainColorArray = 8;

        @StyleableRes
        public static int[] TouchPadView;

        @StyleableRes
        public static int TouchPadView_BarBottomPadding = 0;

        @StyleableRes
        public static int TouchPadView_BarDrawable = 1;

        static {
            DLRoundMenuView = new int[]{attr.RMCoreMenuDrawable, attr.RMCoreMenuNormalBackgroundColor,
                    attr.RMCoreMenuRoundRadius, attr.RMCoreMenuRoundRadiusPercent,
                    attr.RMCoreMenuSelectedBackgroundColor, attr.RMCoreMenuStrokeColor,
                    attr.RMCoreMenuStrokeSize, attr.RMHasCoreMenu,
                    attr.RMIsDrawLineToCenter, attr.RMRoundMenuDeviationDegree,
                    attr.RMRoundMenuDistance, attr.RMRoundMenuDrawable,
                    attr.RMRoundMenuItemTextColor, attr.RMRoundMenuItemTextSize,
                    attr.RMRoundMenuItemTextTypefaceAssetFileName, attr.RMRoundMenuItemTexts,
                    attr.RMRoundMenuNormalBackgroundColor, attr.RMRoundMenuNumber,
                    attr.RMRoundMenuSelectedBackgroundColor, attr.RMRoundMenuStrokeColor,
                    attr.RMRoundMenuStrokeSize};
            HomeConstraintHelper = new int[]{attr.KBColumns, attr.KBKeyItemLayoutResId,
                    attr.KBKeySize, attr.KBVerticalSpacing,
                    attr.expandIndicatorVerticalSpacing};
            RadarView = new int[]{attr.mc_ReservedSpaceRatio, attr.mc_RippleRadiusRatio_0,
                    attr.mc_RippleRadiusRatio_1, attr.mc_RippleStrokeColor,
                    attr.mc_RippleStrokeWidth, attr.mc_SweepColor_0,
                    attr.mc_SweepColor_1, attr.mc_SweepColor_2,
                    attr.mc_SweepRadiusRatio};
            RoundedImageView = new int[]{attr.cornerRadius};
            ScanViewport = new int[]{attr.RC_corner4Size, attr.RC_corner4StrokeColor,
                    attr.RC_corner4StrokeWidth, attr.RC_scanBarAnimationDuration,
                    attr.RC_scanBarBackground, attr.RC_scanBarEdgeColorArray,
                    attr.RC_scanBarEdgeLineHeight, attr.RC_scanBarHeight,
                    attr.RC_scanBarMainColorArray};
            TouchPadView = new int[]{attr.BarBottomPadding, attr.BarDrawable};
        }

        private styleable() {}
    }

    public static final class xml {
        @XmlRes
        public static int backup_rules = 0x7f150000;

        @XmlRes
        public static int data_extraction_rules = 0x7f150001;

        @XmlRes
        public static int network_security_config = 0x7f150002;

        private xml() {}
    }
}
