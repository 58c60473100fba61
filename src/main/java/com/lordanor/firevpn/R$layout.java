package com.lordanor.firevpn;

/**
 * Holds layout resource ids for inflation through setContentView or LayoutInflater. None of them
 * appears in DataBinderMapperImpl's lookup, so its getDataBinder returns null for each.
 */
public final class R$layout {
  public static int activity_about=0x7f0d001c;

  public static int activity_choose_country=0x7f0d001d;

  public static int activity_contact_us=0x7f0d001e;

  public static int activity_forget_password=0x7f0d001f;

  public static int activity_home=0x7f0d0020;

  public static int activity_languages=0x7f0d0021;

  public static int activity_login=0x7f0d0022;

  public static int activity_main=0x7f0d0023;

  public static int activity_my_profile=0x7f0d0024;

  public static int activity_privacy=0x7f0d0025;

  public static int activity_purchase=0x7f0d0026;

  public static int activity_signup=0x7f0d0027;

  public static int activity_splash=0x7f0d0028;

  public static int dialog_error=0x7f0d003c;

  /**
   * Referenced by this exact name. Its id, 0x7f0d003d, sits between dialog_error and
   * dialog_loading because of where that name sorts.
   */
  public static int dialog_linmited_today=0x7f0d003d;

  public static int dialog_loading=0x7f0d003e;

  public static int dialog_login=0x7f0d003f;

  public static int dialog_logout=0x7f0d0040;

  public static int dialog_rating_us=0x7f0d0041;

  public static int dialog_stealth_mode=0x7f0d0042;

  public static int dialog_success=0x7f0d0043;

  public static int dialog_success_restore=0x7f0d0044;

  public static int fragment_free=0x7f0d0045;

  public static int fragment_premium=0x7f0d0046;

  public static int item_country=0x7f0d0049;

  public static int item_language=0x7f0d004a;

  public static int item_product=0x7f0d004b;

  /**
   * A separate layout from item_product, one id above it at 0x7f0d004c; choosing one field or the
   * other selects a different layout file.
   */
  public static int item_product_normal=0x7f0d004c;

  public static int layout_error=0x7f0d004d;
}
