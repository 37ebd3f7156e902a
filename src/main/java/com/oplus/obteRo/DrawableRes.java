/*
 * Holds drawable resource ids for the widgets as public static non-final ints. Some are raw
 * numeric literals and the rest point at R.drawable entries. The literals only stay correct while
 * they match the built resource table; the R.drawable ones follow the build automatically.
 */
package com.oplus.obteRo;

public abstract class DrawableRes {
  public static int drawableIconA = 2131231311;
  
  public static int drawableIconB = 2131231314;
  
  public static int drawableIconC = 2131231603;
  
  public static int drawableIconD = 2131231606;
  
  public static int drawableIconE = 2131231635;
  
  public static int drawableIconF = 2131231636;
  
  public static int drawableIconG = 2131231649;
  
  public static int notificationIcon = 2131231654;
  /** Background of the home-screen cards. */
  public static int cardBackground = R.drawable.widget_card_background;
  /** Icons and backgrounds of the 4x2 home-screen card. */
  public static int firstEntryIcon = R.drawable.widget_entry_first;
  public static int secondEntryIcon = R.drawable.widget_entry_second;
  public static int thirdEntryIcon = R.drawable.widget_entry_third;
  public static int actionButtonBackground = R.drawable.widget_action_button_background;
  public static int chargeIcon = R.drawable.widget_charge_icon;
  public static int weatherWarnIcon = R.drawable.widget_weather_warn_icon;
}
