package com.lordanor.firevpn;

/**
 * Holds four font resource ids, consecutive from 0x7f090000 to 0x7f090003.
 */
public final class R$font {
  public static int bold=0x7f090000;

  public static int bold_ar=0x7f090001;

  public static int regular=0x7f090002;

  public static int regular_ar=0x7f090003;
}
