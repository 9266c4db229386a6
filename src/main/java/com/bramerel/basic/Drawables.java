/*
 * Holds int constants whose names read like drawable resource names, one public static final field
 * each, for code elsewhere to reference by name. Values rise strictly with each field's name in
 * string order, but not every step is one, so the constants form contiguous runs with gaps between
 * them. Because every field is a compile-time constant, the compiler copies the value into each
 * class that reads it, and those classes must be recompiled whenever a value here changes.
 */
package com.bramerel.basic;

/**
 * Declared final and holding only static members, so callers reach each value through the class
 * name rather than an instance, and no subclass can add or shadow entries.
 */
public final class Drawables {
    /**
     * The abc_ entries form one unbroken run from 2131230728 to 2131230813, which is 86 values for
     * 86 fields, so within this run a name's value is its neighbour's plus one.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230728;
    public static final int abc_action_bar_item_background_material = 2131230729;
    public static final int abc_btn_borderless_material = 2131230730;
    public static final int abc_btn_check_material = 2131230731;
    public static final int abc_btn_check_material_anim = 2131230732;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230733;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230734;
    public static final int abc_btn_colored_material = 2131230735;
    public static final int abc_btn_default_mtrl_shape = 2131230736;
    public static final int abc_btn_radio_material = 2131230737;
    public static final int abc_btn_radio_material_anim = 2131230738;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230739;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230740;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230741;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230742;
    public static final int abc_cab_background_internal_bg = 2131230743;
    public static final int abc_cab_background_top_material = 2131230744;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230745;
    public static final int abc_control_background_material = 2131230746;
    public static final int abc_dialog_material_background = 2131230747;
    public static final int abc_edit_text_material = 2131230748;
    public static final int abc_ic_ab_back_material = 2131230749;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230750;
    public static final int abc_ic_clear_material = 2131230751;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230752;
    public static final int abc_ic_go_search_api_material = 2131230753;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230754;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230755;
    public static final int abc_ic_menu_overflow_material = 2131230756;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230757;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230758;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230759;
    public static final int abc_ic_search_api_material = 2131230760;
    public static final int abc_ic_star_black_16dp = 2131230761;
    public static final int abc_ic_star_black_36dp = 2131230762;
    public static final int abc_ic_star_black_48dp = 2131230763;
    public static final int abc_ic_star_half_black_16dp = 2131230764;
    public static final int abc_ic_star_half_black_36dp = 2131230765;
    public static final int abc_ic_star_half_black_48dp = 2131230766;
    public static final int abc_ic_voice_search_api_material = 2131230767;
    public static final int abc_item_background_holo_dark = 2131230768;
    public static final int abc_item_background_holo_light = 2131230769;
    public static final int abc_list_divider_material = 2131230770;
    public static final int abc_list_divider_mtrl_alpha = 2131230771;
    public static final int abc_list_focused_holo = 2131230772;
    public static final int abc_list_longpressed_holo = 2131230773;
    public static final int abc_list_pressed_holo_dark = 2131230774;
    public static final int abc_list_pressed_holo_light = 2131230775;
    /**
     * The dark and light variants sit next to each other because the names differ only at the end,
     * so dark sorts first and gets the lower value, here 2131230776 against 2131230777.
     */
    public static final int abc_list_selector_background_transition_holo_dark = 2131230776;
    public static final int abc_list_selector_background_transition_holo_light = 2131230777;
    public static final int abc_list_selector_disabled_holo_dark = 2131230778;
    public static final int abc_list_selector_disabled_holo_light = 2131230779;
    public static final int abc_list_selector_holo_dark = 2131230780;
    public static final int abc_list_selector_holo_light = 2131230781;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230782;
    public static final int abc_popup_background_mtrl_mult = 2131230783;
    public static final int abc_ratingbar_indicator_material = 2131230784;
    public static final int abc_ratingbar_material = 2131230785;
    public static final int abc_ratingbar_small_material = 2131230786;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230787;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230788;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230789;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230790;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230791;
    public static final int abc_seekbar_thumb_material = 2131230792;
    public static final int abc_seekbar_tick_mark_material = 2131230793;
    public static final int abc_seekbar_track_material = 2131230794;
    public static final int abc_spinner_mtrl_am_alpha = 2131230795;
    public static final int abc_spinner_textfield_background_material = 2131230796;
    public static final int abc_switch_thumb_material = 2131230797;
    public static final int abc_switch_track_mtrl_alpha = 2131230798;
    public static final int abc_tab_indicator_material = 2131230799;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230800;
    public static final int abc_text_cursor_material = 2131230801;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230802;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230803;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230804;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230805;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230806;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230807;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230808;
    public static final int abc_textfield_default_mtrl_alpha = 2131230809;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230810;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230811;
    public static final int abc_textfield_search_material = 2131230812;
    /**
     * abc_vector_test ends the first run at 2131230813, and the next field starts at 2131230843, a
     * jump of 30, so a value cannot be found by counting fields from the start of the class.
     */
    public static final int abc_vector_test = 2131230813;
    /**
     * The basic_ entries form a second unbroken run from 2131230843 to 2131230945, which is 103
     * values for 103 fields.
     */
    public static final int basic_ambience = 2131230843;
    public static final int basic_bg_selected = 2131230844;
    public static final int basic_brush_bg = 2131230845;
    public static final int basic_button_bg = 2131230846;
    public static final int basic_button_bg_sq = 2131230847;
    /**
     * basic_circle1 through basic_circle7 are consecutive, 2131230848 up to 2131230854, so within
     * this group basic_circle1 plus (n - 1) gives circle n, for example 2131230848 + 6 =
     * 2131230854 for circle 7.
     */
    public static final int basic_circle1 = 2131230848;
    public static final int basic_circle2 = 2131230849;
    public static final int basic_circle3 = 2131230850;
    public static final int basic_circle4 = 2131230851;
    public static final int basic_circle5 = 2131230852;
    public static final int basic_circle6 = 2131230853;
    public static final int basic_circle7 = 2131230854;
    public static final int basic_color_eraser = 2131230855;
    /**
     * Crop names sort as strings, not as ratios: basic_crop_10_16 gets the lowest value,
     * 2131230856, ahead of basic_crop_2_3, and the named entries such as custom, original and
     * square come after the numeric ones.
     */
    public static final int basic_crop_10_16 = 2131230856;
    public static final int basic_crop_11_14 = 2131230857;
    public static final int basic_crop_1_2_35 = 2131230858;
    public static final int basic_crop_2_3 = 2131230859;
    public static final int basic_crop_3_4 = 2131230860;
    public static final int basic_crop_3_5 = 2131230861;
    public static final int basic_crop_4_5 = 2131230862;
    public static final int basic_crop_4_6 = 2131230863;
    public static final int basic_crop_5_6 = 2131230864;
    public static final int basic_crop_5_7 = 2131230865;
    public static final int basic_crop_9_16 = 2131230866;
    public static final int basic_crop_custom = 2131230867;
    public static final int basic_crop_item_invert = 2131230868;
    public static final int basic_crop_original = 2131230869;
    public static final int basic_crop_square = 2131230870;
    public static final int basic_demo = 2131230871;
    /**
     * The order follows string comparison, so basic_effect10 to basic_effect12 (2131230873 to
     * 2131230875) come straight after basic_effect1 and before basic_effect2 (2131230876). Adding
     * an effect number to basic_effect1 therefore gives the wrong field, for example 2131230872 +
     * 1 is effect10, not effect2.
     */
    public static final int basic_effect1 = 2131230872;
    public static final int basic_effect10 = 2131230873;
    public static final int basic_effect11 = 2131230874;
    public static final int basic_effect12 = 2131230875;
    public static final int basic_effect2 = 2131230876;
    public static final int basic_effect3 = 2131230877;
    public static final int basic_effect4 = 2131230878;
    public static final int basic_effect5 = 2131230879;
    public static final int basic_effect6 = 2131230880;
    public static final int basic_effect7 = 2131230881;
    public static final int basic_effect8 = 2131230882;
    public static final int basic_effect9 = 2131230883;
    public static final int basic_effects_intensity = 2131230884;
    /**
     * The basic_ic_ entries run without a gap from 2131230885 to 2131230938, so a field's value
     * always lies one above the name that sorts just before it.
     */
    public static final int basic_ic_account_circle = 2131230885;
    public static final int basic_ic_add_text = 2131230886;
    public static final int basic_ic_adjust = 2131230887;
    public static final int basic_ic_apply_mark = 2131230888;
    /**
     * Single-letter suffixes such as basic_ic_b, basic_ic_g and basic_ic_r are scattered among the
     * longer names by string order rather than kept together.
     */
    public static final int basic_ic_b = 2131230889;
    public static final int basic_ic_blur = 2131230890;
    public static final int basic_ic_brightness = 2131230891;
    public static final int basic_ic_circle = 2131230892;
    public static final int basic_ic_circle1 = 2131230893;
    public static final int basic_ic_circle_outline = 2131230894;
    public static final int basic_ic_color_splash = 2131230895;
    public static final int basic_ic_color_splash_erase = 2131230896;
    public static final int basic_ic_color_splash_free = 2131230897;
    public static final int basic_ic_contrast = 2131230898;
    public static final int basic_ic_crop = 2131230899;
    public static final int basic_ic_draw = 2131230900;
    public static final int basic_ic_effects = 2131230901;
    public static final int basic_ic_enhance = 2131230902;
    public static final int basic_ic_enhance_ambience = 2131230903;
    public static final int basic_ic_enhance_food = 2131230904;
    public static final int basic_ic_enhance_hi_def = 2131230905;
    public static final int basic_ic_enhance_highlight = 2131230906;
    public static final int basic_ic_enhance_night = 2131230907;
    public static final int basic_ic_enhance_portrait = 2131230908;
    public static final int basic_ic_enhance_scenery = 2131230909;
    public static final int basic_ic_exposure = 2131230910;
    public static final int basic_ic_fade = 2131230911;
    public static final int basic_ic_flip_horizontal = 2131230912;
    public static final int basic_ic_flip_vertical = 2131230913;
    public static final int basic_ic_focus = 2131230914;
    public static final int basic_ic_focus_linear = 2131230915;
    public static final int basic_ic_focus_radial = 2131230916;
    public static final int basic_ic_frames = 2131230917;
    public static final int basic_ic_g = 2131230918;
    public static final int basic_ic_highlight = 2131230919;
    public static final int basic_ic_lens = 2131230920;
    public static final int basic_ic_logo = 2131230921;
    public static final int basic_ic_meme = 2131230922;
    public static final int basic_ic_orientation = 2131230923;
    public static final int basic_ic_original = 2131230924;
    public static final int basic_ic_overlay = 2131230925;
    public static final int basic_ic_r = 2131230926;
    public static final int basic_ic_rotate_left = 2131230927;
    public static final int basic_ic_rotate_right = 2131230928;
    public static final int basic_ic_saturation = 2131230929;
    public static final int basic_ic_shadow = 2131230930;
    public static final int basic_ic_sharpen = 2131230931;
    public static final int basic_ic_stickers = 2131230932;
    public static final int basic_ic_text = 2131230933;
    public static final int basic_ic_text_color_enabled = 2131230934;
    public static final int basic_ic_tint = 2131230935;
    public static final int basic_ic_vibrance = 2131230936;
    public static final int basic_ic_vignette = 2131230937;
    public static final int basic_ic_warmth = 2131230938;
    /**
     * basic_icon_ sorts after every basic_ic_ name because its fifth letter is compared against
     * the underscore, so these values follow basic_ic_warmth at 2131230938.
     */
    public static final int basic_icon_delete = 2131230939;
    public static final int basic_icon_flip = 2131230940;
    public static final int basic_icon_front = 2131230941;
    public static final int basic_icon_scale = 2131230942;
    public static final int basic_image_cancel_mark = 2131230943;
    public static final int basic_meme_clear_button_background = 2131230944;
    /**
     * basic_toolbar_drop_shadow closes the second run at 2131230945, and the next field jumps to
     * 2131230978.
     */
    public static final int basic_toolbar_drop_shadow = 2131230945;
    /**
     * The btn_checkbox_ fields run 2131230978 to 2131230981, and the btn_radio_ fields start at
     * 2131230983, so 2131230982 belongs to no field here even though it lies between two of them.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230978;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230979;
    public static final int btn_checkbox_unchecked_mtrl = 2131230980;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230981;
    public static final int btn_radio_off_mtrl = 2131230983;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230984;
    public static final int btn_radio_on_mtrl = 2131230985;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230986;
    /**
     * The common_ entries run unbroken from 2131230995 to 2131231013, which is 19 values for 19
     * fields, after a gap that skips 2131230987 to 2131230994.
     */
    public static final int common_full_open_on_phone = 2131230995;
    /**
     * Each sign-in button group orders its suffixes by string value (dark, dark_focused,
     * dark_normal, dark_normal_background), so the plain name always gets the lowest value in its
     * group.
     */
    public static final int common_google_signin_btn_icon_dark = 2131230996;
    public static final int common_google_signin_btn_icon_dark_focused = 2131230997;
    public static final int common_google_signin_btn_icon_dark_normal = 2131230998;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131230999;
    public static final int common_google_signin_btn_icon_disabled = 2131231000;
    public static final int common_google_signin_btn_icon_light = 2131231001;
    public static final int common_google_signin_btn_icon_light_focused = 2131231002;
    public static final int common_google_signin_btn_icon_light_normal = 2131231003;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131231004;
    public static final int common_google_signin_btn_text_dark = 2131231005;
    public static final int common_google_signin_btn_text_dark_focused = 2131231006;
    public static final int common_google_signin_btn_text_dark_normal = 2131231007;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131231008;
    public static final int common_google_signin_btn_text_disabled = 2131231009;
    public static final int common_google_signin_btn_text_light = 2131231010;
    public static final int common_google_signin_btn_text_light_focused = 2131231011;
    public static final int common_google_signin_btn_text_light_normal = 2131231012;
    public static final int common_google_signin_btn_text_light_normal_background = 2131231013;
    /**
     * googleg_ follows common_ after a jump from 2131231013 to 2131231110, so the two fields here
     * are consecutive with each other but far from everything above.
     */
    public static final int googleg_disabled_color_18 = 2131231110;
    public static final int googleg_standard_color_18 = 2131231111;
    /**
     * The notification_ fields run 2131231293 to 2131231300, then skip 2131231301 and continue at
     * 2131231302 with notification_template_icon_bg. Code that walks these by adding one would
     * therefore hit an unassigned value.
     */
    public static final int notification_action_background = 2131231293;
    public static final int notification_bg = 2131231294;
    public static final int notification_bg_low = 2131231295;
    public static final int notification_bg_low_normal = 2131231296;
    public static final int notification_bg_low_pressed = 2131231297;
    public static final int notification_bg_normal = 2131231298;
    public static final int notification_bg_normal_pressed = 2131231299;
    public static final int notification_icon_background = 2131231300;
    public static final int notification_template_icon_bg = 2131231302;
    public static final int notification_template_icon_low_bg = 2131231303;
    public static final int notification_tile_bg = 2131231304;
    /**
     * notify_panel_notification_icon_bg sorts after every notification_ name because "notify"
     * follows "notification" at the fifth character, so it takes 2131231305, the last value in
     * that run.
     */
    public static final int notify_panel_notification_icon_bg = 2131231305;
    /**
     * The tooltip_frame_ pair are the highest values in the class, 2131231528 and 2131231529,
     * after a jump of more than two hundred from the notification fields. Any new name that sorts
     * after them would take a value above 2131231529.
     */
    public static final int tooltip_frame_dark = 2131231528;
    public static final int tooltip_frame_light = 2131231529;
}
