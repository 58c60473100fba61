package com.lordanor.firevpn;

/**
 * Holds color resource ids as non-final static ints, so they are not compile-time constants and
 * cannot be switch case labels.
 */
public final class R$color {
  public static int blackColor=0x7f060021;

  public static int colorAccent=0x7f060034;

  public static int colorBlack=0x7f060035;

  public static int colorGrey2=0x7f060036;

  public static int colorPrimary=0x7f060037;

  public static int colorPrimaryDark=0x7f060038;

  public static int colorPrimaryLight=0x7f060039;

  public static int colorWhite=0x7f06003a;

  public static int freeColor=0x7f060074;

  public static int grayDark=0x7f060075;

  public static int grayLight=0x7f060076;

  public static int ic_launcher_background=0x7f060079;

  /**
   * Ids are not contiguous: after ic_launcher_background at 0x7f060079, this one jumps to
   * 0x7f060308.
   */
  public static int premium2=0x7f060308;

  public static int premiumColor2=0x7f060309;
}
