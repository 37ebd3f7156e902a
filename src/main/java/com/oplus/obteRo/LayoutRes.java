/*
 * Holds layout resource ids as mutable static ints. The letter-named fields are raw literals; the
 * named fields below reference R.layout and so track the build.
 */
package com.oplus.obteRo;

public abstract class LayoutRes {
  public static int layoutA = 2131492892;
  
  public static int layoutB = 2131492893;
  
  public static int layoutC = 2131492894;
  
  public static int layoutD = 2131492896;
  
  public static int layoutE = 2131492897;
  
  public static int layoutF = 2131492901;
  
  public static int layoutG = 2131493068;
  
  public static int layoutH = 2131493157;
  
  public static int layoutI = 2131493163;
  
  public static int layoutJ = 2131493164;
  /**
   * From here on, every value is an R.layout reference, including the 2x2 and 4x2 card layouts and
   * the energy-mode header pages.
   */
  public static int deskCardWidget2By2 = R.layout.desk_card_widget_2_by_2;
  public static int deskCardWidget4By2 = R.layout.desk_card_widget_4_by_2;
  public static int floatBallLayout = R.layout.float_ball_layout;
  public static int energyWorkBenchHead = R.layout.energy_work_bench_head;
  public static int energyModeHead = R.layout.energy_mode_head;
  public static int energyModeHeadPageFirst = R.layout.energy_mode_head_page_first;
  public static int energyModeHeadPageSecond = R.layout.energy_mode_head_page_second;
  public static int activity_energy_work_bench_guide = R.layout.activity_energy_work_bench_guide;
  public static int activityTestView = R.layout.activity_test_view;
}
