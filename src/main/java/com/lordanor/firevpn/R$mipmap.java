package com.lordanor.firevpn;

/**
 * Holds three mipmap resource ids, consecutive from 0x7f100000.
 */
public final class R$mipmap {
  public static int ic_launcher=0x7f100000;

  public static int ic_launcher_foreground=0x7f100001;

  public static int ic_launcher_round=0x7f100002;
}
