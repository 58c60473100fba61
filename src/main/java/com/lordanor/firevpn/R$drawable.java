package com.lordanor.firevpn;

/**
 * Holds drawable resource ids, one per field. Values ascend in the same ASCII order as the names,
 * from btn_connect_bg to shape_success_button. Being mutable, non-final statics, they are not
 * constant expressions and cannot label switch cases.
 */
public final class R$drawable {
  public static int btn_connect_bg=0x7f080081;

  public static int btn_connected_bg=0x7f080082;

  public static int btn_connected_bg2=0x7f080083;

  public static int btn_connecting_bg=0x7f080084;

  /**
   * Declared here as a drawable id despite its name, so it belongs where a drawable reference is
   * expected, not in a color lookup.
   */
  public static int btn_text_color=0x7f080089;

  public static int conder_24_stroke=0x7f08009d;

  public static int conder_8_stroke=0x7f08009e;

  public static int flag=0x7f0800a4;

  public static int ic_auto=0x7f0800a8;

  public static int ic_back=0x7f0800a9;

  /**
   * A separate id from ic_back, one above it at 0x7f0800aa; code choosing between the two must
   * reference each field by name.
   */
  public static int ic_back_rtl=0x7f0800aa;

  public static int ic_baseline_error_outline_24=0x7f0800ab;

  public static int ic_baseline_star_24=0x7f0800ac;

  public static int ic_cancel_dialog=0x7f0800b3;

  public static int ic_checked_success=0x7f0800b4;

  public static int ic_crown=0x7f0800b7;

  public static int ic_crown2=0x7f0800b8;

  public static int ic_earth=0x7f0800b9;

  public static int ic_emoticons=0x7f0800ba;

  public static int ic_facebook=0x7f0800bb;

  public static int ic_happy_face=0x7f0800bc;

  public static int ic_hotvpn_fire=0x7f0800bd;

  public static int ic_location=0x7f0800bf;

  public static int ic_lock=0x7f0800c0;

  public static int ic_logout=0x7f0800c1;

  public static int ic_mail=0x7f0800c5;

  public static int ic_menu=0x7f0800c6;

  public static int ic_network=0x7f0800cb;

  public static int ic_noun_shield=0x7f0800cc;

  public static int ic_organic=0x7f0800cd;

  public static int ic_place_holder=0x7f0800cf;

  public static int ic_rate=0x7f0800d0;

  public static int ic_sand_clock=0x7f0800d1;

  public static int ic_search_earth=0x7f0800d3;

  public static int ic_shield=0x7f0800d4;

  public static int ic_signs=0x7f0800d5;

  public static int ic_stat_onesignal_default=0x7f0800d6;

  public static int ic_tick=0x7f0800d7;

  public static int shape_grey_button=0x7f080122;

  public static int shape_primary_ovel_stroke=0x7f080123;

  public static int shape_primary_stroke=0x7f080124;

  /**
   * Highest id in this class, 0x7f080125. The shared 0x7f08 upper half sets these apart from the
   * other resource classes here.
   */
  public static int shape_success_button=0x7f080125;
}
