/*
 * Table of view ids, grouped by the layouts they belong to. They are public static non-final ints,
 * so they are not compile-time constants and are read at run time. Most values come from R.id and
 * follow the generated resources. idViewDc is a literal and must be kept in step with the resource
 * table by hand.
 */
package com.oplus.obteRo;

public abstract class IdRes {
  public static int idViewA = R.id.id_text_view_weather_main_title;
  
  public static int idViewB = R.id.id_tips;
  
  public static int idViewC = R.id.id_container;
  
  public static int idViewDa = R.id.id_black_no_disturb;
  
  public static int idViewDb = R.id.id_black_divider_line;
  
  /**
   * Unlike its neighbours, this id is a number, not an R.id reference. Renaming or removing the
   * matching view id will not break the build; the value will simply point at nothing or at
   * another view.
   */
  public static int idViewDc = 2131296440;
  
  public static int idViewDd = R.id.id_app_setting_dialog_message;
  
  public static int idViewDe = R.id.id_brightness_detail_stub_container;
  
  public static int idViewDf = R.id.id_scan;
  
  public static int idViewDg = R.id.id_card_bg;
  
  public static int idViewDh = R.id.id_icon;
  
  public static int idViewDi = R.id.id_scan_black;
  
  public static int idViewDj = R.id.id_toolbar;
  
  public static int idViewDk = R.id.id_weather_in_deskview_container;
  
  public static int idViewDl = R.id.id_main_scrollview;
  
  public static int idViewDm = R.id.id_main_content_container;
  
  public static int idViewDn = R.id.tv_weather_alarm;
  
  public static int idViewDo = R.id.id_background;
  
  public static int idViewDp = R.id.id_temperature_fl;
  
  public static int idViewDq = R.id.widget_container_layout;
  
  public static int idViewDr = R.id.id_rider_mode_power_fast_btn_area;
  
  public static int idViewDs = R.id.id_rider_mode_power_fast_btn_area_line;
  
  public static int idViewDt = R.id.text;
  
  public static int idViewDu = R.id.id_divider_line;
  
  public static int idViewDv = R.id.id_temperature_value_indicator;
  
  public static int idViewDw = R.id.id_air_quality_detail_stub_container;
  
  public static int idViewDx = R.id.id_rider_mode_power_up_btn_area;
  
  public static int idViewDy = R.id.id_rider_mode_power_down_btn_area;
  
  public static int idViewDz = R.id.id_rider_mode_power_down_btn;
  /** Views of the 2x2 card. */
  public static int cardBackground = R.id.widget_card_background;
  public static int cardContent = R.id.widget_card_content;
  public static int cardLabel = R.id.widget_card_label;
  public static int cardTitle = R.id.widget_card_title;
  public static int statusText = R.id.widget_status_text;
  public static int hintView = R.id.widget_hint;
  /**
   * The 2x2 card has four separate icon views, appIcon1 to appIcon4, each with its own id.
   */
  public static int appIcon1 = R.id.widget_app_icon_1;
  public static int appIcon2 = R.id.widget_app_icon_2;
  public static int appIcon3 = R.id.widget_app_icon_3;
  public static int appIcon4 = R.id.widget_app_icon_4;
  /** Views of the 4x2 card (statusText is shared with the 2x2 card). */
  public static int rootLayout = R.id.widget_root_layout;
  public static int titleText = R.id.widget_title_text;
  public static int actionButton = R.id.widget_action_button;
  public static int emptyCardsAction = R.id.widget_empty_cards_action;
  /**
   * The 4x2 card has four icon ids but only three entries and three placeholders; these are
   * separate views, and their counts differ.
   */
  public static int cardIconFirst = R.id.widget_card_icon_first;
  public static int cardIconSecond = R.id.widget_card_icon_second;
  public static int cardIconThird = R.id.widget_card_icon_third;
  public static int cardIconFourth = R.id.widget_card_icon_fourth;
  public static int firstEntry = R.id.widget_first_entry;
  public static int secondEntry = R.id.widget_second_entry;
  public static int thirdEntry = R.id.widget_third_entry;
  public static int placeholderFirst = R.id.widget_placeholder_first;
  public static int placeholderSecond = R.id.widget_placeholder_second;
  public static int placeholderThird = R.id.widget_placeholder_third;
  public static int chargeEntry = R.id.widget_charge_entry;
  public static int weatherWarnText = R.id.widget_weather_warn_text;
  /** Views of the energy-mode header preference. */
  public static int description = R.id.energy_head_description;
  public static int pageIndicator = R.id.energy_head_page_indicator;
  public static int viewPager = R.id.energy_head_view_pager;
  /** TestViewActivity's text. */
  public static int infoText = R.id.test_view_info_text;
}
