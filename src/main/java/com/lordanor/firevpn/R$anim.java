/*
 * Holds animation resource ids as mutable, non-final static int fields.
 */
package com.lordanor.firevpn;

public final class R$anim {
  public static int cycle_7=0x7f010018;

  public static int pop_up=0x7f01002f;

  public static int reverse_fade_animation=0x7f010030;

  public static int shake=0x7f010031;
}
