/*
 * Maps each drawable name to a fixed int identifier, one public static final field per drawable,
 * so code can refer to an image or shape by that number instead of by a string lookup. The class
 * holds no behaviour and no mutable state: callers only read the constants, usually passing one to
 * an Android API that resolves drawables by id. The fields are listed in alphabetical order of
 * name, and their values rise in that same order. The values are not consecutive across the whole
 * list, so ids cannot be derived from one another.
 */
package com.google.android.material;

/**
 * Final with a private constructor, so the class is neither subclassed nor instantiated; its only
 * use is as a namespace for the constants below.
 */
public final class R$drawable
{
  /**
   * Each field is a compile-time constant, so the Java compiler copies the literal into every
   * class that reads it rather than loading it from here at run time. Changing a value here
   * without recompiling those readers leaves them using the old number. Being constants, the
   * fields may also serve as case labels in a switch.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131165224;
  public static final int abc_action_bar_item_background_material = 2131165225;
  public static final int abc_btn_borderless_material = 2131165226;
  public static final int abc_btn_check_material = 2131165227;
  public static final int abc_btn_check_material_anim = 2131165228;
  /**
   * The frame pairs such as _000 and _015 are separate constants with adjacent values (2131165229
   * and 2131165230). Refer to each by its own field rather than adding an offset to the first.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131165229;
  public static final int abc_btn_check_to_on_mtrl_015 = 2131165230;
  public static final int abc_btn_colored_material = 2131165231;
  public static final int abc_btn_default_mtrl_shape = 2131165232;
  public static final int abc_btn_radio_material = 2131165233;
  public static final int abc_btn_radio_material_anim = 2131165234;
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131165235;
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131165236;
  /**
   * The numeric suffixes in these two names do not match the gap between their ids. The suffixes
   * differ by 11 while the values differ by 1 (2131165237 and 2131165238), so the suffix cannot be
   * used to compute an id.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165237;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165238;
  public static final int abc_cab_background_internal_bg = 2131165239;
  public static final int abc_cab_background_top_material = 2131165240;
  public static final int abc_cab_background_top_mtrl_alpha = 2131165241;
  public static final int abc_control_background_material = 2131165242;
  public static final int abc_dialog_material_background = 2131165243;
  public static final int abc_edit_text_material = 2131165244;
  public static final int abc_ic_ab_back_material = 2131165245;
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131165246;
  public static final int abc_ic_clear_material = 2131165247;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165248;
  public static final int abc_ic_go_search_api_material = 2131165249;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165250;
  public static final int abc_ic_menu_cut_mtrl_alpha = 2131165251;
  public static final int abc_ic_menu_overflow_material = 2131165252;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165253;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165254;
  public static final int abc_ic_menu_share_mtrl_alpha = 2131165255;
  public static final int abc_ic_search_api_material = 2131165256;
  public static final int abc_ic_voice_search_api_material = 2131165257;
  public static final int abc_item_background_holo_dark = 2131165258;
  public static final int abc_item_background_holo_light = 2131165259;
  public static final int abc_list_divider_material = 2131165260;
  public static final int abc_list_divider_mtrl_alpha = 2131165261;
  public static final int abc_list_focused_holo = 2131165262;
  public static final int abc_list_longpressed_holo = 2131165263;
  public static final int abc_list_pressed_holo_dark = 2131165264;
  public static final int abc_list_pressed_holo_light = 2131165265;
  public static final int abc_list_selector_background_transition_holo_dark = 2131165266;
  public static final int abc_list_selector_background_transition_holo_light = 2131165267;
  public static final int abc_list_selector_disabled_holo_dark = 2131165268;
  public static final int abc_list_selector_disabled_holo_light = 2131165269;
  public static final int abc_list_selector_holo_dark = 2131165270;
  public static final int abc_list_selector_holo_light = 2131165271;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165272;
  public static final int abc_popup_background_mtrl_mult = 2131165273;
  public static final int abc_ratingbar_indicator_material = 2131165274;
  public static final int abc_ratingbar_material = 2131165275;
  public static final int abc_ratingbar_small_material = 2131165276;
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131165277;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165278;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165279;
  public static final int abc_scrubber_primary_mtrl_alpha = 2131165280;
  public static final int abc_scrubber_track_mtrl_alpha = 2131165281;
  public static final int abc_seekbar_thumb_material = 2131165282;
  public static final int abc_seekbar_tick_mark_material = 2131165283;
  public static final int abc_seekbar_track_material = 2131165284;
  public static final int abc_spinner_mtrl_am_alpha = 2131165285;
  public static final int abc_spinner_textfield_background_material = 2131165286;
  public static final int abc_star_black_48dp = 2131165287;
  public static final int abc_star_half_black_48dp = 2131165288;
  public static final int abc_switch_thumb_material = 2131165289;
  public static final int abc_switch_track_mtrl_alpha = 2131165290;
  public static final int abc_tab_indicator_material = 2131165291;
  public static final int abc_tab_indicator_mtrl_alpha = 2131165292;
  public static final int abc_text_cursor_material = 2131165293;
  public static final int abc_text_select_handle_left_mtrl = 2131165294;
  public static final int abc_text_select_handle_middle_mtrl = 2131165295;
  public static final int abc_text_select_handle_right_mtrl = 2131165296;
  public static final int abc_textfield_activated_mtrl_alpha = 2131165297;
  public static final int abc_textfield_default_mtrl_alpha = 2131165298;
  public static final int abc_textfield_search_activated_mtrl_alpha = 2131165299;
  public static final int abc_textfield_search_default_mtrl_alpha = 2131165300;
  public static final int abc_textfield_search_material = 2131165301;
  /**
   * From abc_ab_share_pack_mtrl_alpha down to this field the values run without a break,
   * 2131165224 through 2131165302, 79 fields in all. The run ends here, as the next field shows.
   */
  public static final int abc_vector_test = 2131165302;
  /**
   * Here the sequence skips. 2131165306 minus 2131165302 is 4, not 1, so an id is not always the
   * previous id plus one and code must not step through drawables by incrementing.
   */
  public static final int avd_hide_password = 2131165306;
  public static final int avd_show_password = 2131165307;
  /**
   * The ids jump again, from 2131165307 to 2131165337. The eight btn_ fields that follow are
   * consecutive among themselves, 2131165337 to 2131165344.
   */
  public static final int btn_checkbox_checked_mtrl = 2131165337;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165338;
  public static final int btn_checkbox_unchecked_mtrl = 2131165339;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165340;
  public static final int btn_radio_off_mtrl = 2131165341;
  public static final int btn_radio_off_to_on_mtrl_animation = 2131165342;
  public static final int btn_radio_on_mtrl = 2131165343;
  public static final int btn_radio_on_to_off_mtrl_animation = 2131165344;
  /**
   * Another run of five consecutive values, 2131165369 to 2131165373, starts here and ends at
   * design_snackbar_background.
   */
  public static final int design_fab_background = 2131165369;
  public static final int design_ic_visibility = 2131165370;
  public static final int design_ic_visibility_off = 2131165371;
  public static final int design_password_eye = 2131165372;
  public static final int design_snackbar_background = 2131165373;
  public static final int ic_arrow_back_black_24 = 2131165389;
  /**
   * The four ic_call_answer fields are consecutive (2131165395 to 2131165398), but ic_call_decline
   * is 2131165400, two past the last of them. Treat each call icon id as independent.
   */
  public static final int ic_call_answer = 2131165395;
  public static final int ic_call_answer_low = 2131165396;
  public static final int ic_call_answer_video = 2131165397;
  public static final int ic_call_answer_video_low = 2131165398;
  public static final int ic_call_decline = 2131165400;
  public static final int ic_call_decline_low = 2131165401;
  public static final int ic_clear_black_24 = 2131165406;
  public static final int ic_clock_black_24dp = 2131165407;
  public static final int ic_keyboard_black_24dp = 2131165416;
  /**
   * The three ic_m3_chip fields (2131165422 to 2131165424) and the four ic_mtrl chip and circle
   * fields (2131165427 to 2131165430) form two separate runs with a gap of three between them.
   */
  public static final int ic_m3_chip_check = 2131165422;
  public static final int ic_m3_chip_checked_circle = 2131165423;
  public static final int ic_m3_chip_close = 2131165424;
  public static final int ic_mtrl_checked_circle = 2131165427;
  public static final int ic_mtrl_chip_checked_black = 2131165428;
  public static final int ic_mtrl_chip_checked_circle = 2131165429;
  public static final int ic_mtrl_chip_close_circle = 2131165430;
  public static final int ic_search_black_24 = 2131165438;
  public static final int indeterminate_static = 2131165450;
  /**
   * From here to material_ic_menu_arrow_up_black_24dp the values form one unbroken run of 21
   * fields, 2131165453 to 2131165473. Both m3_ and material_ prefixes fall inside it because the
   * order follows the names alphabetically.
   */
  public static final int m3_avd_hide_password = 2131165453;
  public static final int m3_avd_show_password = 2131165454;
  public static final int m3_bottom_sheet_drag_handle = 2131165455;
  public static final int m3_password_eye = 2131165456;
  public static final int m3_popupmenu_background_overlay = 2131165457;
  public static final int m3_radiobutton_ripple = 2131165458;
  public static final int m3_selection_control_ripple = 2131165459;
  public static final int m3_tabs_background = 2131165460;
  public static final int m3_tabs_line_indicator = 2131165461;
  public static final int m3_tabs_rounded_line_indicator = 2131165462;
  public static final int m3_tabs_transparent_background = 2131165463;
  public static final int material_cursor_drawable = 2131165464;
  public static final int material_ic_calendar_black_24dp = 2131165465;
  public static final int material_ic_clear_black_24dp = 2131165466;
  public static final int material_ic_edit_black_24dp = 2131165467;
  public static final int material_ic_keyboard_arrow_left_black_24dp = 2131165468;
  public static final int material_ic_keyboard_arrow_next_black_24dp = 2131165469;
  public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131165470;
  public static final int material_ic_keyboard_arrow_right_black_24dp = 2131165471;
  public static final int material_ic_menu_arrow_down_black_24dp = 2131165472;
  public static final int material_ic_menu_arrow_up_black_24dp = 2131165473;
  /**
   * A second long run begins: 37 fields from 2131165475 to mtrl_tabs_default_indicator at
   * 2131165511, all without a gap.
   */
  public static final int mtrl_bottomsheet_drag_handle = 2131165475;
  /**
   * The checkbox fields differ only in their suffixes. Each is a distinct constant, and choosing
   * the wrong one silently yields a different drawable rather than an error, since every value is
   * a valid int.
   */
  public static final int mtrl_checkbox_button = 2131165476;
  public static final int mtrl_checkbox_button_checked_unchecked = 2131165477;
  public static final int mtrl_checkbox_button_icon = 2131165478;
  public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131165479;
  public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131165480;
  public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131165481;
  public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131165482;
  public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131165483;
  public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131165484;
  public static final int mtrl_checkbox_button_unchecked_checked = 2131165485;
  public static final int mtrl_dialog_background = 2131165486;
  public static final int mtrl_dropdown_arrow = 2131165487;
  public static final int mtrl_ic_arrow_drop_down = 2131165488;
  public static final int mtrl_ic_arrow_drop_up = 2131165489;
  public static final int mtrl_ic_cancel = 2131165490;
  public static final int mtrl_ic_check_mark = 2131165491;
  public static final int mtrl_ic_checkbox_checked = 2131165492;
  public static final int mtrl_ic_checkbox_unchecked = 2131165493;
  public static final int mtrl_ic_error = 2131165494;
  public static final int mtrl_ic_indeterminate = 2131165495;
  public static final int mtrl_navigation_bar_item_background = 2131165496;
  public static final int mtrl_popupmenu_background = 2131165497;
  public static final int mtrl_popupmenu_background_overlay = 2131165498;
  /**
   * The ten mtrl_switch_thumb fields take 2131165499 through 2131165508 in alphabetical order of
   * their suffixes. That is why the _pressed_ and _unchecked_ variants interleave by name rather
   * than by state.
   */
  public static final int mtrl_switch_thumb = 2131165499;
  public static final int mtrl_switch_thumb_checked = 2131165500;
  public static final int mtrl_switch_thumb_checked_pressed = 2131165501;
  public static final int mtrl_switch_thumb_checked_unchecked = 2131165502;
  public static final int mtrl_switch_thumb_pressed = 2131165503;
  public static final int mtrl_switch_thumb_pressed_checked = 2131165504;
  public static final int mtrl_switch_thumb_pressed_unchecked = 2131165505;
  public static final int mtrl_switch_thumb_unchecked = 2131165506;
  public static final int mtrl_switch_thumb_unchecked_checked = 2131165507;
  public static final int mtrl_switch_thumb_unchecked_pressed = 2131165508;
  public static final int mtrl_switch_track = 2131165509;
  public static final int mtrl_switch_track_decoration = 2131165510;
  public static final int mtrl_tabs_default_indicator = 2131165511;
  /**
   * navigation_empty_icon is 2131165513, so one value is skipped after mtrl_tabs_default_indicator
   * at 2131165511.
   */
  public static final int navigation_empty_icon = 2131165513;
  /**
   * The notification fields from here to notification_tile_bg run consecutively, 2131165514 to
   * 2131165525. notify_panel_notification_icon_bg then sits two values later, at 2131165527.
   */
  public static final int notification_action_background = 2131165514;
  public static final int notification_bg = 2131165515;
  public static final int notification_bg_low = 2131165516;
  public static final int notification_bg_low_normal = 2131165517;
  public static final int notification_bg_low_pressed = 2131165518;
  public static final int notification_bg_normal = 2131165519;
  public static final int notification_bg_normal_pressed = 2131165520;
  public static final int notification_icon_background = 2131165521;
  public static final int notification_oversize_large_icon_bg = 2131165522;
  public static final int notification_template_icon_bg = 2131165523;
  public static final int notification_template_icon_low_bg = 2131165524;
  public static final int notification_tile_bg = 2131165525;
  public static final int notify_panel_notification_icon_bg = 2131165527;
  /**
   * The last three fields are 2131165537 to 2131165539. Every value in the class lies between
   * 2131165224 and 2131165539, well inside the positive int range, so no id here is zero or
   * negative.
   */
  public static final int test_level_drawable = 2131165537;
  public static final int tooltip_frame_dark = 2131165538;
  public static final int tooltip_frame_light = 2131165539;

  /**
   * Private and empty so no instance can be created. Nothing in the class depends on an object
   * existing, because all members are static.
   */
  private R$drawable() {}
}
