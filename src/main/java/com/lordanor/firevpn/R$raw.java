package com.lordanor.firevpn;

/**
 * Holds three raw resource ids; crown at 0x7f120003 and logo at 0x7f120005 are not adjacent.
 */
public final class R$raw {
  public static int crown=0x7f120003;

  public static int logo=0x7f120005;

  public static int soothing_coloured_circle=0x7f120006;
}
