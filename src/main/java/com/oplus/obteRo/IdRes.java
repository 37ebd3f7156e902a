package com.oplus.obteRo;

/**
 * Most entries follow the generated R.id values, so they track resource regeneration.
 */
public abstract class IdRes {
  public static int idViewA = R.id.id_text_view_weather_main_title;
  
  public static int idViewB = R.id.id_tips;
  
  public static int idViewC = R.id.id_container;
  
  public static int idViewDa = R.id.id_black_no_disturb;
  
  public static int idViewDb = R.id.id_black_divider_line;
  
  /**
   * This one is a literal, so it does not follow changes to R.id.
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
}
