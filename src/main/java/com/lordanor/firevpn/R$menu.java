package com.lordanor.firevpn;

/**
 * Holds the single menu resource id, used for inflating menu_main.
 */
public final class R$menu {
  public static int menu_main=0x7f0f0000;
}
